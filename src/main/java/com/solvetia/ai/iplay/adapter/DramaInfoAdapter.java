/*
 * Binds DramaInfo items to poster tiles, each with a name, a score badge and an image loaded
 * through GlideUtils with pic_loading as placeholder. notifyDataSetChanged(list) replaces the
 * inherited mList before redrawing, and getView reads that field, so the next redraw shows the
 * replaced list. setSelect and setSelectExt only trigger a redraw; their arguments are not read
 * here.
 */
package com.solvetia.ai.iplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.iplay.view.roundimage.EasyRoundImageView;
import com.solvetia.ai.livetv.R;

import java.util.List;

//视频列表适配器
public class DramaInfoAdapter extends BaseAdapter<DramaInfo> {
    public DramaInfoAdapter(Context mContext, List<DramaInfo> dramaInfoList) {
        super(mContext, dramaInfoList);
        this.mContext = mContext;
        this.mList = dramaInfoList;
    }

    /**
     * 通知数据更新
     * @param dramaInfoList 视频列表数据
     */
    public void notifyDataSetChanged(List<DramaInfo> dramaInfoList) {
        this.mList = dramaInfoList;
        super.notifyDataSetChanged();
    }

    //视频列表适配器
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new tile is inflated only when no recycled view is offered; otherwise the holder is
        // taken back from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_video_info, null);
            holder.video_info_iv = convertView.findViewById(R.id.video_info_iv);
            holder.video_info_score_tv = convertView.findViewById(R.id.video_info_score_tv);
            holder.video_info_name = convertView.findViewById(R.id.video_info_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DramaInfo dramaInfo = mList.get(position);
        holder.video_info_name.setText(dramaInfo.getDname());
        setRantingval(holder.video_info_score_tv, dramaInfo.getRtval());
        GlideUtils.loadImage(mContext, holder.video_info_iv, dramaInfo.getImage(), R.drawable.pic_loading);

        return convertView;
    }

    /**
     * 配置视频评分
     * @param video_info_score_tv 评分控件
     * @param mRantingval 评分信息
     */
    private void setRantingval(TextView video_info_score_tv, String mRantingval) {
        // Empty text, or any value at or below zero, hides the badge with INVISIBLE, which keeps
        // its space so tiles stay the same size. The text must parse as a float, because
        // Float.valueOf throws NumberFormatException otherwise.
        if (TextUtils.isEmpty(mRantingval) || Float.valueOf(mRantingval) <= 0){
            video_info_score_tv.setText("0");
            video_info_score_tv.setVisibility(View.INVISIBLE);
        }else {
            // Scores are capped for display: "12.5" shows as "10", while "7.8" is shown exactly as
            // received.
            if (Float.valueOf(mRantingval) >= 10){
                video_info_score_tv.setText("10");
            }else{
                video_info_score_tv.setText(mRantingval);
            }
            video_info_score_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the whole list; this body reads neither position nor isInScreen.
     */
    public void setSelect(int position,boolean isInScreen) {
        super.notifyDataSetChanged();
    }

    public void setSelectExt(int position, boolean bSelectTitleExist, int vodId) {
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        EasyRoundImageView video_info_iv;
        TextView video_info_score_tv;
        TextView video_info_name;
    }



}
