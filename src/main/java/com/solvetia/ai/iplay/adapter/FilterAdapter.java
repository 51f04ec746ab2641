/*
 * Lists FilterInfo names as text rows and highlights the row at selectPosition in the primary
 * colour while showFocus is true. Every other row uses F1F1F1. The filterInfoss list held here
 * backs getCount, getItem and getView. It is replaced through the notifyDataSetChanged overloads,
 * each of which stores its arguments before asking for a redraw.
 */
package com.solvetia.ai.iplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.FilterInfo;
import com.solvetia.ai.livetv.R;

import java.util.List;

public class FilterAdapter extends BaseAdapter<FilterInfo> {
    // 筛选数据
    private List<FilterInfo> filterInfoss;
    // 是否显示焦点
    private boolean showFocus = true;
    // 列表的当前选中位置
    private int selectPosition = -1;

    /**
     * 通知数据变化
     * @param selectPosition 选中的位置
     * @param filterInfoss 筛选数据
     */
    public void notifyDataSetChanged(int selectPosition, List<FilterInfo> filterInfoss) {
        this.selectPosition = selectPosition;
        this.filterInfoss = filterInfoss;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<FilterInfo> filterInfoss) {
        this.filterInfoss = filterInfoss;
        super.notifyDataSetChanged();
    }

    /**
     * 设置选中位置
     * @param showFocus 是否显示选中焦点
     * @param selectPosition 选中的位置
     */
    public void focusSet(boolean showFocus, int selectPosition) {
        this.showFocus = showFocus;
        this.selectPosition = selectPosition;
        super.notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param filterInfoss 筛选数据
     */
    public FilterAdapter(Context context, List<FilterInfo> filterInfoss,int selectPosition) {
        // The list must not be null, because getCount calls size on it directly.
        super(context, filterInfoss);
        this.selectPosition = selectPosition;
        this.filterInfoss = filterInfoss;
    }

    @Override
    public int getCount() {
        return filterInfoss.size();
    }

    @Override
    public FilterInfo getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        if(position < filterInfoss.size()) {
            return filterInfoss.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder{
        private TextView mTitle;
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; the holder in the tag saves the
        // lookup on reuse.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.filter_list_item, null);
            holder.mTitle = convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FilterInfo filterInfo = filterInfoss.get(position);
        holder.mTitle.setText(filterInfo.getName());

        // Example: with selectPosition -1 no row matches, so every row draws in F1F1F1.
        if(position == selectPosition) {
            if(showFocus)
                holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            else
                holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.color_F1F1F1));
        } else {
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.color_F1F1F1));
        }

        return convertView;
    }
}
