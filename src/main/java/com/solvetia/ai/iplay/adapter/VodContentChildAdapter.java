/*
 * Feeds a RecyclerView row of drama tiles, each showing a score, a name and a loaded image. For
 * every video type except 10, the row ends with a fixed "more" tile. getItemCount decides how many
 * slots exist and onBindViewHolder treats the last slot as the more tile, so the two must agree.
 * Focusing a tile animates it, scrolls its title as a marquee and records its position for
 * getSelectIndex. Clicking a drama opens its details, while clicking the more tile starts
 * CategoryActivity with the video type and category index.
 */
package com.solvetia.ai.iplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.activity.CategoryActivity;
import com.solvetia.ai.iplay.util.DisplayUtil;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.livetv.R;

import java.util.List;

public class VodContentChildAdapter extends RecyclerView.Adapter {
    /**
     * May be null, which getItemCount turns into zero slots.
     */
    private List<DramaInfo> mDatas;
    /**
     * Taken from the parent in onCreateViewHolder. The click handlers use it to start activities.
     */
    private Context context;
    private int videoType;
    private int cateIndex;
    /**
     * Position of the tile that last gained focus. It is not cleared when focus leaves.
     */
    private int curSelectIndex;

    public VodContentChildAdapter(int videoType, List<DramaInfo> mDatas, int cateIndex) {
        this.mDatas = mDatas;
        this.videoType = videoType;
        this.cateIndex = cateIndex;
        setHasStableIds(true);
    }

    /**
     * Leaves the list null, so getItemCount reports no slots.
     */
    public VodContentChildAdapter() {
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new VodChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_content_child, null));
    }

    public int getSelectIndex() {
        return curSelectIndex;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // With the seven-slot cap, a list of ten fills slots 0 to 5 with dramas and slot 6 with
        // the more tile. A list of three fills slots 0 to 2, and the more tile goes at 3.
        if (position == getItemCount() - 1 && videoType != 10) {
            ((VodChildViewHolder) holder).tv_score.setText("");
            ((VodChildViewHolder) holder).tv_title.setText("mais");
            ((VodChildViewHolder) holder).iv_img.setImageResource(R.drawable.icon_item_more);
        } else {
            ((VodChildViewHolder) holder).tv_score.setText(mDatas.get(position).getRtval());
            ((VodChildViewHolder) holder).tv_title.setText(mDatas.get(position).getDname());
            GlideUtils.loadUrlImage(((VodChildViewHolder) holder).iv_img.getContext(),((VodChildViewHolder) holder).iv_img, mDatas.get(position).getImage());
        }

        ((VodChildViewHolder) holder).itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                DisplayUtil.setViewAnimator(view,hasFocus);
                if (hasFocus) {
                    ((VodChildViewHolder) holder).tv_title.setSelected(true);
                    ((VodChildViewHolder) holder).tv_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    // Stores the position captured when this holder was last bound.
                    curSelectIndex = position;
                    Log.e("1111", "onFocusChange: hasFocus=" + hasFocus + "  curSelectIndex=" + curSelectIndex);
                } else {
                    ((VodChildViewHolder) holder).tv_title.setSelected(false);
                    ((VodChildViewHolder) holder).tv_title.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });
        ((VodChildViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == getItemCount() - 1 && videoType != 10) {
                    //更多点击事件
                    //将listviewID传递给分类列表主界面
                    Intent intent = new Intent();
                    // The new-task flag lets the start work even when the view's context is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("title", "");
                    intent.putExtra("videoType", videoType);
                    intent.putExtra("open_index", cateIndex);
                    intent.setClass(context, CategoryActivity.class);
                    context.startActivity(intent);
                } else {
                    DramaUtil.showDramaDetails(context, mDatas.get(position), "", mDatas.get(position).getMtype());
                }


            }
        });
    }


    @Override
    public int getItemCount() {
        if (videoType == 10) {
            return mDatas != null ? mDatas.size() : 0;
        } else {
            // For types other than 10, a list longer than seven is cut to seven slots, the last
            // being the more tile. Shorter lists get one extra slot for it, so an empty list still
            // gives one slot holding just the more tile.
            return mDatas == null ? 0 : mDatas.size() > 7 ? 7 : mDatas.size() + 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class VodChildViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_img;
        public TextView tv_score;
        public TextView tv_title;

        public VodChildViewHolder(final View view) {
            super(view);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_score = (TextView) view.findViewById(R.id.tv_score);
            tv_title = (TextView) view.findViewById(R.id.tv_title);


        }
    }
}
