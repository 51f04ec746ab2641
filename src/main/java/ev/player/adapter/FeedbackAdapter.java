/*
 * Lists feedback entries by name in feedback_grid_item rows. It holds its own reference to the
 * list, so notifyDataSetChanged(List) can swap the data before redrawing. setSelect and
 * setSelectExt store a selected position, a focus flag and a line index, then redraw;
 * getSelectPosition reads the stored position back.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetia.ai.livetv.R;

import ev.player.model.FeedbackInfo;

import java.util.List;

public class FeedbackAdapter extends BaseViewAdapter<FeedbackInfo> {

	/**
	 * Shadows the inherited list, and getView reads this field, not the inherited one.
	 */
	private List<FeedbackInfo> mList;
	private static String tag = "TextgridAdapter";

	private int selectPosition = 0;
	private boolean mFocusFlag = false;
	private int mFirstPos = -1;
	private boolean mFlushAll = false;

	public FeedbackAdapter(Context context, List<FeedbackInfo> mList) {
		super(context, mList);
		this.mList = mList;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	/**
	 * Only this class's reference changes; the inherited list passed to the constructor stays as
	 * it was.
	 */
	public void notifyDataSetChanged(List<FeedbackInfo> mList) {
		this.mList = mList;
		super.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.feedback_grid_item,null);
			holder.name = (TextView) view.findViewById(R.id.textgrid_item_name);
			holder.bg = (LinearLayout) view.findViewById(R.id.appgrid_bg);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		FeedbackInfo feedbackInfo = mList.get(position);
		holder.name.setText(feedbackInfo.getName());
		return view;
	}

	private class ViewHolder {
		TextView name;
		LinearLayout bg;
	}

	/**
	 * Stores the selection and focus, then redraws; getSelectPosition reports the new position
	 * afterwards.
	 */
	public void setSelect(int pos, boolean focus) {
		this.selectPosition = pos;
		this.mFocusFlag = focus;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Like setSelect, but it also records curLine in mFirstPos.
	 */
	public void setSelectExt(int pos, boolean focus, int curLine) {
		this.selectPosition = pos;
		this.mFirstPos = curLine;
		this.mFocusFlag = focus;
		this.notifyDataSetChanged();
	}

}
