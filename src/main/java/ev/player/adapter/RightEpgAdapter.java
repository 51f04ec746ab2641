/*
 * Lists programme guide entries as time and title pairs. The entry at the stored position is
 * highlighted with the decode_bg background and yellow text. Callers replace the list, and
 * optionally the highlighted index, through the notifyDataSetChanged overloads, which redraw all
 * rows.
 */
package ev.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.livetv.R;

import java.util.List;

public class RightEpgAdapter extends BaseViewAdapter<EpgItem> {

	public RightEpgAdapter(Context context, List<EpgItem> tvItems){
		super(context, tvItems);
		this.mContext = context;
	}
	
	// 被选中的项目的 序号
	private int position = -1;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A fresh row is inflated on every call and the recycled view is ignored, so no yellow
		// text or background carries over from another position; each row drawn costs one
		// inflation.
		ViewHolder holder = new ViewHolder();
		view = mInflater.inflate(R.layout.catgory_epg_item, null);
		initHolder(holder, view);
		view.setTag(holder);
		// The -1 check keeps the default state from matching any row; with position 4 stored, only
		// row 4 turns yellow.
		if (position == this.position && position != -1) {
			view.setBackground(mContext.getResources().getDrawable(R.color.decode_bg));
			
			holder.time.setTextColor(Color.YELLOW);
			holder.name.setTextColor(Color.YELLOW);
		}
		initHolderData(holder, position);
		return view;
	}

	private void initHolderData(ViewHolder holder, int position) {
		EpgItem epgItem = mList.get(position);
		holder.time.setText(epgItem.getTime());
		holder.name.setText(epgItem.getTitle());
	}

	private void initHolder(ViewHolder holder, View view) {
		holder.time = (TextView) view.findViewById(R.id.catgory_epg_item_time_text);
		holder.name = (TextView) view.findViewById(R.id.catgory_epg_item_name_text);
	}

	static class ViewHolder {
		TextView time;
		TextView name;
	}

	public void notifyDataSetChanged(List<EpgItem> tmpEpg){
		this.mList = tmpEpg;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Passing -1 as position clears the highlight.
	 */
	public void notifyDataSetChanged(List<EpgItem> tmpEpg, int position){
		this.mList = tmpEpg;
		this.position = position;
		super.notifyDataSetChanged();
	}
}
