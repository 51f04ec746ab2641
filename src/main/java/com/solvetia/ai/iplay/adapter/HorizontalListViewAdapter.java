/*
 * Lays out category names as a horizontal row of tabs and marks the tab at selectPosition as
 * selected. That tab gets the bg_selected background only while bFocus is true. focusSet and
 * notifyDataSetChanged(int, list) store the new position, focus flag or list before redrawing, and
 * getView applies them row by row. The categories list held here backs getCount, getItem and
 * getView; a null list passed to the constructor becomes an empty one.
 */
package com.solvetia.ai.iplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.model.VodCateInfo;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter<VodCateInfo> {
    private List<VodCateInfo> categories;
    /**
     * Starts false, so the selected tab uses the unselected background until focusSet turns focus
     * on.
     */
    private boolean bFocus = false;
    private int selectPosition = 0;

    /**
     * 通知数据变化
     * @param selectPosition 选中的位置
     * @param categories 分类数据
     */
    public void notifyDataSetChanged(int selectPosition, List<VodCateInfo> categories) {
        this.selectPosition = selectPosition;
        this.categories = categories;
        super.notifyDataSetChanged();
    }

    /**
     * 设置选中位置
     * @param bFocus 是否选中
     * @param selectPosition 选中的位置
     */
    public void focusSet(boolean bFocus, int selectPosition) {
        this.bFocus = bFocus;
        this.selectPosition = selectPosition;
        super.notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param categories 分类数据
     */
    public HorizontalListViewAdapter(Context context, List<VodCateInfo> categories) {
        super(context, categories);
        if(categories == null) {
            this.categories = new ArrayList<>();
        } else
            this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public VodCateInfo getItem(int position) {
        // A position at or past the end returns null rather than throwing.
        if(position <  categories.size()) {
            return categories.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder{
        TextView mTitle;
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
            holder.mTitle = convertView.findViewById(R.id.text_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VodCateInfo vodCateInfo = categories.get(position);
        holder.mTitle.setText(vodCateInfo.getCatename());

        if(position == selectPosition) {
            // The selected tab's text view is marked selected and asks for focus again on every
            // bind.
            holder.mTitle.setSelected(true);
            holder.mTitle.requestFocus();
            if(bFocus)
                convertView.setBackgroundResource(R.drawable.bg_selected);
            else
                convertView.setBackgroundResource(R.drawable.bg_unselected);
        } else {
            // A recycled view gets its selection and background reset here, otherwise a tab would
            // keep the look of the row it last showed.
            holder.mTitle.setSelected(false);
            convertView.setBackgroundResource(R.drawable.bg_unselected);
        }

        return convertView;
    }
}
