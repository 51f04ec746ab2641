/*
 * Builds each cell through the parent adapter, then replaces its label with the episode number and
 * marks it selected when its season and episode both match the stored history. setDramaId loads
 * that history and should run before the grid is drawn; while history is null, no cell is
 * selected.
 */
package com.solvetia.ai.iplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.livetv.R;

import java.util.List;

/**
 * The episode grid of a series: EpisodesGridAdapter's cells, showing the episode number, with the
 * episode last watched (from the history) marked.
 */
public class SeriesGridAdapter extends EpisodesGridAdapter {
    private DramaHistory history;

    public SeriesGridAdapter(Context context, List<VideoInfo> list) {
        super(context, list);
    }

    public void setDramaId(int dramaId) {
        // The history is read once here and cached; cells already drawn keep their old mark until
        // they are redrawn.
        history = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        VideoInfo info = getItem(position);
        TextView name = view.findViewById(R.id.textgrid_item_name);
        name.setText(String.valueOf(info.getEpisode()));
        // Both values must match: with a history of season 1, episode 3, the cell for season 2,
        // episode 3 is not marked.
        name.setSelected(history != null && history.getSeason() == info.getSeason() && history.getNum() == info.getEpisode());
        return view;
    }
}
