/*
 * Supplies one text cell per season, showing its name, to an adapter view, and colors the cell at
 * the selected position differently from the rest. The two-argument refresh replaces the selected
 * position and the list together, then asks the view to redraw. getView reads both on each bind.
 * Cells are reused through a holder kept in each view's tag, so only new views are inflated.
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

public class SeasonGridViewAdapter extends BaseAdapter<SeasonInfo> {

    /**
     * Starts as the constructor's list, or an empty one when null is passed. The refresh may later
     * swap in any list.
     */
    private List<SeasonInfo> seasonInfoes;

    /**
     * Index of the highlighted season. 0 highlights the first one until a refresh sets another.
     */
    private int selectPosition = 0;

    public SeasonGridViewAdapter(Context context, List<SeasonInfo> data) {
        super(context, data);
        if (data == null) {
            this.seasonInfoes = new ArrayList<>();
        } else {
            this.seasonInfoes = data;
        }
    }

    public void notifyDataSetChanged(int selectPosition,List<SeasonInfo> data) {
        this.selectPosition = selectPosition;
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
        // Out-of-range positions, negative ones included, give null rather than throwing.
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
        // Each bind sets the color in one branch or the other, so a recycled cell never keeps the
        // highlight from the position it showed before.
        if (position==selectPosition){
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }else{
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.color_F1F1F1));
        }
        return view;
    }


    private class ViewHolder {
        private TextView mTitle;

    }

}
