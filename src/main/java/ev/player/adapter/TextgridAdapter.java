/*
 * Lists channels as text rows of the form zero-padded number, space, name. setSelect and
 * setSelectExt record a selected position and a focus flag, then redraw. Only the row at that
 * position, and only while the flag is true, is marked selected and drawn in the pressed colour;
 * all other rows are white. notifyDataSetChanged(List) swaps the list this adapter reads.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

import java.util.List;

public class TextgridAdapter extends BaseViewAdapter<LiveChannelInfo> {

	/**
	 * Shadows the inherited list; getView reads only this one.
	 */
	private List<LiveChannelInfo> mList;

	/**
	 * Starts at 0 with focus off, so no row is highlighted until setSelect passes focus true.
	 */
	private int selectPosition = 0;
	private boolean mFocusFlag = false;
	private int mFirstPos = -1;
	private boolean mFlushAll = false;

	public TextgridAdapter(Context context, List<LiveChannelInfo> mList) {
		super(context, mList);
		this.mList = mList;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void notifyDataSetChanged(List<LiveChannelInfo> list) {
		this.mList = list;
		super.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.live_textgrid_item, null);
			holder.name = (TextView) view.findViewById(R.id.textgrid_item_name);
			holder.bg = (LinearLayout) view.findViewById(R.id.appgrid_bg);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		LiveChannelInfo tvItem = mList.get(position);
		// A seq of "7" becomes "007 Name", while "1234" keeps four digits; a non-numeric or null
		// seq throws NumberFormatException.
		holder.name.setText(String.format("%03d",Integer.valueOf(tvItem.getSeq())) +" "+ tvItem.getDname());
		// Both branches reset the selected state and the colour, so a recycled row never keeps
		// another row's highlight.
		if (position == selectPosition && mFocusFlag == true) {
			view.setSelected(true);
			holder.name.setTextColor(mContext.getResources().getColor(com.upyun.upplayer.R.color.mediacontroller_bg_pressed));
		} else {
			view.setSelected(false);
			holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		return view;
	}

	private class ViewHolder {
		TextView name;
		LinearLayout bg;
	}

	public void setSelect(int pos, boolean focus) {
		this.selectPosition = pos;
		this.mFocusFlag = focus;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Same as setSelect, plus curLine stored in mFirstPos.
	 */
	public void setSelectExt(int pos, boolean focus, int curLine) {
		this.selectPosition = pos;
		this.mFirstPos = curLine;
		this.mFocusFlag = focus;
		this.notifyDataSetChanged();
	}

}
