/*
 * Lists live channels with their sequence number and name. The channel whose seq equals mOrder
 * gets the play-style badge in place of its number. mOrder comes from the constructor and is
 * replaced through notifyDataSetChanged(order), which then redraws so the badge moves to the new
 * channel. Rows are built from the inherited mList and mInflater of BaseViewAdapter.
 */
package com.solvetia.ai.iplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

import ev.player.adapter.BaseViewAdapter;

import java.util.List;

/**
 * 直播播放节目列表适配器
 */
public class LiveTVProgramAdapter extends BaseViewAdapter<LiveChannelInfo> {
    /**
     * Compared with String.equals against each channel's seq, so "05" and "5" count as different
     * channels.
     */
    private String mOrder = "";
    private Context mContext;

    public LiveTVProgramAdapter(Context mContext, List<LiveChannelInfo> mList, String mOrder) {
        super(mContext, mList);
        this.mOrder = mOrder;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.catgory_program_item, null);
            initHolder(holder,convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        initHolderData(holder, position);

        return convertView;
    }

    private void initHolderData(ViewHolder holder, int position) {
        LiveChannelInfo liveChannelInfo = mList.get(position);
        // getSeq must not return null, because equals is called on it; a match clears the number
        // text and uses the item_order_bg_play background.
        if(liveChannelInfo.getSeq().equals(mOrder)){
            holder.orderText.setText("");
            holder.orderText.setBackground(mContext.getResources().getDrawable(R.drawable.item_order_bg_play));
        }else{
            // A row that does not match sets both text and background, so a recycled row loses the
            // play badge.
            holder.orderText.setText(liveChannelInfo.getSeq());
            holder.orderText.setBackground(mContext.getResources().getDrawable(R.drawable.item_order_bg));
        }
        holder.programName.setText(liveChannelInfo.getDname());
    }

    /**
     * Called only for newly inflated rows; reused rows keep the views stored in their tag.
     */
    private void initHolder(LiveTVProgramAdapter.ViewHolder holder, View convertView) {
        //节目标识
        holder.orderText = convertView.findViewById(R.id.catgory_program_item_order_text);
        //节目名称
        holder.programName = convertView.findViewById(R.id.catgory_program_item_text);
    }

    public void notifyDataSetChanged(String order) {
        this.mOrder = order;
        super.notifyDataSetChanged();
    }

    static class ViewHolder{
        //节目标识
        TextView orderText;
        //节目名称
        TextView programName;
    }

}
