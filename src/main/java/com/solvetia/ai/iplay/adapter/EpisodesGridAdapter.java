/*
 * Shows each VideoInfo of an episode list as a text cell in a grid, and the cell text is the value
 * returned by getLanguage. getView reads the mList field declared in this class. The constructor
 * sets that field, and notifyDataSetChanged(list) replaces it before each redraw.
 */
package com.solvetia.ai.iplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.livetv.R;

import java.util.List;

/**
 * 剧集列表适配器
 */
public class EpisodesGridAdapter extends BaseAdapter<VideoInfo> {
    private Logger logger = Logger.getInstance();
    private List<VideoInfo> mList;
    /**
     * Starts at 0 and is only read through getSelectPosition; no method here changes it.
     */
    private int selectPosition = 0;

    public int getSelectPosition() {
        return selectPosition;
    }

    public EpisodesGridAdapter(Context mContext, List<VideoInfo> mList) {
        super(mContext, mList);
        this.mList = mList;
    }

    public void notifyDataSetChanged(List<VideoInfo> mList) {
        this.mList = mList;
        super.notifyDataSetChanged();
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when no recycled view is offered; a reused cell keeps its
        // TextView in the tagged holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.series_textgrid_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.textgrid_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoInfo videoInfo = mList.get(position);
        // The cell shows getLanguage() for the episode, not a title.
        holder.name.setText(videoInfo.getLanguage());

        return convertView;
    }

    private class ViewHolder {
        TextView name;
    }
}
