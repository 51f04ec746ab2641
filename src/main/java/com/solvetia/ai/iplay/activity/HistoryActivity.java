/*
 * Shows the user's drama watch history in a grid with four date tabs and a delete mode.
 * LoadHistoryAsyncTask reads every entry from HistoryDao on a single-thread executor and groups
 * them by date in initData. On the UI thread it then hands the current tab's list to
 * HistoryAdapter. Tab clicks and focus changes only swap which prebuilt list the adapter shows. A
 * long press or the menu key toggles delete mode: grid clicks then mark entries in the adapter
 * instead of opening details, and the delete buttons remove the marked entries or the whole tab
 * before reloading.
 */
package com.solvetia.ai.iplay.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.adapter.HistoryAdapter;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.view.TitleBar;
import com.solvetia.ai.livetv.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.annotation.view.ViewInject;

public class HistoryActivity extends BaseActivity {

	@ViewInject(id=R.id.titlebar)
	protected TitleBar titlebar;
	
	@ViewInject(id = R.id.history_menu_ll)
	private LinearLayout history_menu_ll;

	@ViewInject(id = R.id.history_gridView)
	private GridView history_gridView;

	@ViewInject(click = "onClick", id = R.id.all_tv)
	private TextView all_tv;

	@ViewInject(click = "onClick", id = R.id.today_tv)
	private TextView today_tv;

	@ViewInject(click = "onClick", id = R.id.yesterday_tv)
	private TextView yesterday_tv;

	@ViewInject(click = "onClick", id = R.id.more_tv)
	private TextView more_tv;

	@ViewInject(id = R.id.delete_menu_ll)
	private LinearLayout delete_rl;

	@ViewInject(id = R.id.delete_type_tv)
	private TextView delete_type_tv;

	@ViewInject(click = "onDeleteClick", id = R.id.delete_back_tv)
	private TextView delete_back_tv;

	@ViewInject(click = "onDeleteClick", id = R.id.delete_tv)
	private TextView delete_tv;

	@ViewInject(click = "onDeleteClick", id = R.id.delete_all_tv)
	private TextView delete_all_tv;

	@ViewInject(id = R.id.loading_iv)
	private ImageView mLoadingAnim;

	private HistoryAdapter historyAdapter;
	/**
	 * Key of the tab whose list is on screen. The load and delete tasks read it when they finish,
	 * so switching tabs while a task runs changes which list appears. Delete-all also reads it to
	 * choose what to remove.
	 */
	private int currentVideoType = 0;
	/**
	 * Shown as the delete-mode header by showDeleteMenu; stays empty until a tab is clicked or
	 * focused.
	 */
	private String currentVideoTitle = "";

	/**
	 * The adapter is built with this initial empty list. initData later reassigns the field, so
	 * the adapter only sees new data through notifyDataSetChanged(list).
	 */
	private List<DramaHistory> allHistories = new ArrayList<DramaHistory>();
	private Map<Integer, List<DramaHistory>> historiesMap = new HashMap<Integer, List<DramaHistory>>();

	/**
	 * One worker thread runs the load and delete tasks one at a time in submission order, so a
	 * reload queued after a delete sees the finished deletion.
	 */
	private ExecutorService mCachedThreadPool = Executors
			.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		context = this;
		initView();
		// The adapter is created in initView before this task is queued, so onPostExecute always
		// has an adapter to update.
		new LoadHistoryAsyncTask().executeOnExecutor(mCachedThreadPool);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// The loading view's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable anim = (AnimationDrawable) mLoadingAnim
				.getBackground();
		anim.start();
		all_tv.setOnFocusChangeListener(mFocusChangeListener);
		today_tv.setOnFocusChangeListener(mFocusChangeListener);
		yesterday_tv.setOnFocusChangeListener(mFocusChangeListener);
		more_tv.setOnFocusChangeListener(mFocusChangeListener);
		historyAdapter = new HistoryAdapter(context, allHistories);
		history_gridView.setAdapter(historyAdapter);
		history_gridView.setOnItemClickListener(mItemClickListener);
		history_gridView.setOnItemLongClickListener(mItemLongClickListener);
		// Must follow adapter creation, because hideDeleteMenu calls
		// historyAdapter.clearDeleteState().
		hideDeleteMenu();

		// 设置Titlebar的标题
		String titleStr = getIntent().getStringExtra("title");
		// The caller's title is prefixed as a path, e.g. extra "Movies" gives "Movies --> " plus
		// the history string; the result is also passed on when opening details.
		if (TextUtils.isEmpty(titleStr)) {
			title = getResources().getString(R.string.main_history);
		} else {
			title = titleStr + " --> "+getResources().getString(R.string.main_history);
		}
		// Only the title bar gets the delete hint appended; the title field keeps the shorter
		// text.
		titlebar.setTitle(title+" "+getResources().getString(R.string.history_delete_remind));
	}

	/**
	 * 初始化历史数据
	 */
	private void initData() {
		// Runs on the background thread. Map keys are the tab types: 0 all, 1 today, 2 yesterday,
		// 3 older or undated. The lists are built in a new map that replaces the field once they
		// are filled, so reloading never duplicates entries and the UI thread never reads a list
		// being filled.
		Map<Integer, List<DramaHistory>> historiesMap = new HashMap<Integer, List<DramaHistory>>();
		allHistories = HistoryDao.getInstance().getAllDramaHistory();
		// Key 0 gets the unfiltered list as returned, with no date grouping.
		historiesMap.put(0, allHistories);
		// 初始化列表，防止出现空指针
		historiesMap.put(1, new ArrayList<DramaHistory>());
		historiesMap.put(2, new ArrayList<DramaHistory>());
		historiesMap.put(3, new ArrayList<DramaHistory>());

		// Grouping compares the start of each stored date string with this pattern, so only dates
		// stored beginning with year-month-day can land in today or yesterday.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String today = simpleDateFormat.format(new Date(System
				.currentTimeMillis()));

		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year, so on the first of a month this yields the last
		// day of the previous month.
		calendar.add(Calendar.DATE, -1);
		Date yesterdayDate = calendar.getTime();
		String yesterday = simpleDateFormat.format(yesterdayDate);
		allHistories = HistoryDao.getInstance().getAllDramaHistory();
		for (DramaHistory dramaHistory : allHistories) {

			String time = dramaHistory.getDate();

			// Entries with a null or empty date go to the older group rather than being dropped.
			if (TextUtils.isEmpty(time)) {
				List<DramaHistory> list = historiesMap.get(3);
				list.add(dramaHistory);
				historiesMap.put(3, list);
			} else {
				if (time.startsWith(today)) {
					List<DramaHistory> list = historiesMap.get(1);
					list.add(dramaHistory);
					historiesMap.put(1, list);
				} else if (time.startsWith(yesterday)) {
					List<DramaHistory> list = historiesMap.get(2);
					list.add(dramaHistory);	
					historiesMap.put(2, list);
				} else {
					List<DramaHistory> list = historiesMap.get(3);
					list.add(dramaHistory);
					historiesMap.put(3, list);
				}
			}
		}
		this.historiesMap = historiesMap;
	}

	/**
	 * Handles tab clicks and is also invoked by the focus listener; an unknown view id leaves the
	 * current tab unchanged.
	 */
	public void onClick(View v) {
		reSetTitleState();
		switch (v.getId()) {
		case R.id.all_tv:
			currentVideoType = 0;
			currentVideoTitle = getString(R.string.history_all);
			break;
		case R.id.today_tv:
			currentVideoType = 1;
			currentVideoTitle = getString(R.string.history_today);
			break;
		case R.id.yesterday_tv:
			currentVideoType = 2;
			currentVideoTitle = getString(R.string.history_yesterday);
			break;
		case R.id.more_tv:
			currentVideoType = 3;
			currentVideoTitle = getString(R.string.history_more);
			break;
		}
		// Before the first load finishes the map field is still empty, so an empty list is stored
		// to keep the adapter from receiving null.
		if(historiesMap.get(currentVideoType) == null){
			historiesMap.put(currentVideoType, new ArrayList<DramaHistory>());
		}
		historyAdapter.notifyDataSetChanged(historiesMap.get(currentVideoType));
		((TextView) v).setSelected(true);
	}

	public void onDeleteClick(View v) {

		switch (v.getId()) {
		case R.id.delete_back_tv:
			hideDeleteMenu();
			break;
		case R.id.delete_tv:
			// Ids the adapter collected while entries were tapped in delete mode; with none marked
			// the button does nothing.
			Set<Integer> set = historyAdapter.getDeleteDramaIdSet();
			if (set.isEmpty()) {
				return;
			}

			Iterator<Integer> iterator = set.iterator();
			while (iterator.hasNext()) {
				int id = (int) iterator.next();
				HistoryDao.getInstance().deleteDramaHistoryById(id);
			}
			// Reloading regroups every tab so removed entries disappear from all of them.
			new LoadHistoryAsyncTask().executeOnExecutor(mCachedThreadPool);
			break;
		case R.id.delete_all_tv:
			// Deletes only the current tab's entries, or everything when the All tab is current.
			new DeleteHistoryAsyncTask().executeOnExecutor(mCachedThreadPool);
			break;
		default:
			break;
		}

	}

	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true consumes the long press, so the same press does not also fire the
			// item click listener.
			initMenuStatus();
			return true;
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			logger.i("gridview onItemClick,pos:" + position);
			DramaHistory dramaHistory = historyAdapter
					.getItem(position);
			logger.i("history click dramaHistory="
					+ new Gson().toJson(dramaHistory));
			// In delete mode a tap toggles the entry's mark through the adapter; otherwise it
			// opens the drama's details.
			if (delete_rl.getVisibility() == View.VISIBLE) {
				historyAdapter.updateView(view, dramaHistory);
			} else {
				DramaInfo dramaInfo = DramaUtil.changeToDramaHistory(
						dramaHistory, null);
				logger.i("history click dramaInfo="
						+ new Gson().toJson(dramaInfo));
				// The title is passed along so the details screen can extend the navigation path.
				DramaUtil.showDramaDetails(context, dramaInfo, title, dramaInfo.getMtype());
			}
		}
	};

	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// When a tab loses focus it is marked selected, so the last visited tab stays
			// highlighted while focus is in the grid. When a tab gains focus it switches the list
			// as a click would, then all tabs are deselected and the focused state shows instead.
			if (!hasFocus) {
				TextView textView = (TextView) view;
				textView.setSelected(true);
			} else {
				onClick(view);
				reSetTitleState();
			}
		}
	};

	/**
	 * 还原控件的选中状态
	 */
	private void reSetTitleState() {
		all_tv.setSelected(false);
		today_tv.setSelected(false);
		yesterday_tv.setSelected(false);
		more_tv.setSelected(false);
	}


	@Override
	protected void onDestroy() {
		// Releases the receiver the title bar registered, so it does not outlive the activity.
		if(titlebar != null){
			titlebar.unregReceiver();
		}
		super.onDestroy();
	}

	class LoadHistoryAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {			
			mLoadingAnim.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			initData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mLoadingAnim.setVisibility(View.GONE);		
			// Reads the map that initData just replaced, using whichever tab is current when the
			// task completes.
			historyAdapter.notifyDataSetChanged(historiesMap.get(currentVideoType));
			super.onPostExecute(result);
		}
	}

	class DeleteHistoryAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mLoadingAnim.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// For tabs other than All, each entry in that tab's list from the last load is deleted
			// by id.
			if (currentVideoType == 0) {
				HistoryDao.getInstance().deleteAllDramaHistory();
			} else {
				List<DramaHistory> dramaHistories = historiesMap.get(currentVideoType);
				for (DramaHistory dramaInfo : dramaHistories) {
					HistoryDao.getInstance().deleteDramaHistoryById(
							dramaInfo.getId());
				}
			}
			// Regrouping in the same background run lets onPostExecute show the data after
			// deletion.
			initData();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mLoadingAnim.setVisibility(View.GONE);	
			historyAdapter.notifyDataSetChanged(historiesMap.get(currentVideoType));
			super.onPostExecute(result);
		}
	}

	/**
	 * 显示菜单
	 */
	private void showDeleteMenu() {
		delete_rl.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the tab row's space, so the layout does not shift while
		// delete mode is open.
		history_menu_ll.setVisibility(View.INVISIBLE);
		delete_type_tv.setText(currentVideoTitle);
	}

	/**
	 * 隐藏菜单
	 */
	private void hideDeleteMenu() {
		delete_rl.setVisibility(View.GONE);
		history_menu_ll.setVisibility(View.VISIBLE);
		// Clearing the marks means each new entry into delete mode starts with nothing selected.
		historyAdapter.clearDeleteState();
	}

	/**
	 * 切换删除菜单的显示状态
	 */
	private void initMenuStatus() {
		if (delete_rl.getVisibility() != View.VISIBLE) {
			showDeleteMenu();
		} else {
			hideDeleteMenu();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both handled keys return true, so back in delete mode only leaves the mode and a second
		// back closes the screen.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			initMenuStatus();
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (delete_rl.getVisibility() == View.VISIBLE) {
				hideDeleteMenu();//隐藏删除菜单
			} else {
				this.finish();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
