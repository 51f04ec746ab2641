package com.solvetia.ai.iplay.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solvetia.ai.livetv.R;

/**
 * The choices of a tab of the play menu (subtitles, audio tracks, speeds) as chips; the selected
 * one is marked. The "_cur" and "_Dolby" marks of a name are not shown.
 */
public class PlayMenuAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int selectPosition;
    private OnRecyclerViewItemSelectListener onSelectedListener;

    public interface OnRecyclerViewItemSelectListener {
        void onSelected(View view, int pos);
    }

    public PlayMenuAdapter() {
        super(R.layout.play_menu_item);
        // A chip keeps its view when the menu sets its data again, so the focused chip stays.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public void setOnSelectedListener(OnRecyclerViewItemSelectListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {
        TextView name = helper.getView(R.id.play_menu_item_name);
        name.setText(item.replace("_cur", "").replace("_Dolby", " (Dolby)"));
        name.setSelected(helper.getAdapterPosition() == selectPosition);
        helper.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && onSelectedListener != null) {
                onSelectedListener.onSelected(v, helper.getAdapterPosition());
            }
        });
    }
}
