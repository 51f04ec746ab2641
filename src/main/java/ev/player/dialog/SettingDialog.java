/*
 * Shows a settings dialog with three parts: a decoder list, a fixed list of six feedback entries,
 * and the current user's account details, including a masked password with an eye toggle. Choosing
 * a decoder stores its row in pos and closes the dialog, and getPos exposes that row. Feedback
 * clicks and the unbind button post events on the default EventBus and then close the dialog. Each
 * showDialog call resets the password to hidden and rebuilds both list adapters, but only
 * showDialog(int) refreshes the account fields. When the feedback list regains focus, its
 * highlight is restored through a Handler message 1001 sent 200 ms later.
 */
package ev.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelor.model.UserInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.UnBindEvent;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.livetv.R;

import ev.player.adapter.DecodeSelectAdapter;
import ev.player.adapter.FeedbackAdapter;
import ev.player.model.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingDialog extends BaseDialog {
	private ListView lv_dcode;
	private DecodeSelectAdapter decodeSelectAdapter;
	/**
	 * Read once in initView from a string array resource. initData copies it into a new list for
	 * each showing.
	 */
	private String[] codecList;
	private TextView txtAppversionvalue, txtAccountvalue, txtValiditydayvalue,
			txtPwdvalue;
	/**
	 * True while the password is shown in clear. Every showDialog call and every focus loss of the
	 * eye icon reset it to false.
	 */
	private boolean isShowPwd = false;
	private ImageView img_eye;
	private TextView btnUntied, btnAppversion;
	/**
	 * Stays -1 until a decoder row is clicked or confirmed, or until showDialog(int) sets it.
	 * showDialog() leaves it unchanged, so it can still hold the value from an earlier showing.
	 */
	private int pos = -1;

	public SettingDialog(Context context, int w) {
		super(context, R.style.Dialog, w);
		// The layout must be set before initView, because every findViewById there looks up views
		// in it.
		setContentView(R.layout.setting_dialog);
		initView();
	}

	private void initView() {
		lv_dcode = (ListView) findViewById(R.id.lv_dcode);
		lv_dcode.setOnKeyListener(myOnKeyListener);
		lv_dcode.setOnItemClickListener(myOnItemClickListener);

		codecList = context.getResources().getStringArray(R.array.codec_list);

		mGridFeedback = (ListView) findViewById(R.id.feedback_list);
		// A transparent selector hides the list's own highlight. Selection and focus are passed to
		// the adapter through setSelectExt instead.
		mGridFeedback.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridFeedback.setOnItemClickListener(new OnGridVodItemClickListener());
		mGridFeedback
				.setOnItemSelectedListener(new OnGridVodItemSelectedListener());
		mGridFeedback.setOnFocusChangeListener(mSearchGvItemFocus);
		mGridFeedback.setFocusable(true);

		txtAccountvalue = (TextView) findViewById(R.id.txt_accountvalue);

		txtPwdvalue = (TextView) findViewById(R.id.txt_pwdvalue);

		txtValiditydayvalue = (TextView) findViewById(R.id.txt_validitydayvalue);
		txtAppversionvalue = (TextView) findViewById(R.id.txt_appversionvalue);

		btnAppversion = (TextView) findViewById(R.id.btn_checkVersion);
		btnUntied = (TextView) findViewById(R.id.btn_unbind);

		btnAppversion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks the application singleton for the app version and closes the dialog right
				// away, without waiting for a result.
				MyApplication.getInstance().getAppVersion();
				SettingDialog.this.dismiss();
			}
		});
		btnUntied.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog only announces the unbind request. Whatever subscribes to UnBindEvent
				// does the actual work.
				EventBus.getDefault().post(new UnBindEvent());
				SettingDialog.this.dismiss();
			}
		});

		img_eye = (ImageView) findViewById(R.id.img_eye);
		img_eye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the flag and swaps the icon first, because setUserPwd reads isShowPwd to
				// choose between the real and the masked text.
				if (isShowPwd) {
					isShowPwd = false;
					img_eye.setImageResource(R.drawable.eye_close);
				} else {
					isShowPwd = true;
					img_eye.setImageResource(R.drawable.eye_open);
				}
				setUserPwd();
			}
		});

		img_eye.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the eye icon loses focus, the password is masked again, so the clear text
				// lasts only while the icon holds focus.
				if (!hasFocus) {
					isShowPwd = false;
					img_eye.setImageResource(R.drawable.eye_close);
					setUserPwd();
				}

			}
		});
	}

	

	/**
	 * Does not call initUserData, so the account fields keep whatever the last showDialog(int)
	 * wrote. Selects the first decoder row.
	 */
	public void showDialog() {
		isShowPwd = false;
		initData();
		lv_dcode.setSelection(0);
		show();
	}

	/**
	 * Stores the given row as pos, so closing the dialog without picking a row still leaves pos at
	 * the value passed in.
	 */
	public void showDialog(int pos) {
		isShowPwd = false;
		initData();
		initUserData();
		this.pos = pos;
		lv_dcode.setSelection(pos);
		show();
	}

	private void initData() {
		if (codecList == null || codecList.length == 0) {
			dismiss();
		}
		// A new list and a new adapter are built on every showing, so no adapter state carries
		// over from the last one.
		List<String> list_codec = new ArrayList<String>();
		for (int i = 0; i < codecList.length; i++) {
			list_codec.add(codecList[i]);
		}
		decodeSelectAdapter = new DecodeSelectAdapter(context, list_codec);
		lv_dcode.setAdapter(decodeSelectAdapter);

		initFeedbackData();
	}

	private void initUserData() {

		// With no user info the method returns early, and every account field keeps its previous
		// text.
		UserInfo info = MyApplication.getInstance().getUserInfo();
		if (info == null) {
			return;
		}
		txtAppversionvalue.setText(DeviceUtil.getVersionName());
		txtAccountvalue.setText(info.getUsername());

		setUserPwd();

		// Day counts of 1000 or more show the unlimited string. For example, 1000 shows unlimited,
		// while 30 shows "30" followed by the days string.
		if (info.getVdays() >= 1000) {// 长期
			txtValiditydayvalue.setText(context.getResources().getString(
					R.string.unlimited));
		} else {
			txtValiditydayvalue.setText(info.getVdays()
					+ context.getResources().getString(R.string.days));
		}

		// The unbind button appears only when unbind_enable equals 1. Any other value hides it and
		// removes its space from the layout.
		if (info.getUnbind_enable() == 1) {
			btnUntied.setVisibility(View.VISIBLE);

		} else {

			btnUntied.setVisibility(View.GONE);
		}

		if (info.getUnbind_enable() == 1) {
			btnUntied.setVisibility(View.VISIBLE);
		} else {
			btnUntied.setVisibility(View.GONE);
		}
	}

	private void setUserPwd() {
		UserInfo info = MyApplication.getInstance().getUserInfo();
		// With no user stored there is no password to show, as initData shows no account.
		if (info == null) {
			return;
		}

		// The masked form is always twelve asterisks, whatever the password's real length.
		if (isShowPwd) {
			txtPwdvalue.setText(info.getPwd());
		} else {
			txtPwdvalue.setText("************");
		}

	}

	/**
	 * A click on a decoder row records its position and closes the dialog.
	 */
	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			pos = position;
			dismiss();
		}
	};

	/**
	 * Handles only ACTION_DOWN. ENTER and DPAD_CENTER record the selected row and close the
	 * dialog, the four arrow keys pass through for navigation, and any other key closes the dialog
	 * without touching pos. Every branch returns false, so the ListView still gets the key as
	 * well.
	 */
	private View.OnKeyListener myOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// If no row is selected, ListView returns INVALID_POSITION (-1), which then
					// ends up in pos.
					pos = lv_dcode.getSelectedItemPosition();
					dismiss();
					return false;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					return false;
				default:
					dismiss();
					return false;
				}
			}
			return false;
		}
	};

	/**
	 * Returns -1 unless a row was chosen or showDialog(int) supplied one.
	 */
	public int getPos() {
		return pos;
	}

	private ListView mGridFeedback;
	private FeedbackAdapter mFeedbackAdapter;
	private FeedbackInfo feedbackInfo = null;
	/**
	 * This single list is cleared and refilled on each showing and handed to the adapter. Click
	 * positions index into it directly.
	 */
	private List<FeedbackInfo> feedbackList = new ArrayList<FeedbackInfo>();

	/**
	 * Builds six entries with ids 1 to 6, named from strings set6 to set11, and adds them to the
	 * list in id order.
	 */
	private void initFeedbackData() {
		FeedbackInfo info6 = new FeedbackInfo();
		FeedbackInfo info5 = new FeedbackInfo();
		FeedbackInfo info4 = new FeedbackInfo();
		FeedbackInfo info3 = new FeedbackInfo();
		FeedbackInfo info = new FeedbackInfo();
		FeedbackInfo info2 = new FeedbackInfo();

		info.setId(1);
		info.setName(context.getResources().getString(R.string.set6));

		info2.setId(2);
		info2.setName(context.getResources().getString(R.string.set7));

		info3.setId(3);
		info3.setName(context.getResources().getString(R.string.set8));

		info4.setId(4);
		info4.setName(context.getResources().getString(R.string.set9));

		info5.setId(5);
		info5.setName(context.getResources().getString(R.string.set10));

		info6.setId(6);
		info6.setName(context.getResources().getString(R.string.set11));

		// Clearing first keeps repeated showDialog calls from piling up duplicate entries.
		feedbackList.clear();
		feedbackList.add(info);
		feedbackList.add(info2);
		feedbackList.add(info3);
		feedbackList.add(info4);
		feedbackList.add(info5);
		feedbackList.add(info6);

		mFeedbackAdapter = new FeedbackAdapter(context, feedbackList);
		mGridFeedback.setAdapter(mFeedbackAdapter);
	}

	private class OnGridVodItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			feedbackInfo = feedbackList.get(position);
			// Posts the FeedbackInfo object itself as the event, so subscribers get both its id
			// and its name.
			EventBus.getDefault().post(feedbackInfo);
			SettingDialog.this.dismiss();
		}
	}

	private class OnGridVodItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Cancels any pending message 1001, so the delayed re-highlight cannot overwrite the
			// row just selected.
			mHandler.removeMessages(1001);

			// Passes the adapter the new position, whether the list has focus, and the first
			// visible position.
			mFeedbackAdapter.setSelectExt(position, mGridFeedback.isFocused(),
					mGridFeedback.getFirstVisiblePosition());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * On focus loss, the current row is passed to the adapter as unfocused, with -1 as the third
	 * argument. On focus gain, re-highlighting waits 200 ms for the handler.
	 */
	private View.OnFocusChangeListener mSearchGvItemFocus = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int nowP = mGridFeedback.getSelectedItemPosition();
			mGridFeedback.getLastVisiblePosition();

			if (!hasFocus) {
				mFeedbackAdapter.setSelectExt(nowP, hasFocus, -1);
			} else {
				mHandler.sendEmptyMessageDelayed(1001, 200);
			}
		}
	};

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {
				// Re-applies the adapter's own stored selection as focused, not the ListView's
				// current selection.
				mFeedbackAdapter.setSelectExt(
						mFeedbackAdapter.getSelectPosition(), true, -1);
			}
		}
	};

}
