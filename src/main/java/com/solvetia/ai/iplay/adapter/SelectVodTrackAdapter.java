/*
 * Lists track names as plain strings, one text row each, for an adapter view. Both refresh methods
 * replace the list, turning null into an empty list, and ask the view to redraw. The two-argument
 * one also records a selected index. Rows are recycled through a holder stored in each view's tag.
 */
package com.solvetia.ai.iplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.List;

public class SelectVodTrackAdapter extends BaseAdapter<String> {


    private List<String> categories;

    /**
     * Selected index, changed only by the two-argument refresh. It stays 0 until then.
     */
    private int selectPosition = 0;
    private boolean showFocus=true;


    /**
     * A null list becomes an empty one, here and in both refreshes, so getCount can call size
     * directly.
     */
    public SelectVodTrackAdapter(Context context, List<String> categories) {
        super(context, categories);
        if (categories == null) {
            this.categories = new ArrayList<>();
        } else {
            this.categories = categories;
        }
    }


    public boolean isShowFocus() {
        return showFocus;
    }

    public void setShowFocus(boolean showFocus) {
        this.showFocus = showFocus;
    }
    public void notifyDataSetChanged(int selectPosition,List<String> data) {
        this.selectPosition = selectPosition;
        this.categories = data == null ? new ArrayList<String>() : data;
        notifyDataSetChanged();
    }



    public void notifyDataSetChanged(List<String> categories) {
        this.categories = categories == null ? new ArrayList<String>() : categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public String getItem(int position) {
        // Any position at or past the end gives null. For a three-item list, positions 3 and up
        // return null.
        if (position < categories.size()) {
            return categories.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // Only a null view is inflated. A recycled one already carries its holder in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.select_vod_track_list_item, null);
            holder.mTitle = (TextView) view.findViewById(R.id.tv_trackName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The row text is the track string itself, taken from the list by position.
        holder.mTitle.setText(categories.get(position));

        return view;
    }


    private class ViewHolder {
        private TextView mTitle;
    }

}
