/*
 * Shows saved favourites as poster tiles and tracks which ones are marked for deletion in
 * deleteDramaIdSet, keyed by each item's id. updateView toggles one item's mark and its delete
 * overlay directly on a visible row, without a full redraw. getView reapplies the overlay from the
 * set whenever rows are rebuilt. Loading a new list through notifyDataSetChanged(list) or calling
 * clearDeleteState empties the marks. Callers read the marked ids from getDeleteDramaIdSet, which
 * returns the field itself rather than a copy.
 */
package com.solvetia.ai.iplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.DramaFavorite;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.iplay.view.roundimage.EasyRoundImageView;
import com.solvetia.ai.livetv.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

//剧集收藏适配器
public class FavoriteAdapter extends BaseAdapter<DramaFavorite> {

    private Set<Integer> deleteDramaIdSet = new HashSet<>();

    public FavoriteAdapter(Context mContext, List<DramaFavorite> dramaFavoriteList) {
        super(mContext, dramaFavoriteList);
        deleteDramaIdSet.clear();
        this.mContext = mContext;
        this.mList = dramaFavoriteList;
    }

    public void notifyDataSetChanged(List<DramaFavorite> dramaFavoriteList) {
        // Marks are cleared before the list changes, so no mark from the old list carries over to
        // the new rows.
        deleteDramaIdSet.clear();
        this.mList = dramaFavoriteList;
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
        DramaFavorite dramaFavorite = mList.get(position);
        holder.video_info_name.setText(dramaFavorite.getDramaname());
        // A favourite keeps its rating as text (rtval), the way DramaUtil stores it.
        float score = TextUtils.isEmpty(dramaFavorite.getRtval()) ? 0 : Float.parseFloat(dramaFavorite.getRtval());
        // Example: a stored "7" parses to 7.0 and shows as "7.0", while "0" or empty text hides
        // the badge; text that is not a number makes Float.parseFloat throw.
        if(score > 0){
            holder.video_info_score_tv.setText("" + score);
            holder.video_info_score_tv.setVisibility(View.VISIBLE);
        }else{
            holder.video_info_score_tv.setVisibility(View.INVISIBLE);
        }
        GlideUtils.loadImage(mContext, holder.video_info_iv, dramaFavorite.getImage(), R.drawable.pic_loading);

        // The overlay is set in both branches, so a recycled row that showed a mark for another
        // item loses it.
        if(deleteDramaIdSet.contains(dramaFavorite.getId())){
            holder.delete_view.setVisibility(View.VISIBLE);
        }else{
            holder.delete_view.setVisibility(View.GONE);
        }
        return convertView;
    }



    /**
     * The view must be a row built by getView, because its tag is cast to ViewHolder; a null view
     * is ignored. The holder's fields are looked up again from the view before the toggle.
     */
    public void updateView(View view, DramaFavorite dramaFavorite) {
        if (view == null) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.delete_view = view.findViewById(R.id.delete_view);
        viewHolder.video_info_iv = view.findViewById(R.id.video_info_iv);
        viewHolder.video_info_score_tv = view.findViewById(R.id.video_info_score_tv);
        viewHolder.video_info_name = view.findViewById(R.id.video_info_name);

        // Toggle: an id already in the set is removed and its overlay hidden, otherwise it is
        // added and shown, so two calls on the same item leave it unmarked.
        if(deleteDramaIdSet.contains(dramaFavorite.getId())){
            deleteDramaIdSet.remove(dramaFavorite.getId());
            viewHolder.delete_view.setVisibility(View.GONE);
        }else{
            deleteDramaIdSet.add(dramaFavorite.getId());
            viewHolder.delete_view.setVisibility(View.VISIBLE);
        }
    }

    public void clearDeleteState() {
        // A redraw is requested only when something was marked, so an empty set causes no redraw.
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
