/*
 * Shows viewing history as poster tiles and tracks which entries are marked for deletion in
 * deleteDramaIdSet, keyed by each entry's id. updateView flips one entry's mark and its delete
 * overlay on a visible row without a full redraw. getView restores the overlay from the set
 * whenever rows are rebuilt. A new list through notifyDataSetChanged(list), or a call to
 * clearDeleteState, empties the marks. getDeleteDramaIdSet returns the field itself, so callers
 * see later changes.
 */
package com.solvetia.ai.iplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.iplay.view.roundimage.EasyRoundImageView;
import com.solvetia.ai.livetv.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

//剧集历史适配器
public class HistoryAdapter extends BaseAdapter<DramaHistory> {

    private Set<Integer> deleteDramaIdSet = new HashSet<>();

    public HistoryAdapter(Context mContext, List<DramaHistory> dramaHistoryList) {
        super(mContext, dramaHistoryList);
        deleteDramaIdSet.clear();
        this.mContext = mContext;
        this.mList = dramaHistoryList;
    }

    /**
     * 通知数据更新
     * @param dramaHistoryList 历史列表数据
     */
    public void notifyDataSetChanged(List<DramaHistory> dramaHistoryList) {
        // Marks are dropped before the list is replaced, so no mark carries over to the new rows.
        deleteDramaIdSet.clear();
        this.mList = dramaHistoryList;
        super.notifyDataSetChanged();
    }

    //视频列表适配器
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_video_info, null);
            holder.delete_view = convertView.findViewById(R.id.delete_view);
            holder.video_info_iv = convertView.findViewById(R.id.video_info_iv);
            holder.video_info_score_tv = convertView.findViewById(R.id.video_info_score_tv);
            holder.video_info_name = convertView.findViewById(R.id.video_info_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DramaHistory dramaHistory = mList.get(position);
        holder.video_info_name.setText(dramaHistory.getDramaname());
        // The history score is already a float: 6.5 shows as "6.5", while 0 or any negative value
        // hides the badge and keeps its space.
        float score = dramaHistory.getScore();
        if(score > 0){
            holder.video_info_score_tv.setText("" + score);
            holder.video_info_score_tv.setVisibility(View.VISIBLE);
        }else{
            holder.video_info_score_tv.setVisibility(View.INVISIBLE);
        }
        GlideUtils.loadImage(mContext, holder.video_info_iv, dramaHistory.getImage(), R.drawable.pic_loading);

        // Both branches set the overlay, so a recycled row does not keep another entry's mark.
        if(deleteDramaIdSet.contains(dramaHistory.getId())){
            holder.delete_view.setVisibility(View.VISIBLE);
        }else{
            holder.delete_view.setVisibility(View.GONE);
        }
        return convertView;
    }



    /**
     * The view must come from getView, because its tag is cast to ViewHolder; a null view returns
     * at once.
     */
    public void updateView(View view, DramaHistory dramaHistory) {
        if (view == null) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.delete_view = view.findViewById(R.id.delete_view);
        viewHolder.video_info_iv = view.findViewById(R.id.video_info_iv);
        viewHolder.video_info_score_tv = view.findViewById(R.id.video_info_score_tv);
        viewHolder.video_info_name = view.findViewById(R.id.video_info_name);

        // Toggle: a marked id is removed and its overlay hidden, an unmarked one is added and
        // shown.
        if(deleteDramaIdSet.contains(dramaHistory.getId())){
            deleteDramaIdSet.remove(dramaHistory.getId());
            viewHolder.delete_view.setVisibility(View.GONE);
        }else{
            deleteDramaIdSet.add(dramaHistory.getId());
            viewHolder.delete_view.setVisibility(View.VISIBLE);
        }
    }

    public void clearDeleteState() {
        // Only a non-empty set triggers clearing and a redraw.
        if(!deleteDramaIdSet.isEmpty()){
            deleteDramaIdSet.clear();
            notifyDataSetChanged();
        }
    }

    public Set<Integer> getDeleteDramaIdSet() {
        return deleteDramaIdSet;
    }

    private class ViewHolder {
        View delete_view;
        EasyRoundImageView video_info_iv;
        TextView video_info_score_tv;
        TextView video_info_name;
    }

}
