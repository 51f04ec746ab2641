/*
 * Feeds category names into a list, one text row per VodCateInfo, and colours the row at
 * selectPosition with the primary colour while showFocus is true. Every other row, and the
 * selected row when focus is hidden, uses the F1F1F1 colour. The adapter keeps its own categories
 * list, which getCount, getItem and getView all read. Callers swap data or selection through the
 * notifyDataSetChanged overloads or focusSet; each sets its fields first and then asks the base
 * adapter to redraw.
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

//分类列表适配器
public class CateListViewAdapter extends BaseAdapter<VodCateInfo> {
    // 分类数据
    private List<VodCateInfo> categories;
    // 是否显示焦点
    private boolean showFocus = true;
    // 列表的当前选中位置
    private int selectPosition = 0;

    public boolean isShowFocus() {
        return showFocus;
    }

    public void setShowFocus(boolean showFocus) {
        this.showFocus = showFocus;
    }

    /**
     * 通知数据变化
     * @param selectPosition 选中的位置
     * @param categories 分类数据
     */
    public void notifyDataSetChanged(int selectPosition, List<VodCateInfo> categories) {
        // The position is stored before the redraw request, so the rows drawn next already compare
        // against the new selection.
        this.selectPosition = selectPosition;
        this.categories = categories;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<VodCateInfo> categories) {
        this.categories = categories;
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
     * @param categories 分类数据
     */
    public CateListViewAdapter(Context context, List<VodCateInfo> categories) {
        super(context, categories);
        // A null list is replaced with an empty one, so getCount returns 0 instead of failing on
        // its size call.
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
        // A position at or past the end returns null rather than throwing; for example, position 5
        // in a 5-item list gives null.
        if(position < categories.size()) {
            return categories.get(position);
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

        // A row is inflated only when no recycled view is offered; the holder stored in the tag
        // lets a reused row skip the findViewById lookup.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cate_list_item, null);
            holder.mTitle = convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String strTitle = categories.get(position).getCatename();
        holder.mTitle.setText(strTitle);

        // Example: with selectPosition 2 and showFocus false, row 2 gets the same F1F1F1 colour as
        // every other row, so the selection shows only while focus is on.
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
