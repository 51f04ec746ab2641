/*
 * Supplies one text cell per season, showing its name, to an adapter view, like the grid adapter
 * but with no highlighted position. The constructor's list is used until the one-argument refresh
 * swaps it and asks the view to redraw. A null list becomes an empty one. Recycled cells keep
 * their title view in a holder stored in the tag.
 */
package com.solvetia.ai.iplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.SeasonInfo;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.List;

public class SeasonListViewAdapter extends BaseAdapter<SeasonInfo> {

    private List<SeasonInfo> seasonInfoes;

    public SeasonListViewAdapter(Context context, List<SeasonInfo> data) {
        super(context, data);
        if (data == null) {
            this.seasonInfoes = new ArrayList<>();
        } else {
            this.seasonInfoes = data;
        }
    }

    /**
     * Passing null here leaves getCount at 0, since it checks for null before taking the size.
     */
    public void notifyDataSetChanged(List<SeasonInfo> data) {
        this.seasonInfoes = data;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (seasonInfoes == null) {
            return 0;
        }
        return seasonInfoes.size();
    }


    @Override
    public SeasonInfo getItem(int position) {
        if (position < 0 || position >= seasonInfoes.size()) {
            return null;
        }
        return seasonInfoes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A non-null view is a recycled cell whose tag already holds its holder, so only new cells
        // pay for inflating and the id lookup.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_season_info, null);
            holder.mTitle = (TextView) view.findViewById(R.id.season_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SeasonInfo data = seasonInfoes.get(position);
        holder.mTitle.setText(data.getSeasonName());
        return view;
    }


    private class ViewHolder {
        private TextView mTitle;

    }

}
