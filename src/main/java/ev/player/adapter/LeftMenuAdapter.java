/*
 * Shows category names from the inherited list, one per catgory_item row. Recycled rows reuse a
 * holder stored in the view tag. The index kept in mSelected can be set directly or through
 * notifyDataSetChanged(int), which also redraws. Rows are drawn the same whatever its value, and
 * callers read it back through getmSelected.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.livetv.R;

import java.util.List;

public class LeftMenuAdapter extends BaseViewAdapter<LiveCateInfo> {
	
	/**
	 * Starts at -1, below any valid row index.
	 */
	private int mSelected = -1;
	private int mPosition = 1;

	public int getmSelected() {
		return mSelected;
	}

	public void setmSelected(int mSelected) {
		this.mSelected = mSelected;
	}

	public LeftMenuAdapter(Context context, List<LiveCateInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.catgory_item, null);
			initHolder(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		initHolderData(holder, position);
		return view;
	}

	private void initHolderData(ViewHolder holder, int position) {
		LiveCateInfo  channelCateInfo = mList.get(position);
		// Rewritten on every call, so a recycled row always shows the category for its current
		// position.
		holder.menuName.setText(channelCateInfo.getClassify());
	}

	private void initHolder(ViewHolder holder, View view) {
		holder.menuName = (TextView) view.findViewById(R.id.catgory_item_text);
	}

	static class ViewHolder {
		TextView menuName;
	}

	/**
	 * Unlike setmSelected, this also redraws every visible row.
	 */
	public void notifyDataSetChanged(int selected) {
		this.mSelected = selected;
		super.notifyDataSetChanged();
	}
}
