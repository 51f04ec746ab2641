/*
 * Builds navigation entries, each with an icon, a name from a resource and an arrow image,
 * directly on Android's BaseAdapter with its own inflater. The list and the arrow position are
 * fixed at construction. getView sets the bg_navigation background on every row and shows the
 * arrow on the row whose position equals mArrowPos.
 */
package com.solvetia.ai.iplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.NavigationItem;
import com.solvetia.ai.livetv.R;

import java.util.List;

// 导航视图适配器
public class NavigationAdapter extends android.widget.BaseAdapter {
    private List<NavigationItem> mListNav;
    private LayoutInflater mInflater;
    /**
     * Index of the row that shows the arrow; a value outside 0 to size-1 shows it on no row.
     */
    private int mArrowPos;
    /**
     * 构造函数
     * @param context 上下文
     * @param listNav 导航数据
     * @param arrowPos 箭头位置
     */
    public NavigationAdapter(Context context, List<NavigationItem> listNav, int arrowPos) {
        this.mListNav = listNav;
        mInflater = LayoutInflater.from(context);
        mArrowPos = arrowPos;
    }

    @Override
    public int getCount() {
        return mListNav.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no range check, so an out-of-range position throws IndexOutOfBoundsException
        // from the list.
        return mListNav.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A row is inflated only when no recycled view is offered; the Holder in the tag keeps its
        // three views.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.navigation_item, null);
            // The icon is looked up by androidx.media's R.id.icon rather than this app's R.
            holder.icon = convertView.findViewById(androidx.media.R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.arrow = convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        NavigationItem navItem = mListNav.get(position);
        holder.icon.setBackgroundResource(navItem.getIconRes());
        holder.name.setText(navItem.getNameRes());
        convertView.setBackgroundResource(R.drawable.bg_navigation);

        // The arrow is made visible only on the row at mArrowPos.
        if(position == mArrowPos) {
            holder.arrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class Holder {
        ImageView arrow;
        ImageView icon;
        TextView name;
    }
}
