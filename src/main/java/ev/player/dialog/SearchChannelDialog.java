/*
 * Lets the user find a live channel by typing on an on-screen keyboard and picking from a grid of
 * matches. Key presses reach doClick, which edits a StringBuilder buffer, copies it into the input
 * field and reruns readyToSearch. That method filters the global channel list by substring, leaves
 * out channels keyed in MyApplication.channelPwdMap, and sorts the rest by seq. showDialog loads
 * the unfiltered list through the handler. A grid click stores the chosen channel and closes the
 * dialog, and the caller then reads it from getLiveProgram.
 */
package ev.player.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

import ev.player.adapter.TextgridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 频道搜索对话框
 */
public class SearchChannelDialog extends BaseDialog {

	private GridView mGridResult;
	private TextgridAdapter mProgramGridAdapter;
	private EditText search_keybord_input;
	private TextView tv_search_empty_text;
	private StringBuilder stringBuilder;
	private List<LiveChannelInfo> resultList = new ArrayList<LiveChannelInfo>();
	private LiveChannelInfo liveProgram = null;
	private List<LiveChannelInfo> allTvListPro = null;

	public SearchChannelDialog(Context context, int type) {
		super(context, R.style.Dialog, type);
		View contentView = LayoutInflater.from(context).inflate(R.layout.program_search, null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The content takes four fifths of the screen width and the full height: 1536 by 1080
		// pixels on a 1920 by 1080 display.
		setContentView(contentView, new ViewGroup.LayoutParams(dm.widthPixels * 4 / 5, dm.heightPixels));
		initSearchDialogView(contentView);
	}

	public void showDialog() {
		show();
		// The dialog is shown first, and the list is filled afterwards, when the handler runs the
		// posted load.
		initSearchDialogData();
	}

	public LiveChannelInfo getLiveProgram() {
		// Holds the last clicked channel. showDialog does not clear it, and it is only set to null
		// when the channel list is empty.
		return liveProgram;
	}

	private void updateInputStr() {
		String str = stringBuilder.toString();
		search_keybord_input.setText(str);
	}

	private void readyToSearch() {
		String str = stringBuilder.toString();
		search_keybord_input.setText(str);
		resultList.clear();
		// Spaces are removed and both sides are lowercased, so the query "tv 1" becomes "tv1" and
		// matches "CCTV 1", which becomes "cctv1". An empty query matches every channel.
		String newStr = str.trim().replace(" ", "");
		newStr = newStr.toLowerCase();
		for (int i = 0; i < allTvListPro.size(); i++) {
			String na = allTvListPro.get(i).getDname().trim().replace(" ", "");
			na = na.toLowerCase();
			// Channels whose seq is a key of channelPwdMap are left out of the results, the same
			// as in the initial load.
			if (na.contains(newStr) && !MyApplication.channelPwdMap.containsKey(allTvListPro.get(i).getSeq())) {
				resultList.add(allTvListPro.get(i));
			}
		}
		sortChannelByOrder();
		mProgramGridAdapter.notifyDataSetChanged();
	}

	public void doClick(View v) {
		int id = v.getId();
		// Clear empties the buffer and reloads the full unfiltered list instead of searching with
		// an empty query.
		if (id == R.id.search_keybord_full_clear) {
			stringBuilder = new StringBuilder();
			updateInputStr();
			initSearchDialogData();
		} else if (id == R.id.search_keybord_full_del) {
			// Delete does nothing when the buffer is empty, so the results are not refiltered.
			if (stringBuilder.length() > 0) {
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				updateInputStr();
				readyToSearch();
			}
		} else if (id == R.id.search_keybord_sp) {
			readyToSearch();
		} else {
			// Any other view acts as a key, and its tag is appended as text. Views without a tag
			// are ignored.
			Object e = v.getTag();
			if (e == null)
				return;
			stringBuilder.append(e);
			updateInputStr();
			readyToSearch();
		}
	}

	private void initSearchDialogView(View contentView) {
		stringBuilder = new StringBuilder();
		search_keybord_input = (EditText) contentView.findViewById(R.id.search_keybord_input);
		tv_search_empty_text = (TextView) contentView.findViewById(R.id.search_empty_text);
		tv_search_empty_text.setVisibility(View.GONE);
		mGridResult = (GridView) contentView.findViewById(R.id.search_result);
		mGridResult.setSelector(new ColorDrawable(0));
		// The adapter wraps resultList itself, so refilling that list and calling
		// notifyDataSetChanged is enough to update the grid.
		mProgramGridAdapter = new TextgridAdapter(getContext(), resultList);
		mGridResult.setAdapter(mProgramGridAdapter);
		mGridResult.setOnItemClickListener(new OnGridVodItemClickListener());
		mGridResult.setOnItemSelectedListener(new OnGridVodItemSelectedListener());
		mGridResult.setOnFocusChangeListener(mSearchGvItemFocus);
		mGridResult.setFocusable(true);
	}

	private void initSearchDialogData() {
		// Filtering and sorting are posted to the handler's thread, where the grid reads the list,
		// and the adapter is refreshed through message 1002 there.
		mHandler.post(() -> {
			allTvListPro = MyApplication.allChannelInfo;
			if (allTvListPro != null && !allTvListPro.isEmpty()){
				resultList.clear();
				for(LiveChannelInfo info:allTvListPro){
					if(!MyApplication.channelPwdMap.containsKey(info.getSeq())){
						resultList.add(info);
					}
				}
				sortChannelByOrder();
				mHandler.sendEmptyMessage(1002);
			}else{
				// With no channels there is nothing to search, so the dialog closes with no
				// result.
				liveProgram = null;
				dismiss();
			}
		});
	}

	private View.OnFocusChangeListener mSearchGvItemFocus = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = mGridResult.getSelectedItemPosition();
			mGridResult.getLastVisiblePosition();
			if (!hasFocus) {
				mProgramGridAdapter.setSelectExt(id, hasFocus, -1);
			} else {
				// The focus restore is delayed 200 ms through message 1001, and an item-selected
				// event that comes in between cancels it.
				mHandler.sendEmptyMessageDelayed(1001, 200);
			}
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001:
					mProgramGridAdapter.setSelectExt(mProgramGridAdapter.getSelectPosition(), true, -1);
					break;
				// Sent by the posted load, so the grid refreshes after resultList has been
				// refilled.
				case 1002:
					mProgramGridAdapter.notifyDataSetChanged();
					break;
			}
		}
	};

	private class OnGridVodItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			mHandler.removeMessages(1001);
			mProgramGridAdapter.setSelectExt(position, mGridResult.isFocused(), mGridResult.getFirstVisiblePosition());
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class OnGridVodItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			liveProgram = resultList.get(position);
			dismiss();
		}
	}

	private void sortChannelByOrder(){
		if(resultList!=null&&!resultList.isEmpty()){
			Collections.sort(resultList,(o1, o2) -> {
				// Sorts ascending by seq parsed as an int: seqs "10", "2" and "7" sort to 2, 7,
				// 10, not string order. Each seq must be a valid integer, or parseInt throws.
				if(Integer.parseInt(o1.getSeq())<Integer.parseInt(o2.getSeq())){
					return -1;
				}else if(Integer.parseInt(o1.getSeq())==Integer.parseInt(o2.getSeq())){
					return 0;
				}
				return 1;
			});
		}
	}
}
