/*
 * Lists date labels, padding short entries with a leading zero, and colours the row at mOrder
 * yellow while the rest stay white. notifyDataSetChanged(int) moves that coloured row and redraws.
 * mSelected is a separate index that callers set and read back; it does not change how rows are
 * drawn.
 */
package ev.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.livetv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RightEpgDateAdapter extends BaseViewAdapter<String> {

	public RightEpgDateAdapter(Context context, List<String> mList) {
		super(context, mList);
		this.mContext = context;
	}

	// 被选中的项目的 序号
	private int mSelected = -1;
	/**
	 * Defaults to 0, so the first row is yellow until notifyDataSetChanged(int) is called.
	 */
	private int mOrder;
	/**
	 * Shadows the inherited context; the constructor assigns this field, which getView uses to
	 * look up the white colour.
	 */
	private Context mContext;

	public int getmSelected() {
		return mSelected;
	}

	public void setmSelected(int mSelected) {
		this.mSelected = mSelected;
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
		// Both branches set a colour, so a recycled row that was yellow turns white again.
		if (position == mOrder) {
			holder.menuName.setTextColor(Color.YELLOW);
		} else {
			holder.menuName.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		initHolderData(holder, position);
		return view;
	}

	private void initHolderData(ViewHolder holder, int position) {
		String catgory = mList.get(position);
		SimpleDateFormat sdfo = new SimpleDateFormat("dd");// 设置日期格式
		Date date = new Date();
		sdfo.format(date);
		// 单个数字的日期前补零
		if (catgory != null && catgory.length() < 2) {
			// For example, "7" becomes "07" and an empty entry becomes "0", while "12" and null
			// pass through unchanged.
			catgory = "0" + catgory;
		}
		holder.menuName.setText(catgory);
	}

	private void initHolder(ViewHolder holder, View view) {
		holder.menuName = (TextView) view.findViewById(R.id.catgory_item_text);
	}

	static class ViewHolder {
		TextView menuName;
	}

	public void notifyDataSetChanged(int order) {
		this.mOrder = order;
		super.notifyDataSetChanged();
	}
}
