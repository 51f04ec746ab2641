/*
 * Runs the phone live-TV screen: it restores the last category and channel from shared
 * preferences, builds the category and channel lists from MyApplication, then plays source pathPos
 * of the current channel now_video. Each source path is routed by its prefix. "force" or "p2p"
 * paths go to ForceTV on the forceTVHandler background thread, "tvbus" paths go to TVCore, whose
 * callbacks come back as TVBusEvent through EventBus, and any other path is played directly. Every
 * route ends in startPlayback on the UI thread, which plays playbackUrl in MyVideoView (decodPos
 * 0) or UpVideoView (decodPos 1). Timers post to aPlayerHandler to hide the list, switch channels
 * by typed number and hide the channel bar. Stalls and TVCore errors post to resourceHandler,
 * which moves on to the channel's next source. EPG data is fetched through OkGo with a 30-minute
 * cache and feeds the channel bar and the EPG list.
 */
package ev.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.jni.AIConfig;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.activity.BaseActivity;
import com.solvetia.ai.iplay.activity.MainActivity;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.model.UnBindEvent;
import com.solvetia.ai.iplay.service.HomeWatcherReceiver;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.iplay.util.MACUtils;
import com.solvetia.ai.livetv.R;
import com.drarilin.android.ForceTV;
import com.lzy.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tvbus.engine.TVCore;
import com.upyun.upplayer.widget.UpVideoView;

import ev.player.adapter.Adapter_PathItems;
import ev.player.adapter.LeftMenuAdapter;
import ev.player.adapter.RightEpgAdapter;
import ev.player.adapter.RightProgramAdapter_Phone;
import ev.player.broadcast.MsgBroadcastReceiver;
import ev.player.dialog.AboutInfoDialog;
import ev.player.dialog.ChannelPwdDialog;
import ev.player.dialog.ResourceSelectDialog;
import ev.player.dialog.SearchChannelDialog;
import ev.player.dialog.SettingDialog;
import ev.player.model.CheckAppVersionEvent;
import ev.player.model.EpgInfo;
import ev.player.model.FeedbackInfo;
import ev.player.model.TVBusEvent;
import ev.player.util.AESUtil;
import ev.player.util.AjaxUtil2;
import ev.player.util.Configs;
import ev.player.util.ScreenUtils;
import ev.player.util.SharedPreferencesUtils;
import ev.player.view.MyVideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Almost all state lives in fields shared by the UI thread, several Timer threads and the ForceTV
 * HandlerThread. Handlers bring work back to the main thread, except forceTVHandler, which runs
 * its messages on its own thread.
 */
public class MyPhonePlayerActivity extends BaseActivity {
	private UpVideoView upVideoView;
	private MyVideoView mVideoView;
	private Context mContext;
	private RelativeLayout relaMain, rlRightarrow, rlLeftarrow;
	private LinearLayout mChannelStateLinear, ll_menu, mLayMenu, linearSetting;
	private Logger logger = Logger.getInstance();
	// 对话框
	private final int DIALOG_RESOURCE_SELECT_REQID = 101; // 设置切换频道源
	/**
	 * Each dialog is created with one of these request ids (together with
	 * DIALOG_RESOURCE_SELECT_REQID above). MyDialogDismissListener switches on getRequestId() to
	 * tell which dialog has just closed.
	 */
	private final int DIALOG_SEARCH_CHANNEL_REQID = 102; // 搜索频道列表
	private final int DIALOG_PASSWD_CHANNEL_REQID = 103;  //加密频道
	private final int DIALOG_SELECT_REQID = 104;  // 设置
	private final int DIALOG_ABOUT_REQID = 106;  // 关于
	/**
	 * Preference keys. saveHistory writes the values as decimal strings and fetchSharedData reads
	 * them back with Integer.parseInt.
	 */
	private final String SAVE_CHANNEL_CLASSIFYID = "channel_classifyid"; // 记住上次播放的列表
	private final String SAVE_CHANNEL_INDEX = "channel_index";
	/**
	 * Broadcast by stopSysMusic with the extra command=stop when the activity starts.
	 */
	private final String SYS_MUSIC_COMMAND = "com.android.music.musicservicecommand.pause";
	private final String S_COMMAND = "command";
	private final String S_STOP = "stop";

	// 文字显示
	private TextView mNoChannelText, mNumberText, mChannelOrder, mChannelName, mEpgdTime, mEpgdTitle, mEpgnTitle,
			mEpgfTime, mEpgeTime, mTextBufferPrompt, mtvTitle, mEpgMenuTitle;

	private RelativeLayout vodLoadAnimView, mEpgRela; // 加载动画
	private ImageView mLoadingAnim;
	private ProgressBar bar;

	/**
	 * Used only from forceTvPlay and forceTvChannelInfo, both of which run on the forceTVHandler
	 * thread.
	 */
	private ForceTV forceTV = null;
	private ForceTVHandler forceTVHandler;
	private HandlerThread handlerThread;
	private ChannelPwdDialog channelPwdDialog;
	private List<LiveCateInfo> classifyList = null;
	private List<LiveChannelInfo> liveProList = null; 
	/**
	 * Keyed by a category's cateid, not by its position in classifyList. Look up a category's
	 * channels with AllTvListProMap.get(classifyList.get(i).getCateid()). initDataToMap replaces
	 * this map with MyApplication.tvListProMap.
	 */
	private Map<Integer, List<LiveChannelInfo>> AllTvListProMap = new HashMap<Integer, List<LiveChannelInfo>>(); // 所有频道列表
	private List<EpgItem> epgList = new ArrayList<EpgItem>();

	private final int DEFAULT_CLASSIFY_INDEX = 2;

	/**
	 * historyClassifyIndex is an index into classifyList restored from preferences. epgCurrentPos
	 * is the row of the programme airing now, set by initChannelBar and selected by epgHandler on
	 * MSG_EPG_SHOW.
	 */
	private int historyClassifyIndex = DEFAULT_CLASSIFY_INDEX, epgCurrentPos;
	private int historyChannelIndex = 0;
	/**
	 * The channel being played. After initDataToMap sets it, most methods dereference it without a
	 * null check, so it must not be reset to null.
	 */
	private LiveChannelInfo now_video = null;
	/**
	 * Message codes for aPlayerHandler. SHOW_LISTVIEW hides the list, despite its name, because
	 * the handler calls showListView(false).
	 */
	private final int INITDATA_COMPLETE = 1;
	private final int FORCE_UDP_FIRSTPLAY = 1000;
	private final int FORCE_UDP_SWITCHPLAY = 1001; 
	private final int HTTP_SUCCESS = 101;
	private final int SWITCH_CHAN_CHANNEL = 110; 
	private final int SHOW_LISTVIEW = 200;
	private final int NUMBER_TO_SWITCH = 301;
	private final int NUMBER_TO_SWITCH_NOCHANNEL = 300;
	private final int HIDE_CHANNEL_STATE = 400; 

	// Timer
	private Timer mListTimer;
	private Timer mNumberTimer;
	private Timer mNoChannelTimer;
	private Timer mChannelStateTimer;
	private TimerTask mTimerTaskDelay;
	private Timer mTimerDelay;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	private ListView mLeftMenuListView, mRightProgramListView, mRightEpgInfo;
	private TextView mTvEpg1, mTvEpg2;
	private RelativeLayout mListLinearLayout;
	/**
	 * Backing list of mRightProgramAdapter. It is refilled in place with clear/addAll so the
	 * adapter keeps the same list instance.
	 */
	private List<LiveChannelInfo> rightProList = new ArrayList<LiveChannelInfo>();
	private LeftMenuAdapter mLeftMenuAdapter;
	private RightProgramAdapter_Phone mRightProgramAdapter;
	private RightEpgAdapter mRightEpgAdapter;
	/**
	 * currentClassifyPos and currentChannelPos locate the playing channel as (row in classifyList,
	 * row in that category's list). selectCurrentChannelPos is the row highlighted in the channel
	 * list, which getEpgIfNoneCacheRequest uses while the list is open.
	 */
	private int currentClassifyPos = 1;
	private int currentChannelPos = 0, selectCurrentChannelPos=0;
	private String mTitle = "";
	/**
	 * Debounce for up/down zapping. keyPressDown sets changstatus and resets changtime to
	 * defaulttime, and the one-second Chan_delay_Timer tick counts changtime down before the new
	 * channel is actually started.
	 */
	private int defaulttime = 1;
	private int changtime = defaulttime;
	private boolean changstatus = false;
	private String mac = "", appname = "", version = "", adviceUrl = "";

	/**
	 * pathPos indexes now_video.getUrl(), the channel's list of sources. decodPos 0 uses
	 * MyVideoView with the framework MediaPlayer listeners, and 1 uses UpVideoView with IJK
	 * listeners.
	 */
	private int pathPos = 0;
	private int decodPos = 0;
	private List<ChannelUrlItem> pathslist = new ArrayList<ChannelUrlItem>();

	private TVCore mTVCore = null;
	/**
	 * A System.nanoTime() deadline for checkPlayer. MP_START_CHECK_INTERVAL is 10,000,000,000 ns,
	 * so startPlayback gives the player 10 seconds before a stalled player is restarted.
	 */
	private long mMPCheckTime = 0;
	private final long MP_START_CHECK_INTERVAL = 10000000000l;
	Map<String, List<EpgItem>> epgMap = new HashMap<String, List<EpgItem>>();
	/**
	 * Non-null only while a 15-second zero-download alarm is pending, which lets start0KBTimer
	 * avoid arming a second one.
	 */
	private Timer time0KBTimer = null;
	private boolean isFinish = false;
	/**
	 * Cleared after one correct category password. Nothing shown sets it back, so later protected
	 * categories open without a prompt for the rest of this activity's life.
	 */
	private boolean isNeedPwd = true;
	/**
	 * Allows autoChangeResource to step through sources. SwitchPlay sets it back to true on every
	 * channel change. A manual source choice, or running past the last source, clears it.
	 */
	private boolean isAutoChangeResource = true; // 是否自动切换源

	private final int MSG_CHANNEL_0KB = 10001;
	private final int MSG_CHANNEL_NOT0KB = 10002;
	private final int MSG_CHANNEL_ERROR = 10003;
	private final int MSG_EPG_HIDDEN = 10004;
	private final int MSG_EPG_SHOW = 10005;
	private final int MSG_EPG_LOADING = 10006;
	private final int MSG_EPG_LOADING_FAILED = 10007;
	private final int MSG_RESTART_CHANNEL = 10009;
	private final String SAVE_CHANNEL_DECODEPOS = "channel_decodepos";
	/**
	 * isBox is true after a key press and false after a touch, and showListView uses it to decide
	 * whether the touch-only controls appear. isLogout arms the double-back exit. isReLogin stops
	 * onDestroy from ending the process after an unbind.
	 */
	private boolean isBox = true, isLogout = false,isReLogin = false;
	private Adapter_PathItems mPathsAdapter;
	private Handler aPlayerHandler, tvBusHandler;
	/**
	 * Filled from TVCore onInfo callbacks in parseCallbackInfo: mBuffer is the reported buffer
	 * percentage and mTmPlayerConn is the hls_last_conn value. checkPlayer reads both.
	 */
	private int mBuffer0Count;
	private int mBuffer;
	private int mTmPlayerConn;
	/**
	 * These values overlap the MSG_CHANNEL_* and MSG_EPG_* codes. The groups stay apart because
	 * each is sent to a different Handler: forceTVHandler, aPlayerHandler, resourceHandler or
	 * epgHandler.
	 */
	private final int MSG_FORCETV_PLAY = 10001;
	private final int MSG_FORCETV_STOP = 10002;
	private final int MSG_FORCETV_INFO = 10003;
	private final int MSG_FORCETV_SHOWINFO = 10004;
	private final int MSG_EXIT_MSG_TEXT = 10005;
	private MyDialogDismissListener onDismissListener;
	private String playbackUrl;
	/**
	 * A single thread, so unbind requests started by repeated UnBindEvents run one after another.
	 */
	private ExecutorService mCachedThreadPool = Executors.newSingleThreadExecutor();
	private MsgBroadcastReceiver mMsgReceiver;

	/**
	 * The order of these steps matters. The HandlerThread has to run before anything posts to
	 * forceTVHandler, initwidget has to find the views before changeVideoView and initData touch
	 * them, and initHandler has to create aPlayerHandler before initData posts INITDATA_COMPLETE
	 * to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mTVCore = MyApplication.getInstance().getTVCore();
		forceTV = new ForceTV();
		// The ForceTV calls run on this background looper instead of the UI thread. ForceTVHandler
		// is bound to it.
		handlerThread = new HandlerThread("ForceTV_Handler");
		handlerThread.start();
		forceTVHandler = new ForceTVHandler(handlerThread.getLooper());

		stopSysMusic();
		setContentView(R.layout.myplayer_phone);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		fetchSharedData();
		initwidget();
		changeVideoView();
		initHandler();

		updateStatusView("initing....");

		initData();
		Chan_delay_Timer();
		registerMyReceiver();

		registerHomeKeyReceiver(this);

	}

	/**
	 * 根据解码方式显示相应的播放视图
	 */
	private void changeVideoView() {

		// 该播放器类型固定使用IJK播放器
		if (DeviceUtil.playerType == CommonConstant.PlayerType.IJK_PLAYER)
			decodPos = 1;

		// decodPos 0 puts MyVideoView on top of the window's surface stack and hides the IJK view.
		// Any other value shows UpVideoView. changeDecode calls this again when the decoder
		// setting changes.
		if (decodPos == 0) {

			mVideoView.setZOrderOnTop(true);
			mVideoView.setZOrderMediaOverlay(true);
			mVideoView.setVisibility(View.VISIBLE);
			upVideoView.setVisibility(View.GONE);
		} else {
			mVideoView.setVisibility(View.GONE);
			upVideoView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Switches to another source of the same channel. Unlike StartPlay it keeps pathPos, which the
	 * caller has already moved. The paths list is refreshed before the empty-path check so its
	 * highlight follows pathPos even when the path is unusable. indexOf(...) == 0 is a prefix
	 * test: "tvbus..." goes to TVCore, "force..." or "p2p..." goes to ForceTV, and anything else
	 * is posted as HTTP_SUCCESS for direct playback.
	 */
	private void doChangePath(String path) {

		stoPlayback();

		showLoadAnim(true);
		refreshUrlsLv();
		if (TextUtils.isEmpty(path)) {// 非法串拦截
			return;
		}

		// Each branch stops the engines it will not use, so at most one of ForceTV and TVCore
		// stays active for the new path.
		if (path.indexOf("force") == 0 || path.indexOf("p2p") == 0) {
			// 停止播放并播放当前频道
			mTVCore.stop();
			forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY); // 直接请求播放地址
		} else if (path.indexOf("tvbus") == 0) { // tvbus
			forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
			startChannel(path, null);
		} else {
			mTVCore.stop();
			forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
			playbackUrl = path;
			Message msg = new Message();
			msg.what = HTTP_SUCCESS;
			msg.obj = path;
			aPlayerHandler.sendMessage(msg);
		}
		initChannelTraffic();
	}

	/**
	 * Parses a TVCore callback payload and returns false when it is not a JSON object, or when
	 * onPrepared carries no "hls" URL. Any payload that parses counts as a sign of life: it
	 * cancels the pending 0KB alarm and clears the rate text before the event-specific handling
	 * runs.
	 */
	private boolean parseCallbackInfo(String event, String result) {

		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json == null)
			return false;

		stop0KBTimer();
		if (mTextBufferPrompt != null)
			mTextBufferPrompt.setText("");
		String status = null;
		// onInited: an auth value of -203 or -204 posts toast code 13 or 14 to tvBusHandler, and a
		// tvcore value other than 0 (missing counts as 1) posts code 12 and reports an init error.
		if (event.equals("onInited")) {
			int auth2_num;
			auth2_num = json.optInt("auth");
			if (auth2_num == -203) {
				tvBusHandler.sendEmptyMessage(13);
			} else if (auth2_num == -204) {
				tvBusHandler.sendEmptyMessage(14);
			}

			if (json.optInt("tvcore", 1) == 0) {
				status = "Ready to go!";
			} else {
				tvBusHandler.sendEmptyMessage(12);
				status = "Init error!";
			}

		}

		if (event.equals("onPrepared")) {
			// Without an hls URL the caller skips startPlayback, so an onPrepared event with no
			// URL leaves the old playbackUrl untouched.
			if (json.optString("hls", null) == null)
				return false;

			playbackUrl = json.optString("hls", null);
		}

		// Shows the buffer percentage and a rate. download_rate * 8 / 1000 and then sp / 8 amount
		// to download_rate / 1000 in integer steps: a download_rate of 2,000,000 gives sp = 16000
		// and a displayed 2000.
		if (event.equals("onInfo")) {
			mTmPlayerConn = json.optInt("hls_last_conn", 0);
			mBuffer = json.optInt("buffer", 0);
			int download_rate = json.optInt("download_rate", 0);
			int sp = download_rate * 8 / 1000;
			status = mBuffer + "%" + "\n" + sp / 8;
		}

		// Any negative errno is shown. Every negative errno except -210 and -208 makes
		// resourceHandler try the next source, and -104 additionally schedules a full channel
		// restart 4 seconds later.
		if (event.equals("onStop")) {
			if (json.optInt("errno", 1) < 0) {
				status = "stop: " + json.optInt("errno", 1) + "\n" + "0";
				updateStatusView(status);
				if ((json.optInt("errno", 1) != -210) && (json.optInt("errno", 1) != -208)) {
					resourceHandler.sendEmptyMessage(MSG_CHANNEL_ERROR);
				}

				if (json.optInt("errno", 1) == -104)
					aPlayerHandler.sendEmptyMessageDelayed(MSG_RESTART_CHANNEL, 4000);
			}
		}

		if (status != null)
			updateStatusView(status);

		return true;

	}

	/**
	 * Posted to the UI thread because TVCore callbacks may arrive elsewhere. The text is shown
	 * only while the loading overlay is visible, and is cleared otherwise.
	 */
	private void updateStatusView(final String status) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mTextBufferPrompt != null && ((vodLoadAnimView.getVisibility() == View.VISIBLE)))
					mTextBufferPrompt.setText(status + getString(R.string.kbs));
				else
					mTextBufferPrompt.setText("");
			}
		});
	}

	/**
	 * Runs on the UI thread. It arms the checkPlayer deadline 10 seconds ahead, installs fresh
	 * listeners on whichever view decodPos selects, and starts playbackUrl. When playbackUrl is
	 * empty nothing starts, and the deadline lets checkPlayer try again later.
	 */
	private void startPlayback() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				logger.i("decodPos =" + decodPos);
				mMPCheckTime = System.nanoTime() + MP_START_CHECK_INTERVAL;

				// 硬解码
				if (decodPos == 0) {

					mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							mediaPlayer.start();
							showLoadAnim(false);
						}
					});

					mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int arg1, int arg2) {
							// Resetting the player and moving the deadline to now makes the next
							// TVCore onInfo, through checkPlayer, start playback again. Returning
							// true marks the error as handled, so MediaPlayer does not go on to
							// call OnCompletionListener.
							mp.reset();
							mMPCheckTime = System.nanoTime();
							return true;
						}
					});

					// VideoView.setOnInfoListener exists only from API level 17. On older devices
					// the buffering overlay is not driven by info events.
					if (Build.VERSION.SDK_INT >= 17) {
						mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

							@Override
							public boolean onInfo(MediaPlayer mp, int what, int extra) {

								logger.i("mediaPlayer onInfo =" + what);
								switch (what) {
								case MediaPlayer.MEDIA_INFO_BUFFERING_START:
									showLoadAnim(true);
									break;

								case MediaPlayer.MEDIA_INFO_BUFFERING_END:
									showLoadAnim(false);
									break;
								// The first rendered frame also moves the deadline to now.
								// checkPlayer only restarts when the player reports that it is not
								// playing, so a healthy stream is left alone.
								case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
									mMPCheckTime = System.nanoTime();
									break;
								}
								return false;
							}
						});
					}

					// 播放完毕
					mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

							// A live stream that completes is treated as stalled: the deadline is
							// moved to now so checkPlayer restarts it.
							mMPCheckTime = System.nanoTime();

						}
					});

					// Exceptions from setVideoPath or start are printed and swallowed. The overlay
					// then stays up until another event restarts playback.
					try {
						if (!TextUtils.isEmpty(playbackUrl)) {
							mVideoView.setVideoPath(playbackUrl);
							mVideoView.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// IJK播放器

				else if (decodPos == 1) {

					// Same listener scheme as the MediaPlayer branch above, applied to the
					// IJK-based UpVideoView. Its info codes are compared against the framework
					// MediaPlayer constants.
					upVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(IMediaPlayer iMediaPlayer) {
							iMediaPlayer.start();
							showLoadAnim(false);
						}

					});

					upVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
							iMediaPlayer.reset();
							mMPCheckTime = System.nanoTime();
							return false;
						}
					});

					upVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
							logger.i("ijk onInfo =" + what);

							switch (what) {
							case MediaPlayer.MEDIA_INFO_BUFFERING_START:
								showLoadAnim(true);
								break;
							case MediaPlayer.MEDIA_INFO_BUFFERING_END:
								showLoadAnim(false);
								break;
							case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
								mMPCheckTime = System.nanoTime();

								break;
							}
							return false;

						}

					});

					upVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(IMediaPlayer iMediaPlayer) {
							mMPCheckTime = System.nanoTime();

						}
					});
					try {
						if (!TextUtils.isEmpty(playbackUrl)) {
							upVideoView.setVideoPath(playbackUrl);
							upVideoView.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	/**
	 * The stop is posted to the UI thread, so it runs after the caller returns. A startPlayback
	 * posted later by the same caller still runs after it, because both go through runOnUiThread.
	 */
	private void stoPlayback() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (decodPos == 0)
					mVideoView.stopPlayback();

				else if (decodPos == 1)
					upVideoView.stopPlayback();

			}
		});
	}

	/**
	 * Called on every TVCore onInfo. When the last-connection count exceeds 20 and the buffer
	 * exceeds 50%, playback is stopped. Once the deadline has passed and the active view is not
	 * playing, playback starts again. Example: startPlayback at t sets the deadline to t+10 s, and
	 * an onInfo at t+11 s with the player idle calls startPlayback again, which pushes the
	 * deadline to t+21 s.
	 */
	private void checkPlayer() {
		this.runOnUiThread(() -> {
			if ((mTmPlayerConn > 20) && (mBuffer > 50))
				stoPlayback();
			if (System.nanoTime() > mMPCheckTime) {

				if ((decodPos == 1) && (!upVideoView.isPlaying())) {
					startPlayback();
				} else if ((decodPos == 0) && (!mVideoView.isPlaying())) {
					startPlayback();
				}
			}
		});
	}

	/**
	 * Counts consecutive zero-buffer readings and resets on any non-zero one. At 15 in a row it
	 * resets the count and schedules MSG_RESTART_CHANNEL 4 seconds later.
	 */
	private void check0BufferPlayer() {
		if (mBuffer == 0)
			mBuffer0Count++;
		else
			mBuffer0Count = 0;
		if (mBuffer0Count >= 15) {
			mBuffer0Count = 0;
			aPlayerHandler.sendEmptyMessageDelayed(MSG_RESTART_CHANNEL, 4000);
		}
	}

	/**
	 * Setting the deadline to Long.MAX_VALUE stops checkPlayer from restarting the old stream
	 * while TVCore prepares. The onPrepared callback calls startPlayback, which sets a real
	 * deadline again. TVCore is started only when name is null.
	 */
	private void startChannel(String url, String name) {
		mMPCheckTime = Long.MAX_VALUE;
		mBuffer = 0;
		mTmPlayerConn = 0;

		if (name == null)
			mTVCore.start(url);
	}

	/**
	 * 注册更新消息广播
	 */
	private void registerMyReceiver() {

		// MsgBroadcastReceiver gets this activity and listens for the "etv.live.update" action.
		// onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("etv.live.update");
		mMsgReceiver = new MsgBroadcastReceiver(this);
		// 注册
		registerReceiver(mMsgReceiver, intentFilter);
	}

	private Map<Integer, LiveChannelInfo> btLeft_Map;

	/**
	 * Creates the map on first use and stores null under keys 1 to countSize, which overwrites any
	 * entries already held for those keys. A countSize of zero or less leaves the map unchanged.
	 */
	private void initMap(int countSize) {

		if (countSize <= 0)
			return;
		if (btLeft_Map == null) {
			btLeft_Map = new HashMap<Integer, LiveChannelInfo>();
		}

		for (int n = 1; n <= countSize; n++) {
			btLeft_Map.put(n, null);
		}
	}

	/**
	 * The timer thread ticks once a second, 1 second after creation. While changstatus is set it
	 * counts changtime down, and at zero it clears the flag and posts to mDelayhandler, which
	 * calls SwitchstartPlay on the main thread. With defaulttime 1 the channel starts on the first
	 * tick after the last key press, so pressing UP several times inside a second plays only the
	 * final channel.
	 */
	private void Chan_delay_Timer() {
		mTimerDelay = new Timer();
		mTimerTaskDelay = new TimerTask() {
			@Override
			public void run() {
				if (changstatus) {
					changtime--;
					if (changtime <= 0) {
						mDelayhandler.sendEmptyMessage(0);
						changstatus = false;
					}
				}
			}
		};
		mTimerDelay.schedule(mTimerTaskDelay, 1000, 1000);
	}

	/**
	 * Points pathslist at now_video's source list and tells the paths adapter which row is
	 * current. now_video must be non-null here.
	 */
	private void refreshUrlsLv() {
		pathslist = now_video.getUrl();
		mPathsAdapter.doNotifyDataSetChanged(pathslist, pathPos);
	}

	/**
	 * Starts the current channel from its first source. If now_video is null it falls back to the
	 * first channel of MyApplication.ALL_CLASSIFY_ID. It then routes the path by prefix in the
	 * same way as doChangePath. It is called once the lists are built and again from onRestart.
	 */
	private void StartPlay() {
		mBuffer = 0;
		pathPos = 0;
		stoPlayback();
		showLoadAnim(true);
		showVideoState(true);

		// This fallback throws if that category is missing or empty. The second null check only
		// covers a null element in the list.
		if (now_video == null)
			now_video = AllTvListProMap.get(MyApplication.ALL_CLASSIFY_ID).get(0);

		if (now_video == null) {
			return;
		}
		refreshUrlsLv();
		List<ChannelUrlItem> Urls = now_video.getUrl();
		if (Urls != null && Urls.size() > 0) {
			String path = Urls.get(pathPos).getPath();

			logger.i("test" + path + "--");
			if (TextUtils.isEmpty(path)) { // 非法串拦截
				return;
			}

			if (path.indexOf("force") == 0 || path.indexOf("p2p") == 0) {
				// 停止播放并播放当前频道
				mTVCore.stop();
				forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY); // 直接请求播放地址
			} else if (path.indexOf("tvbus") == 0) { // tvbus
				forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
				startChannel(path, null);
			} else {
				mTVCore.stop();
				forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
				playbackUrl = path;
				Message msg = new Message();
				msg.what = HTTP_SUCCESS;
				msg.obj = path;
				aPlayerHandler.sendMessage(msg);
			}
			initChannelTraffic();
		}

	}

	/**
	 * Used after a channel change. It fetches the new channel's EPG first and then starts from
	 * source 0 like StartPlay. refreshUrlsLv runs before the null fallback here, so now_video must
	 * already be set.
	 */
	private void SwitchstartPlay() {
		getEpgIfNoneCacheRequest();
		mBuffer = 0;
		pathPos = 0;
		stoPlayback();
		showLoadAnim(true);
		refreshUrlsLv();
		showVideoState(true);
		if (now_video == null)
			now_video = AllTvListProMap.get(MyApplication.ALL_CLASSIFY_ID).get(0);
		if (now_video == null) {
			return;
		}
		List<ChannelUrlItem> Urls = now_video.getUrl();
		if (Urls != null && Urls.size() > 0) {
			String path = Urls.get(pathPos).getPath();

			logger.i("test" + path + "--");
			if (TextUtils.isEmpty(path)) { // 非法串拦截
				return;
			}

			if (path.indexOf("force") == 0 || path.indexOf("p2p") == 0) {
				// 停止播放并播放当前频道
				mTVCore.stop();
				forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY); // 直接请求播放地址
			} else if (path.indexOf("tvbus") == 0) { // tvbus
				forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
				startChannel(path, null);
			} else {
				mTVCore.stop();
				forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
				playbackUrl = path;
				Message msg = new Message();
				msg.what = HTTP_SUCCESS;
				msg.obj = path;
				aPlayerHandler.sendMessage(msg);
			}
			initChannelTraffic();
		}

	}

	/**
	 * Prepares a channel change without starting playback: it re-enables automatic source
	 * switching and shows the channel bar. Callers follow it with SwitchstartPlay, or, for key
	 * zapping, let the delay timer call it.
	 */
	private void SwitchPlay() {
		isAutoChangeResource = true;// 切换自动切换源标志
		if (now_video == null)
			now_video = AllTvListProMap.get(MyApplication.ALL_CLASSIFY_ID).get(0);

		if (now_video == null) {
			return;
		}

		showVideoState(true);
	}

	/**
	 * Missing or empty preferences give defaults. A missing category gives index 0, which
	 * initDataToMap turns into 2. A value that fails to parse is caught, and the fields after it
	 * keep their initial values.
	 */
	private void fetchSharedData() {
		try {
			SharedPreferencesUtils spUtil = new SharedPreferencesUtils(mContext);
			String pos = spUtil.getStringData(SAVE_CHANNEL_DECODEPOS);
			if (pos != null && !pos.equals("")) {
				decodPos = Integer.parseInt(pos);
			} else {
				decodPos = 0;
			}

			String classifyId = spUtil.getStringData(SAVE_CHANNEL_CLASSIFYID);
			if (classifyId != null && !classifyId.equals("")) {
				historyClassifyIndex = Integer.parseInt(classifyId);
				currentClassifyPos = historyClassifyIndex;
			} else {
				historyClassifyIndex = 0;
			}

			String order = spUtil.getStringData(SAVE_CHANNEL_INDEX);
			if (order != null && !order.equals("")) {
				historyChannelIndex = Integer.parseInt(order);
				currentChannelPos = historyChannelIndex;
			} else {
				historyChannelIndex = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.i("fetchSharedData....exec.");
		}

	}

	/**
	 * 显示缓冲加载动画
	 */
	private void showLoadAnim(boolean show) {
		// Must run on the UI thread. The player listeners that call it are invoked by the video
		// views. The overlay's visibility also gates the status text and the ForceTV info polling.
		if (show) {
			if (vodLoadAnimView.getVisibility() == View.GONE) {
				vodLoadAnimView.setVisibility(View.VISIBLE);
			}
		} else {
			if (vodLoadAnimView.getVisibility() == View.VISIBLE) {
				vodLoadAnimView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 停止系统的音乐播放器
	 */
	private void stopSysMusic() {
		// Asks a music player that listens for this action to stop, so its audio does not play
		// over the stream.
		try {
			Intent i = new Intent();
			i.setAction(SYS_MUSIC_COMMAND);
			i.putExtra(S_COMMAND, S_STOP);
			sendBroadcast(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both handlers use the no-argument Handler constructor, so they are bound to the looper of
	 * the thread that runs initHandler, which is the main thread from onCreate.
	 */
	private void initHandler() {

		// Turns the codes from parseCallbackInfo into toasts. Code 16 logs out through the API and
		// sends MainActivity the error codes "210" and "208" before finishing.
		tvBusHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case 11:
					Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_11, Toast.LENGTH_SHORT).show();
					break;
				case 12:
					Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_12, Toast.LENGTH_SHORT).show();
					break;
				case 13:
					Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_13, Toast.LENGTH_LONG).show();
					break;
				case 14:
					Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_14, Toast.LENGTH_LONG).show();
					break;
				case 15:
					Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_15, Toast.LENGTH_SHORT).show();
					break;
				case 16:
					MyApplication.getInstance().getApi().logout();
					Intent intent = new Intent(MyPhonePlayerActivity.this, MainActivity.class);
					intent.putExtra("errorCode", "210");
					intent.putExtra("errorCode2", "208");
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

		// Main-thread dispatcher for playback and UI timers. Messages that arrive after isFinish
		// is set are dropped, which stops delayed restarts from starting playback during shutdown.
		aPlayerHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (isFinish)
					return;
				switch (msg.what) {
				// The adapters need now_video and the channel map, so this runs only after
				// initData has filled them. The 300 ms delay lets onCreate finish first.
				case INITDATA_COMPLETE:
					initAdapter();
					initEvent();
					StartPlay();
					break;
				case FORCE_UDP_FIRSTPLAY:
				case FORCE_UDP_SWITCHPLAY:
					startPlayback();
					break;
				case HTTP_SUCCESS:
					startPlayback();
					break;
				// Replays the current source. An http path is played directly, and any other path
				// is handed to ForceTV.
				case SWITCH_CHAN_CHANNEL: // 切换频道
					List<ChannelUrlItem> Urls = now_video.getUrl();
					if (Urls == null || Urls.size() <= 0)
						return;

					String path = Urls.get(pathPos).getPath();
					if (path.indexOf("http") == 0) {
						playbackUrl = path;
						Message msg2 = new Message();
						msg2.what = HTTP_SUCCESS;
						msg2.obj = path;
						aPlayerHandler.sendMessage(msg2);
					} else
						// p2p
						forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
					break;
				case SHOW_LISTVIEW:
					showListView(false);
					break;
				case 22:
					mLeftMenuListView.setSelection(0);
					break;
				// The typed digits are read and cleared at once. A miss shows the no-channel text,
				// which setNoChanneClock clears 2 seconds later. A hit switches at once, without
				// the zapping delay.
				case NUMBER_TO_SWITCH:
					try {
						String seq = mNumberText.getText().toString();
						mNumberText.setText("");
						LiveChannelInfo go_videoItem = findVideoByOrder(seq);
						if (go_videoItem == null) {
							logger.i("no this video");
							mNoChannelText.setText(com.solvetia.aitv.lib.R.string.no_channel);
							setNoChanneClock();
						} else {
							now_video = go_videoItem;
							SwitchPlay();
							SwitchstartPlay();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case NUMBER_TO_SWITCH_NOCHANNEL:
					mNoChannelText.setText("");
					break;
				case HIDE_CHANNEL_STATE:
					showVideoState(false);
					break;

				case MSG_RESTART_CHANNEL:
					mTVCore.stop();
					SwitchPlay();
					SwitchstartPlay();
					break;
				case MSG_FORCETV_SHOWINFO:
					forceTvShowInfo((ForceTVChannelInfo) msg.obj);
					break;

				// Ends the 3-second window for the second back press. The case falls through into
				// default, which only breaks.
				case MSG_EXIT_MSG_TEXT:
					isLogout = false;

				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
	}

	/**
	 * A touch on either video view sets isBox to false, so the list opens with the touch controls,
	 * and toggles the list. Returning false leaves the touch to the view as well.
	 */
	private void initEvent() {

		mLeftMenuListView.setOnItemClickListener(mLeftMenuClickListener);
		mLeftMenuListView.setOnItemSelectedListener(mLeftMenuSelectedListener);
		mRightProgramListView.setOnItemClickListener(mRightProgramClickListener);
		mRightProgramListView.setOnItemSelectedListener(mRightProgramSelectedListener);
		mRightProgramListView.setOnFocusChangeListener(mRightProgramFocusChangeListener);
		mRightProgramListView.setOnItemLongClickListener(mRightProgramLongClickListener);
		mRightEpgInfo.setOnItemClickListener(mEpgInfoClickListener);
		mRightEpgInfo.setOnFocusChangeListener(mRightEpgInfoChangeListenerListener);
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isBox = false;
				if (mListLinearLayout.getVisibility() == View.GONE) {
					showVideoState(false);
					programLocation();
					showListView(true);
				} else if (mListLinearLayout.getVisibility() == View.VISIBLE) {
					showListView(false);
				}

				return false;
			}
		};
		upVideoView.setOnTouchListener(touchListener);
		mVideoView.setOnTouchListener(touchListener);
	}

	/**
	 * Fills the channel list for the category at row pos, where -1 means the playing category. It
	 * is called both on click and on selection, so moving through categories with the D-pad
	 * refills the list as well.
	 */
	private void changeChannelList(int pos) {

		if (pos == -1) {
			pos = currentClassifyPos;
		}
		mLeftMenuAdapter.setmSelected(pos);
		LiveCateInfo item = classifyList.get(pos);

		showListView(true);
		try {
			mTitle = item.getClassify();
			setTitleTxt(mTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rightProList.clear();
		// A category whose pwd is non-empty and not "0" shows an empty list and asks for the
		// password. When the dialog closes with a correct password, the dismiss listener clears
		// isNeedPwd and calls this method again.
		if (isNeedPwd && (!TextUtils.isEmpty(item.getPwd())) && !"0".equals(item.getPwd())) {
			mRightProgramAdapter.notifyDataSetChanged();
			channelPwdDialog = new ChannelPwdDialog(mContext, DIALOG_PASSWD_CHANNEL_REQID);
			channelPwdDialog.setOnDismissListener(onDismissListener);
			channelPwdDialog.showDialog(item);
		} else {
			rightProList.addAll(AllTvListProMap.get(item.getCateid()));

			mRightProgramAdapter.notifyDataSetChanged(now_video.getSeq());
			// In the playing category the playing channel's row is selected. Any other category
			// starts at its top row.
			if (item.getCateid() != classifyList.get(currentClassifyPos).getCateid()) {
				mRightProgramListView.setSelection(0);

			} else
				mRightProgramListView.setSelection(currentChannelPos);
		}
	}

	private AdapterView.OnItemClickListener mLeftMenuClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

			changeChannelList(pos);
		}
	};

	private AdapterView.OnItemSelectedListener mLeftMenuSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			changeChannelList(pos);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			logger.i("onNothingSelected");
		}
	};

	private View.OnFocusChangeListener mRightProgramFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {

				setTitleTxt(mTitle);
			}
		}
	};
	/**
	 * Long press toggles the favourite state of the pressed channel and returns focus to the
	 * categories. The return value, which follows canCommitAdvice, tells the ListView whether the
	 * long click was consumed.
	 */
	private AdapterView.OnItemLongClickListener mRightProgramLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			mLeftMenuListView.requestFocus();
			mLeftMenuListView.setSelection(currentClassifyPos);
			epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
			if (rightProList != null && !rightProList.isEmpty() && position >= 0 && position < rightProList.size()) {
				controlFavoriteChannel(rightProList.get(position));
			}
			return canCommitAdvice;
		}
	};
	/**
	 * Favourites are matched by display name against FavoriteChannelUtils.favoriteSet: a name
	 * already present is removed, otherwise the channel is added. Channels whose classify id is 21
	 * or 1 are ignored.
	 */
	private void controlFavoriteChannel(LiveChannelInfo curITem) {
		// 分类21和1中的频道不做收藏处理
		if (curITem.getClassifyId() == 21 || curITem.getClassifyId() == 1) {
			return;
		}
		boolean isContain = false;
		for (String favorChannel : FavoriteChannelUtils.favoriteSet) {
			if (favorChannel.equals(curITem.getDname())) {
				isContain = true;
				break;
			}
		}
		logger.i("isContain FavoriteChannel=" + isContain);
		if (isContain) {
			FavoriteChannelUtils.deleteFavoriteChannel(curITem);
		} else {
			FavoriteChannelUtils.addFavoriteChannel(curITem);
		}
		mRightProgramAdapter.notifyDataSetChanged();
	}

	/**
	 * Tapping the channel already playing only shows its channel bar. Any other channel becomes
	 * now_video and starts at once from source 0.
	 */
	private AdapterView.OnItemClickListener mRightProgramClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showListView(false);
			if (now_video == null || rightProList == null) {
				return;
			}

			currentChannelPos = position;
			currentClassifyPos = mLeftMenuAdapter.getmSelected();
			logger.i("now_video.getId() = " + now_video.getId());
			logger.i("rightProList.get(pos).getId() = " + rightProList.get(position).getId());
			if (now_video.getId().equals(rightProList.get(position).getId())) {
				showVideoState(true);
			} else {
				now_video = rightProList.get(position);
				SwitchPlay();
				SwitchstartPlay();
			}
		}
	};

	/**
	 * Records the highlighted row so getEpgIfNoneCacheRequest loads the EPG of the channel under
	 * the cursor. showListView(true) also restarts the 60-second auto-hide.
	 */
	private AdapterView.OnItemSelectedListener mRightProgramSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (mLeftMenuListView.getVisibility() == View.GONE) {
				mRightProgramListView.setFocusable(true);
				mRightProgramListView.setFocusableInTouchMode(true);
				mRightProgramListView.requestFocus();
			}
			selectCurrentChannelPos = pos;
			showListView(true);
			setTitleTxt(mTitle);
			epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Every message first shows the EPG panel and closes the programme popup. The hidden and
	 * default cases then hide the panel again.
	 */
	private Handler epgHandler = new Handler() {
		public void handleMessage(Message msg) {
			// mTvEpg1 is shown while loading and mTvEpg2 when loading has failed. MSG_EPG_SHOW
			// hides both and shows the list scrolled to epgCurrentPos.
			mEpgRela.setVisibility(View.VISIBLE);
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			switch (msg.what) {
			case MSG_EPG_HIDDEN:
				mEpgRela.setVisibility(View.GONE);
				mRightEpgInfo.setVisibility(View.GONE);
				break;
			case MSG_EPG_LOADING:
				mTvEpg1.setVisibility(View.VISIBLE);
				mTvEpg2.setVisibility(View.GONE);
				mRightEpgInfo.setVisibility(View.GONE);
				break;
			case MSG_EPG_LOADING_FAILED:
				mTvEpg1.setVisibility(View.GONE);
				mTvEpg2.setVisibility(View.VISIBLE);
				mRightEpgInfo.setVisibility(View.GONE);
				break;
			case MSG_EPG_SHOW:
				mRightEpgAdapter.notifyDataSetChanged(epgList);
				mTvEpg1.setVisibility(View.GONE);
				mTvEpg2.setVisibility(View.GONE);
				mRightEpgInfo.setVisibility(View.VISIBLE);
				mRightEpgInfo.setSelection(epgCurrentPos);
				mRightEpgAdapter.notifyDataSetChanged(epgList, epgCurrentPos);
				break;
			default:
				mEpgRela.setVisibility(View.GONE);
				mRightEpgInfo.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * The first channel list is MyApplication.ALL_CLASSIFY_ID's channels, and the title is taken
	 * from classifyList row 0. The program adapter is given now_video's seq, so now_video must
	 * already be set.
	 */
	private void initAdapter() {

		rightProList.addAll(AllTvListProMap.get(MyApplication.ALL_CLASSIFY_ID));

		mLeftMenuAdapter = new LeftMenuAdapter(MyPhonePlayerActivity.this, classifyList);
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);

		mRightProgramAdapter = new RightProgramAdapter_Phone(MyPhonePlayerActivity.this, rightProList, now_video.getSeq());
		mRightProgramListView.setAdapter(mRightProgramAdapter);

		try {
			if (classifyList != null) {
				mTitle = classifyList.get(0).getClassify();
			}
			setTitleTxt(mTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mRightEpgAdapter = new RightEpgAdapter(MyPhonePlayerActivity.this ,epgList);
		mRightEpgInfo.setAdapter(mRightEpgAdapter);
	}

	private void setTitleTxt(String title) {
		if (mtvTitle != null)
			mtvTitle.setText(title);
	}

	/**
	 * Copies the lists shared by MyApplication. When either list is missing or empty it returns
	 * before posting INITDATA_COMPLETE, so no adapters are built and nothing plays.
	 */
	private void initData() {

		isLogout = false;
		isReLogin = false;
		onDismissListener = new MyDialogDismissListener();
		try {
			classifyList = MyApplication.classifyList;
			liveProList = MyApplication.tvListProMap.get(MyApplication.ALL_CLASSIFY_ID);
			mac = MACUtils.getMac();
			appname = getResources().getString(com.iplay.iptv.R.string.app_name);
			version = DeviceUtil.getVersionCode();
			adviceUrl = eldenex.liveplus.activity.Configs.APPURL.APP_Advice;

			if (classifyList == null || classifyList.size() <= 0 || liveProList == null || liveProList.size() <= 0) {
				return;
			}

			initDataToMap(); // 初始化频道列表
			aPlayerHandler.sendEmptyMessageDelayed(INITDATA_COMPLETE, 300); // 初始化adapter和界面
			initPhoneHelp();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Touch controls: the menu bar opens the source chooser and the settings bar opens the decoder
	 * dialog, both after hiding the list and the channel bar. The right arrow collapses the
	 * categories and loads the EPG, and the left arrow brings the categories back and hides the
	 * EPG.
	 */
	private void initPhoneHelp() {
		mLayMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showListView(false);
				showVideoState(false);
				showResourceSelectDialog();
			}
		});
		rlRightarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLeftMenuListView.setVisibility(View.GONE);
				rlLeftarrow.setVisibility(View.VISIBLE);
				rlRightarrow.setVisibility(View.GONE);
				getEpgIfNoneCacheRequest();
			}
		});
		rlLeftarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLeftMenuListView.setVisibility(View.VISIBLE);
				rlLeftarrow.setVisibility(View.GONE);
				rlRightarrow.setVisibility(View.VISIBLE);
				epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
			}
		});

		linearSetting.setOnClickListener( (view) -> {
			showListView(false);
			showVideoState(false);
			showDecodeDialog();
		});


	}

	/**
	 * Checks the restored position against the loaded data. A category index at or beyond the
	 * map's size, -1 or 0 becomes 2. Example: saved "7" with five categories gives 2. A channel
	 * index at or beyond that category's size becomes 0.
	 */
	private void initDataToMap() {
		AllTvListProMap = MyApplication.tvListProMap;

		if (historyClassifyIndex >= AllTvListProMap.size() || historyClassifyIndex == -1) {
			historyClassifyIndex = 2;
			currentClassifyPos = 2;
		}
		if (historyClassifyIndex == 0) {
			historyClassifyIndex = 2;
			currentClassifyPos = 2;
		}

		if (historyChannelIndex >= AllTvListProMap.get(classifyList.get(historyClassifyIndex).getCateid()).size()) {
			historyChannelIndex = 0;
			currentChannelPos = 0;
		}
		now_video = AllTvListProMap.get(classifyList.get(historyClassifyIndex).getCateid()).get(historyChannelIndex);
		if (now_video == null) {
			now_video = AllTvListProMap.get(50).get(0);
			currentClassifyPos = 2;
			currentChannelPos = 0;
		}
	}

	private void initwidget() {
		upVideoView = (UpVideoView) findViewById(R.id.uvv_vido);

		mVideoView = (MyVideoView) findViewById(R.id.video_view);
		mEpgRela = (RelativeLayout) findViewById(R.id.epgRela);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		mLayMenu = (LinearLayout) findViewById(R.id.linear_menu);
		linearSetting=(LinearLayout)findViewById(R.id.linear_setting);
		rlRightarrow = (RelativeLayout) findViewById(R.id.rl_rightarrow);
		rlLeftarrow = (RelativeLayout) findViewById(R.id.rl_leftarrow);
		mEpgMenuTitle = (TextView) findViewById(R.id.txt_epgmenutitle);
		vodLoadAnimView = (RelativeLayout) findViewById(R.id.vod_load_anim);
		mNumberText = (TextView) findViewById(R.id.number_swich);
		mNoChannelText = (TextView) findViewById(R.id.no_channel);

		mChannelStateLinear = (LinearLayout) findViewById(R.id.channel_state);
		mChannelOrder = (TextView) findViewById(R.id.channel_order);
		mChannelName = (TextView) findViewById(R.id.channel_name);
		mEpgdTime = (TextView) findViewById(R.id.epg_dtime);
		mEpgfTime = (TextView) findViewById(R.id.epg_ftime);
		mEpgeTime = (TextView) findViewById(R.id.epg_etime);
		mEpgdTitle = (TextView) findViewById(R.id.epg_dtitle);
		mEpgnTitle = (TextView) findViewById(R.id.epg_ntitle);
		bar = (ProgressBar) findViewById(R.id.progress);
		relaMain = (RelativeLayout) findViewById(R.id.relative_main);

		mLeftMenuListView = (ListView) findViewById(R.id.lv_leftmenu);
		mRightProgramListView = (ListView) findViewById(R.id.lv_rightprogram);
		mRightEpgInfo = (ListView) findViewById(R.id.lv_epgmenu);
		mTvEpg1 = (TextView) findViewById(R.id.txt_epg1);
		mTvEpg2 = (TextView) findViewById(R.id.txt_epg2);
		mListLinearLayout = (RelativeLayout) findViewById(R.id.linear_list);
		mTextBufferPrompt = (TextView) findViewById(R.id.buffer_prompt);
		mtvTitle = (TextView) findViewById(R.id.tv_title);
		initPopView();

		mLoadingAnim = (ImageView) findViewById(R.id.loading_iv);
		mLoadingAnim.setVisibility(View.GONE);

		mPathsAdapter = new Adapter_PathItems(mContext, pathslist);

	}

	/**
	 * Coming back to the activity restarts the current channel from its first source.
	 */
	protected void onRestart() {
		super.onRestart();
		StartPlay();
	}

	@Override
	protected void onResume() {
		// Re-enables the handlers that drop messages while isFinish is set.
		isFinish = false;
		super.onResume();
	}

	/**
	 * isFinish is set first so that handler messages still queued, such as delayed restarts, are
	 * dropped. Unless the unbind flow set isReLogin (that flow has already launched MainActivity),
	 * it posts FinishEvent and ends the whole process before super.onDestroy runs.
	 */
	@Override
	protected void onDestroy() {
		isFinish = true;

		unregisterReceiver(mMsgReceiver);
		unregisterReceiver(mHomeKeyReceiver);
		exit();

		EventBus.getDefault().unregister(this);

		// 如果不是在重新授权中，发送关闭事件并退出进程
		if (!isReLogin) {
			EventBus.getDefault().post(new FinishEvent());

			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		super.onDestroy();

	}

	@Override
	protected void onStop() {
		super.onStop();
		logger.i("onStop..onStop");
		showListView(false);
	}

	/**
	 * Saves the position, then stops both video views, TVCore and ForceTV. ForceTVHandler still
	 * carries out MSG_FORCETV_STOP after isFinish is set. Any queued info poll is removed as well.
	 */
	private void stopPlay() {

		saveHistory();
		stoPlayback();
		mTVCore.stop();
		forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
		forceTVHandler.removeMessages(MSG_FORCETV_INFO);

	}

	/**
	 * The position is not saved for channels whose seq is in MyApplication.channelPwdMap, or whose
	 * classify id is -1, so a restart does not reopen them directly.
	 */
	private void saveHistory() {
		logger.i("saveHistory....");
		if (now_video != null && !MyApplication.channelPwdMap.containsKey(now_video.getSeq())) {
			if (now_video.getClassifyId() != -1) {
				new SharedPreferencesUtils(mContext).saveData(SAVE_CHANNEL_CLASSIFYID, "" + currentClassifyPos);
				new SharedPreferencesUtils(mContext).saveData(SAVE_CHANNEL_INDEX, "" + currentChannelPos);
			}
		}
	}

	/**
	 * Cancels the UI timers that are present. A cancelled Timer's thread ends and any pending task
	 * is dropped.
	 */
	private void exit() {

		try {
			if (mListTimer != null)
				mListTimer.cancel();
			if (mNumberTimer != null)
				mNumberTimer.cancel();
			if (mNoChannelTimer != null)
				mNoChannelTimer.cancel();
			if (mChannelStateTimer != null)
				mChannelStateTimer.cancel();
			if (mAdviceTimer != null)
				mAdviceTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * An open list is closed first. Otherwise the first back press arms isLogout and shows a
	 * toast, and MSG_EXIT_MSG_TEXT disarms it after 3 seconds. A second press inside that window
	 * stops all playback, shuts down TVBus and the API, and finishes.
	 */
	@Override
	public void onBackPressed() {
		if (mListLinearLayout.getVisibility() == View.VISIBLE) {
			showListView(false);
		} else {
			if (isLogout) {
				isFinish = true;
				stopPlay();
				MyApplication.getInstance().unInitTVBus();
				MyApplication.getInstance().getApi().quit();
				{
					try {
						// Blocks the UI thread for half a second after quit, before finish.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				finish();
			} else {
				isLogout = true;
				aPlayerHandler.sendEmptyMessageDelayed(MSG_EXIT_MSG_TEXT, 3000);
				Toast.makeText(this, getResources().getString(R.string.back_txt), Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * isBox true (last input was a key) hides the touch-only bars and also hides the category
	 * column unless it has focus. isBox false shows them all. Opening the list dims the background
	 * and restarts the 60-second auto-hide. Closing it also hides the EPG and dismisses any
	 * password dialog or programme popup.
	 */
	private void showListView(boolean isShow) {
		if (isShow) {

			if (!isBox) {
				ll_menu.setVisibility(View.VISIBLE);
				rlRightarrow.setVisibility(View.VISIBLE);
				rlLeftarrow.setVisibility(View.GONE);
				linearSetting.setVisibility(View.VISIBLE);

				mLeftMenuListView.setVisibility(View.VISIBLE);
			} else {
				ll_menu.setVisibility(View.GONE);
				rlRightarrow.setVisibility(View.GONE);
				rlLeftarrow.setVisibility(View.GONE);

				
				linearSetting.setVisibility(View.GONE);

				if(!mLeftMenuListView.hasFocus())
				mLeftMenuListView.setVisibility(View.GONE);
			}
			mListLinearLayout.setVisibility(View.VISIBLE);
			relaMain.setBackgroundColor(Color.parseColor("#50111111"));
			setShowListClock();
		} else {
			ll_menu.setVisibility(View.GONE);
			rlRightarrow.setVisibility(View.GONE);
			rlLeftarrow.setVisibility(View.GONE);
			
			linearSetting.setVisibility(View.GONE);
			
			mLeftMenuListView.setVisibility(View.GONE);
			mListLinearLayout.setVisibility(View.GONE);
			relaMain.setBackgroundColor(Color.parseColor("#00000000"));
			epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
			if (channelPwdDialog != null && channelPwdDialog.isShowing()) {
				channelPwdDialog.dismiss();
			}
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	}

	/**
	 * Each call replaces the pending timer, so the list hides 60 seconds after the last time it
	 * was shown or the selection moved. A new Timer thread is created each time, and the old one
	 * is cancelled.
	 */
	private void setShowListClock() {
		if (mListTimer != null) {
			mListTimer.cancel();
		}
		final TimerTask mTimerTask = new TimerTask() {
			public void run() {
				aPlayerHandler.sendEmptyMessage(SHOW_LISTVIEW);
			}
		};
		Timer timer = new Timer();
		timer.schedule(mTimerTask, 60000);
		mListTimer = timer;
	}

	/**
	 * isBox is set first so any list shown by this key uses the remote layout. Only MENU on a
	 * focused channel list and ZOOM_OUT return true here. Every other key, including the handled
	 * ones, is also passed to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		isBox = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_0:
			setNumber("0");
			break;
		case KeyEvent.KEYCODE_1:
			setNumber("1");
			break;
		case KeyEvent.KEYCODE_2:
			setNumber("2");
			break;
		case KeyEvent.KEYCODE_3:
			setNumber("3");
			break;
		case KeyEvent.KEYCODE_4:
			setNumber("4");
			break;
		case KeyEvent.KEYCODE_5:
			setNumber("5");
			break;
		case KeyEvent.KEYCODE_6:
			setNumber("6");
			break;
		case KeyEvent.KEYCODE_7:
			setNumber("7");
			break;
		case KeyEvent.KEYCODE_8:
			setNumber("8");
			break;
		case KeyEvent.KEYCODE_9:
			setNumber("9");
			break;
		// MENU on a focused channel list toggles the highlighted channel's favourite state and
		// consumes the key. Anywhere else it opens the decoder settings.
		case KeyEvent.KEYCODE_MENU:
			if(mRightProgramListView.isFocused()){
				int channelPosition = mRightProgramListView.getSelectedItemPosition();
				logger.i("channelPosition =" + channelPosition);
				if (rightProList != null && !rightProList.isEmpty() && channelPosition >= 0
						&& channelPosition < rightProList.size()) {
					controlFavoriteChannel(rightProList.get(channelPosition));
				}
				return true;
			}
			showListView(false);
			showVideoState(false);
			showDecodeDialog();

			break;			
			
		case KeyEvent.KEYCODE_ZOOM_OUT:
			showSearchDialog();
			return true;
		case KeyEvent.KEYCODE_F6:
			showVideoState(true);
			break;

		// RIGHT loads the EPG when the channel list has focus and the panel is closed. When the
		// category column has focus it hides that column and moves focus to the channels. With the
		// list closed it opens the source chooser.
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused()
					&& mEpgRela.getVisibility() != View.VISIBLE) {
				mLeftMenuListView.setFocusable(false);
				getEpgIfNoneCacheRequest();
			} else if (mLeftMenuListView.isFocused()) {
				mLeftMenuListView.setVisibility(View.GONE);
				mRightProgramListView.setFocusable(true);
				mRightProgramListView.setFocusableInTouchMode(true);
				mRightProgramListView.requestFocus();
			}else if (mListLinearLayout.getVisibility() != View.VISIBLE) { 
				if(now_video != null){
					showResourceSelectDialog();
				}
			} 
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			keyPressDown(true);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyPressDown(false);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (mListLinearLayout.getVisibility() == View.GONE) {
				showVideoState(false);
				programLocation();
				showListView(true);
			}
			break;
		// LEFT from the channel list reopens the category column on the playing category. With the
		// list closed it opens channel search. With the categories collapsed and focus elsewhere,
		// for example in the EPG list, it returns focus to the channels.
		case KeyEvent.KEYCODE_DPAD_LEFT:

			if (mRightProgramListView.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused()) {
				mLeftMenuListView.setVisibility(View.VISIBLE);
				mLeftMenuListView.setFocusable(true);
				mLeftMenuListView.setFocusableInTouchMode(true);
				mLeftMenuListView.requestFocus();
				mLeftMenuListView.setSelection(currentClassifyPos);
				mLeftMenuAdapter.setmSelected(currentClassifyPos);
				epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
			} else if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused()) {
				// 列表显示且右侧列表有焦点时不处理
			} else if (mListLinearLayout.getVisibility() == View.GONE) {
				showSearchDialog();
			} else if (mLeftMenuListView.getVisibility() == View.GONE) {
				mRightProgramListView.setFocusable(true);
				mRightEpgInfo.setFocusable(false);
				mRightProgramListView.setFocusableInTouchMode(true);
				mRightProgramListView.requestFocus();
				epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
			} 
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Works only with the list hidden. The playing category's channels are reloaded, and UP moves
	 * to the next index and DOWN to the previous, both wrapping. Example: with 5 channels, UP at 4
	 * gives 0 and DOWN at 0 gives 4. Only now_video and the channel bar change here. Playback
	 * follows from the delay timer once changstatus and changtime are set.
	 */
	private void keyPressDown(boolean isUpKey) {
		try {
			if (mListLinearLayout.getVisibility() != View.VISIBLE && now_video != null) {
				changstatus = true; // 频道锁
				rightProList.clear();// 右边播放列表
				rightProList.addAll(AllTvListProMap.get(classifyList.get(currentClassifyPos).getCateid()));

				if (rightProList != null) {
					if (isUpKey) {
						if (currentChannelPos + 1 < rightProList.size()) {
							currentChannelPos = currentChannelPos + 1;
						} else {
							currentChannelPos = 0;
						}
					} else {
						if (currentChannelPos - 1 >= 0) {
							currentChannelPos = currentChannelPos - 1;
						} else {
							currentChannelPos = rightProList.size() - 1;
						}
					}
					now_video = rightProList.get(currentChannelPos);
					selectCurrentChannelPos = currentChannelPos;
					getEpgIfNoneCacheRequest();
				}
				changtime = defaulttime;
				SwitchPlay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 数字切换频道
	 */
	private void setNumber(String order) {
		// Keeps at most 4 digits: after "1234" a new digit starts over, so "5" gives "5". Each
		// digit restarts the 3-second wait before NUMBER_TO_SWITCH looks the number up.
		String texts = mNumberText.getText().toString();
		if (texts != null) {
			if (texts.length() >= 4) {
				mNumberText.setText(order);
			} else {
				mNumberText.setText(mNumberText.getText() + order);
			}

		}
		setNumberClock();
	}

	/**
	 * Cancels and replaces the previous timer, so the lookup runs 3 seconds after the last digit.
	 */
	private void setNumberClock() {

		if (mNumberTimer != null) {
			mNumberTimer.cancel();
		}
		final TimerTask mTimerTask = new TimerTask() {
			public void run() {
				aPlayerHandler.sendEmptyMessage(NUMBER_TO_SWITCH);
			}
		};
		Timer timer = new Timer();
		timer.schedule(mTimerTask, 3000);
		mNumberTimer = timer;
	}

	/*
	 * 2秒后清空无频道提示
	 */
	private void setNoChanneClock() {

		// Each call replaces the previous timer, so the message stays 2 seconds after the latest
		// miss.
		if (mNoChannelTimer != null) {
			mNoChannelTimer.cancel();
		}
		final TimerTask mTimerTask = new TimerTask() {
			public void run() {
				aPlayerHandler.sendEmptyMessage(NUMBER_TO_SWITCH_NOCHANNEL);
			}
		};
		Timer timer = new Timer();
		timer.schedule(mTimerTask, 2000);
		mNoChannelTimer = timer;
	}

	/**
	 * Resets the list to the playing channel: the category row, title, channel list and selected
	 * row, with focus on the channels. An out-of-range category index falls back to row 0. It does
	 * nothing until the adapters exist.
	 */
	private void programLocation() {

		if (now_video == null || TextUtils.isEmpty(now_video.getSeq()) || mRightProgramAdapter == null) {
			return;
		}
		rightProList.clear();

		if (currentClassifyPos >= classifyList.size() || currentClassifyPos == -1) {
			currentClassifyPos = 0;
		}
		mTitle = classifyList.get(currentClassifyPos).getClassify();
		setTitleTxt(mTitle);
		mLeftMenuListView.setSelection(currentClassifyPos);// 设置焦点
		mLeftMenuAdapter.setmSelected(currentClassifyPos);// 标记选中分类
		rightProList.addAll(AllTvListProMap.get(classifyList.get(currentClassifyPos).getCateid()));
		mRightProgramAdapter.notifyDataSetChanged(now_video.getSeq());
		mRightProgramListView.setFocusable(true);
		mRightProgramListView.setFocusableInTouchMode(true);
		mRightProgramListView.requestFocus();
		mRightProgramListView.setSelection(currentChannelPos);
	}

	// 根据频道序号查询,给相应的视频赋值
	private LiveChannelInfo findVideoByOrder(String order) {
		// On a match, currentChannelPos becomes the index in liveProList, and the category becomes
		// the all-channels one that liveProList holds, unless it is 0.
		if (liveProList != null && liveProList.size() > 0) {
			LiveChannelInfo viInfo = null;
			for (int i = 0; i < liveProList.size(); i++) {
				viInfo = liveProList.get(i);
				// Exact string comparison of seq, and the first match wins, so typing "007" does
				// not find a channel whose seq is "7".
				if (viInfo.getSeq().equals(order)) {
					// 设置当前的顺序号
					currentChannelPos = i;
					if (currentClassifyPos != 0) {
						currentClassifyPos = DEFAULT_CLASSIFY_INDEX;
						rightProList.clear();
						rightProList.addAll(AllTvListProMap.get(classifyList.get(currentClassifyPos).getCateid()));
					}
					return viInfo;
				}
			}
		}
		return null;
	}

	/**
	 * The channel bar hides 6 seconds after the latest show. Each call replaces the pending timer.
	 */
	private void setChanneStateClock() {
		if (mChannelStateTimer != null) {
			mChannelStateTimer.cancel();
		}
		final TimerTask mTimerTask = new TimerTask() {
			public void run() {
				aPlayerHandler.sendEmptyMessage(HIDE_CHANNEL_STATE);
			}
		};
		Timer timer = new Timer();
		timer.schedule(mTimerTask, 6000);
		mChannelStateTimer = timer;
	}

	/**
	 * Fills the channel bar from epgList. Only the HH:mm part of the current time is parsed, so
	 * the current time and the programme times are all compared as minutes on the same day.
	 */
	private void initChannelBar() {
		SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String nowTime = sdfs.format(new Date());

		Date epgDate = null;
		Boolean isCurrent = false;

		try {
			epgDate = sdf.parse(nowTime.split(" ")[1]);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		if (epgList != null && epgList.size() > 0) {
			EpgItem epgModel;
			epgModel = new EpgItem();

			String epg;
			Date epgStartDate = null, epgEndDate = null;
			for (int i = 0; i < epgList.size(); i++) {
				epgModel = epgList.get(i);
				if (isCurrent) {
					epg = epgModel.getTitle();
					mEpgnTitle.setText(epg);
					break;
				}
				// An entry is used only when its time splits on "-" into at least three parts.
				// Parts 0 and 2 are the start and the end, each cut before its last ":". Example:
				// a part "19:30:00" becomes "19:30".
				String[] startTime = epgModel.getTime().split("-");
				if (startTime == null || startTime.length <= 2)
					continue;
				String epgStart = startTime[0].trim();
				String epgEnd = startTime[2].trim();
				epgStart = epgStart.substring(0, epgStart.lastIndexOf(":"));
				epgEnd = epgEnd.substring(0, epgEnd.lastIndexOf(":"));
				try {
					epgStartDate = sdf.parse(epgStart);
					epgEndDate = sdf.parse(epgEnd);

					long startEpg = epgStartDate.getTime();
					long currentTime = epgDate.getTime();
					long endEpg = epgEndDate.getTime();
					long offset = endEpg - startEpg;
					// An entry whose end parses earlier than its start, as one running past
					// midnight would, is taken as current without checking the clock. Otherwise
					// the current time must lie strictly between start and end.
					if (offset < 0) {
						mEpgfTime.setText(epgStart + "");
						mEpgeTime.setText(epgEnd + "");
						epg = epgModel.getTitle();
						mEpgdTitle.setText(epg);
						isCurrent = true;
						epgCurrentPos = i;
						// Progress in percent, rounded. Example: start 19:30, end 20:30, now 20:00
						// gives 30 / 60 × 100 = 50. On the next loop pass, the entry after the
						// current one fills the next-title field and the loop ends.
						float process = (Math.abs(currentTime - startEpg) / ((float) (Math.abs(offset)))) * 100;
						bar.setProgress((int) (process + 0.5));
					} else if (startEpg < currentTime && endEpg > currentTime) {
						mEpgfTime.setText(epgStart + "");
						mEpgeTime.setText(epgEnd + "");
						epg = epgModel.getTitle();
						mEpgdTitle.setText(epg);
						isCurrent = true;
						epgCurrentPos = i;
						float process = (Math.abs(currentTime - startEpg) / ((float) (Math.abs(offset)))) * 100;
						bar.setProgress((int) (process + 0.5));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {
			mEpgfTime.setText("");
			mEpgeTime.setText("");
			mEpgdTitle.setText("");
			mEpgnTitle.setText("");
		}
		mEpgdTime.setText(nowTime);
	}

	/**
	 * Showing the bar refreshes it from the cached EPG, requests fresh EPG (whose callback
	 * refreshes it again) and arms the 6-second auto-hide. Hiding it cancels that timer. It does
	 * nothing while now_video is null.
	 */
	private void showVideoState(boolean isShow) {

		if (now_video == null) {
			return;
		}
		if (isShow) {
			initChannelBar();
			getEpgIfNoneCacheRequest();
			relaMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.channal_display_bg));
			mChannelOrder.setText(now_video.getSeq());
			mChannelName.setText(now_video.getDname());
			mChannelStateLinear.setVisibility(View.VISIBLE);
			setChanneStateClock();
		} else {
			relaMain.setBackgroundDrawable(null);
			mChannelStateLinear.setVisibility(View.GONE);
			if (mChannelStateTimer != null) {
				mChannelStateTimer.cancel();
			}
		}
	}

	// 搜索频道列表
	private SearchChannelDialog searchChannelDialog;

	/**
	 * The chosen channel is applied in MyDialogDismissListener when the dialog closes. The dialog
	 * is kept in a field so doClick can forward view clicks to it.
	 */
	private void showSearchDialog() {
		searchChannelDialog = new SearchChannelDialog(this, DIALOG_SEARCH_CHANNEL_REQID);
		searchChannelDialog.setOnDismissListener(onDismissListener);
		searchChannelDialog.showDialog();
	}

	// 频道源切换对话框
	private void showResourceSelectDialog() {
		// Opened on the current channel's sources with pathPos marked. The dismiss listener
		// applies a different choice and turns off automatic switching.
		ResourceSelectDialog mResourceSelectDialog = new ResourceSelectDialog(this, DIALOG_RESOURCE_SELECT_REQID);
		mResourceSelectDialog.setOnDismissListener(onDismissListener);
		mResourceSelectDialog.showDialog(now_video.getUrl(), pathPos);
	}

	/**
	 * Forwards view clicks to the search dialog once one has been created, and does nothing before
	 * that.
	 */
	public void doClick(View view) {
		if (null != searchChannelDialog)
			searchChannelDialog.doClick(view);
	}

	/**
	 * 显示字符串的Toast对象的通用方法
	 */
	private void showToast(String text) {

		// Custom toast layout anchored to the right edge, 50 px in and 500 px down.
		Toast toast = new Toast(this);
		View view = View.inflate(this, R.layout.toast, null);
		TextView showTxt = (TextView) view.findViewById(R.id.showTxt);
		showTxt.setText(text);
		toast.setView(view);
		toast.setGravity(Gravity.RIGHT, 50, 500);
		toast.show();
	}

	/**
	 * 反馈5分钟之内只能提交一次，由mAdviceTimer控制
	 */
	private boolean canCommitAdvice = true;
	private Timer mAdviceTimer = new Timer();

	/**
	 * Replaces any pending timer with one that sets canCommitAdvice back to true after 5 × 60 ×
	 * 1000 ms = 300,000 ms.
	 */
	private void setAdviceClock() {
		if (mAdviceTimer != null) {
			mAdviceTimer.cancel();
		}
		final TimerTask mTimerTask = new TimerTask() {
			public void run() {
				canCommitAdvice = true;
			}
		};
		Timer timer = new Timer();
		timer.schedule(mTimerTask, 5 * 60 * 1000);
		mAdviceTimer = timer;
	}

	/**
	 * Both a 15-second zero-download alarm and a TVCore stop error move on to the next source.
	 * MSG_CHANNEL_NOT0KB, sent by stop0KBTimer, has no case and is ignored.
	 */
	private Handler resourceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinish)
				return;
			switch (msg.what) {
			case MSG_CHANNEL_0KB:
				autoChangeResource();
				break;
			case MSG_CHANNEL_ERROR:
				autoChangeResource();
				break;

			}

			super.handleMessage(msg);
		};

	};

	/*****
	 * 
	 * 缓冲区报警线程
	 *
	 ****/
	class Timer0KBTask extends TimerTask {
		/**
		 * One-shot alarm. It reports the stall and clears time0KBTimer so a later zero reading can
		 * arm a new alarm.
		 */
		@Override
		public void run() {
			if (resourceHandler != null)
				resourceHandler.sendEmptyMessage(MSG_CHANNEL_0KB);
			if (time0KBTimer != null) {
				time0KBTimer.cancel();
				time0KBTimer = null;
			}
		}
	}

	/**
	 * Arms the alarm only when none is pending, so repeated zero readings every 1.5 seconds do not
	 * push it back. The switch comes 15 seconds after the first zero reading.
	 */
	private void start0KBTimer() {
		if (time0KBTimer == null) {
			time0KBTimer = new Timer();
			time0KBTimer.schedule(new Timer0KBTask(), 15 * 1000);
		}
	}

	/**
	 * Any non-zero reading or parsed TVCore event disarms the alarm.
	 */
	private void stop0KBTimer() {
		if (time0KBTimer != null) {
			time0KBTimer.cancel();
			time0KBTimer = null;
			resourceHandler.sendEmptyMessage(MSG_CHANNEL_NOT0KB);
		}
	}

	/**
	 * Tries the channel's next source. A channel with exactly one source is never switched.
	 * Example with 3 sources: pathPos 0 → 1 and 1 → 2 play. At 2 → 3 automatic switching turns off
	 * until the next channel change, and pathPos stays at 3, which getForceTvServerChannelId
	 * clamps back to 2.
	 */
	private void autoChangeResource() {
		if (!isAutoChangeResource || now_video.getUrl().size() == 1) {
			return;
		}
		pathPos++;
		mBuffer = 0;
		if (pathPos >= now_video.getUrl().size()) {
			isAutoChangeResource = false;
			return;
		}
		String path = now_video.getUrl().get(pathPos).getPath();
		doChangePath(path);
	}

	/**
	 * Target of the zapping delay timer, so the channel change started from the timer thread runs
	 * on the main thread.
	 */
	private Handler mDelayhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SwitchstartPlay();
		}
	};

	/**
	 * Applies the outcome of whichever dialog closed, identified by its request id.
	 */
	private class MyDialogDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface paramDialogInterface) {

			if (paramDialogInterface == null) {
				return;
			}
			BaseDialog baseDialog = (BaseDialog) paramDialogInterface;

			logger.i("getRequestId" + baseDialog.getRequestId());
			switch (baseDialog.getRequestId()) {
			case DIALOG_RESOURCE_SELECT_REQID: // 频道源切换对话框

				ResourceSelectDialog resourceSelectDialog = (ResourceSelectDialog) paramDialogInterface;
				// A manual source choice turns off automatic switching so a stall does not
				// override it.
				if (pathPos != resourceSelectDialog.getPathPos()) {
					isAutoChangeResource = false;
					pathPos = resourceSelectDialog.getPathPos();
					String path = now_video.getUrl().get(pathPos).getPath();
					doChangePath(path);
				}
				break;
			case DIALOG_SEARCH_CHANNEL_REQID: // 搜索频道列表对话框
				// The found channel is located in classifyList by cateid and played from source 0
				// through doChangePath. SwitchPlay is not called, so the auto-switch flag keeps
				// its previous value.
				SearchChannelDialog searchDialog = (SearchChannelDialog) paramDialogInterface;
				if (searchDialog.getLiveProgram() != null) {
					now_video = searchDialog.getLiveProgram();
					currentChannelPos = now_video.getIndex();
					for (int i = 0; i < classifyList.size(); i++) {
						if (now_video.getClassifyId() == classifyList.get(i).getCateid()) {
							currentClassifyPos = i;
							break;
						}
					}
					pathPos = 0;
					String path = now_video.getUrl().get(pathPos).getPath();
					doChangePath(path);
				}
				break;

			// A correct password unlocks all categories and refills the list for the selected
			// category.
			case DIALOG_PASSWD_CHANNEL_REQID: // 加密节目回调
				ChannelPwdDialog pwdDialog = (ChannelPwdDialog) paramDialogInterface;
				if (pwdDialog.isTrue()) {
					isNeedPwd = false;
					changeChannelList(mLeftMenuAdapter.getmSelected());
				}
				break;

			// A new decoder choice is saved and applied at once. -1 or the same value changes
			// nothing.
			case DIALOG_SELECT_REQID: // 解码方式
				SettingDialog settingDialog = (SettingDialog) paramDialogInterface;
				if (settingDialog.getPos() != -1) {
					if (decodPos != settingDialog.getPos()) {
						stoPlayback();// 停止
						decodPos = settingDialog.getPos();
						new SharedPreferencesUtils(mContext).saveData(SAVE_CHANNEL_DECODEPOS, "" + decodPos);
						changeDecode();

					}
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Stops the current view, swaps the visible view for the new decodPos and replays the same
	 * playbackUrl.
	 */
	private void changeDecode() {
		stoPlayback();
		changeVideoView();
		startPlayback();

	}

	/**
	 * Maps TVCore event names to codes. Names not listed leave status at -1 and are ignored. Only
	 * onPrepared starts playback, and only when parseCallbackInfo returned true. onInfo also runs
	 * the player watchdog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TVBusEvent event) {
		if (isFinish)
			return;
		int status = -1;
		switch (event.event) {
		case "onInited":
			status = 0;
			break;
		case "onPrepared":
			status = 1;
			break;
		case "onStart":
			status = 2;
			break;
		case "onInfo":
			status = 3;
			break;
		case "onStop":
			status = 4;
			break;
		case "onQuit":
			status = 5;
			break;
		}
		switch (status) {
		case 0:
			parseCallbackInfo(event.event, event.result);
			break;

		case 1:
			if (parseCallbackInfo(event.event, event.result))
				startPlayback();
			break;

		case 2:
			parseCallbackInfo(event.event, event.result);
			break;

		case 3:
			parseCallbackInfo(event.event, event.result);
			checkPlayer();
			break;

		case 4:
			parseCallbackInfo(event.event, event.result);
			break;

		case 5:
			parseCallbackInfo(event.event, event.result);
			break;
		}

	}

	private String[] getForceTvServerChannelId() {
		List<ChannelUrlItem> url = now_video.getUrl();
		if (url == null || url.size() == 0) {
			return null;
		}
		if (pathPos >= url.size()) {
			pathPos = url.size() - 1;
		}
		String path = url.get(pathPos).getPath();
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		if (!path.contains("://")) {
			return null;
		}
		int index = path.indexOf("//");
		path = path.substring(index + 2);
		String[] split = path.split("/");
		if (split.length != 2) {
			return null;
		}
		return split;
	}

	/**
	 * forcetv开始播放
	 */
	private void forceTvPlay() {
		// Runs on the ForceTV thread. On a non-empty URL it hands playback to the UI handler and
		// starts the 1.5-second info polling.
		String[] split = getForceTvServerChannelId();
		if (split == null) {
			return;
		}
		playbackUrl = forceTV.getPlayUrl(split[0], split[1]);
		if (!TextUtils.isEmpty(playbackUrl)) {
			aPlayerHandler.sendEmptyMessage(FORCE_UDP_FIRSTPLAY);
			forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1500);
		}
	}

	// 获取频道信息，交给主线程显示缓冲状态
	private void forceTvChannelInfo() {
		// Runs on the ForceTV thread and posts the channel info to aPlayerHandler, which shows it
		// on the UI thread.
		logger.i("forceTvChannelInfo.....");
		String[] split = getForceTvServerChannelId();
		if (split == null) {
			return;
		}
		ForceTVChannelInfo channelInfoListener = forceTV.getChannelInfoListener(split[1]);
		if (channelInfoListener == null) {
			return;
		}
		Message msg = new Message();
		msg.what = MSG_FORCETV_SHOWINFO;
		msg.obj = channelInfoListener;
		aPlayerHandler.sendMessage(msg);
	}

	/**
	 * download_flowkbps is divided by 8 and shown as the rate. Example: "800" gives 100. A zero
	 * rate arms the 15-second source-switch alarm, and any other rate disarms it.
	 */
	private void forceTvShowInfo(ForceTVChannelInfo param) {
		String download_flow = param.getDownload_flowkbps();
		if (TextUtils.isEmpty(download_flow)) {
			return;
		}
		long download_rate = Long.valueOf(download_flow) / 8L;
		mTextBufferPrompt.setText((int) download_rate + getString(R.string.kbs));
		if (download_rate == 0) {
			start0KBTimer();
		} else {
			stop0KBTimer();
		}
	}

	/**
	 * 初始化流量控件
	 */
	private void initChannelTraffic() {
		// Cleared on every source start, so the old rate is not shown while loading.
		mTextBufferPrompt.setText("");
	}

	/**
	 * 解码方式
	 */
	private void showDecodeDialog() {
		// The chosen decoder is read back in MyDialogDismissListener through getPos().
		SettingDialog settingDialog = new SettingDialog(this, DIALOG_SELECT_REQID);
		settingDialog.setOnDismissListener(onDismissListener);
		settingDialog.showDialog(decodPos);
	}

	/**
	 * Runs on the ForceTV_Handler thread, so the ForceTV calls stay off the UI thread.
	 */
	class ForceTVHandler extends Handler {
		public ForceTVHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A stop is still carried out once the activity is finishing.
			if (isFinish && msg.what != MSG_FORCETV_STOP) {
				return;
			}
			switch (msg.what) {
			case MSG_FORCETV_PLAY:
				forceTvPlay();
				break;
			case MSG_FORCETV_STOP:
				forceTVHandler.removeMessages(MSG_FORCETV_INFO);
				ForceTV.stopAllChannels();
				break;
			// Polls every 1.5 seconds while the loading overlay is visible. Pending polls are
			// removed before the next one is posted, so only one chain runs. When the overlay
			// hides, the chain stops.
			case MSG_FORCETV_INFO:
				// 加载中每隔1.5秒获取频道状态信息
				if (vodLoadAnimView.getVisibility() == View.VISIBLE) {
					forceTVHandler.removeMessages(MSG_FORCETV_INFO);
					forceTvChannelInfo();
					forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1500);
				}
				break;
			case MSG_FORCETV_SHOWINFO:
				break;
			}
		}

	}

	// 提交反馈
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FeedbackInfo info) {
		commitAdvice(info.getId());
	}

	/**
	 * Sends a problem report for the current channel. An id of 0, no current channel or no report
	 * URL does nothing. One report is allowed per 5 minutes: the flag is cleared before the
	 * request is sent, so a failed request still uses up the window.
	 */
	private void commitAdvice(int id) {

		if (id == 0 || now_video == null || adviceUrl == null || adviceUrl.equals("")) {
			return;
		}

		showListView(false);
		showVideoState(false);

		if (!canCommitAdvice) {
			showToast(getResources().getString(R.string.advice2));
			return;
		}
		canCommitAdvice = false;

		// The report is a JSON object that is AES-encrypted and sent as the "JSONObject" form
		// parameter. An encryption failure leaves an empty string, which is still posted.
		AjaxParams params = new AjaxParams();

		JSONObject obj = new JSONObject();
		try {
			obj.put("exceptionId", id + "");
			obj.put("programId", now_video.getSeq());
			obj.put("programType", "1");
			obj.put("programName", now_video.getDname());
			obj.put("appName", appname);
			obj.put("appVersion", version);
			obj.put("boxModel", android.os.Build.MODEL);
			obj.put("mac", mac);

			obj.put("pathPos", pathPos);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		String jsonString = obj.toString();
		String aesKey = "REPLACE_ME_KEY16";
		String aesString = "";
		try {
			aesString = AESUtil.getInstance().encryptAESURL(jsonString, aesKey);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			params.put("JSONObject", aesString);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append(now_video.getDname());
		mStringBuilder.append("(");
		mStringBuilder.append(now_video.getSeq());
		mStringBuilder.append(")" + "," + getResources().getString(R.string.advice1));
		String toastString = mStringBuilder.toString();
		showToast(toastString);
		setAdviceClock();

		AjaxUtil2 ajaxUtil2 = new AjaxUtil2();
		ajaxUtil2.post(adviceUrl, params, new advicePostCallback());
	}

	/**
	 * The popup has a transparent background and is not focusable, so D-pad focus stays in the EPG
	 * list while it is open.
	 */
	private void initPopView() {
		// 获得LayoutInflater对象
		LayoutInflater lf = LayoutInflater.from(mContext);
		// 使用layoutInflater对象的inflate方法把布局转换成view对象
		View popView = lf.inflate(R.layout.epg_desc, null);
		tvEpgTime = (TextView) popView.findViewById(R.id.tv_epg_time);
		tvEpgChannelName = (TextView) popView.findViewById(R.id.tv_epg_channel_name);
		tvEpgDesc = (TextView) popView.findViewById(R.id.tv_epg_desc);
		// 创建PopupWindow对象
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setFocusable(false);
	}

	private TextView tvEpgTime, tvEpgChannelName, tvEpgDesc;

	private PopupWindow mPopupWindow;

	/**
	 * Any focus change on the EPG list makes the channel list unfocusable. The DPAD_LEFT handling
	 * makes it focusable again.
	 */
	private View.OnFocusChangeListener mRightEpgInfoChangeListenerListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mRightProgramListView.setFocusable(false);
			mRightProgramListView.setFocusableInTouchMode(false);
		}
	};

	/**
	 * Shows the popup next to the tapped programme with its time, title and description.
	 */
	private AdapterView.OnItemClickListener mEpgInfoClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			EpgItem epgItem = epgList.get(position);
			if (epgItem != null) {
				showPop(itemView, position, epgList.size(), 0);
				String time = epgItem.getTime();
				String title = epgItem.getTitle();
				String desc = epgItem.getDesc();
				tvEpgTime.setText(time);
				tvEpgChannelName.setText(title);
				tvEpgDesc.setText(desc);
			}
		}

	};
	static boolean isNeedShowUp;

	// 显示popwindow
	private void showPop(View itemView, int position, int itemsCount, int times) {
		// Only the y offset from calculatePopWindowPos is used. The x offset is 0, and
		// Gravity.RIGHT aligns the popup to the right.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		/**
		 * 下面获取到pop偏移的xy坐标
		 */
		int[] location = calculatePopWindowPos(itemView, getWindow().getDecorView());
		int offsetPosition = location[1];
		// 使用指定视图
		mPopupWindow.showAsDropDown(itemView, 0, offsetPosition, Gravity.RIGHT);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(List<EpgItem> list) {
		List<EpgItem> epgList = new ArrayList<EpgItem>();

		epgList.addAll(list);
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 计算popWindow坐标
	 * 
	 * @param anchorView
	 *            触发popWindow的view
	 * @param contentView
	 *            窗口内容
	 * @return 坐标
	 */
	private static int[] calculatePopWindowPos(final View anchorView, final View contentView) {
		// Measures contentView unconstrained and compares the space below the anchor with its
		// height. Example: screen height 1080, anchor top 900, anchor height 100 and content
		// height 300 leave 80 < 300, so the popup shifts up by 500 instead of 120.
		final int windowPos[] = new int[2];
		final int anchorLoc[] = new int[2];
		// 获取锚点View在屏幕上的左上角坐标位置
		anchorView.getLocationOnScreen(anchorLoc);
		final int anchorHeight = anchorView.getHeight();
		// 获取屏幕的高宽
		final int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
		final int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// 计算contentView的高宽
		final int windowHeight = contentView.getMeasuredHeight();
		final int windowWidth = contentView.getMeasuredWidth();
		// 判断需要向上弹出还是向下弹出显示
		isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
		if (isNeedShowUp) {
			windowPos[0] = screenWidth - windowWidth;
			windowPos[1] = -500;
		} else {
			windowPos[0] = screenWidth - windowWidth;
			windowPos[1] = -120;
		}
		return windowPos;
	}

	// 关于系统
	private void showAboutInfoDialog() {
		AboutInfoDialog aboutInfoDialog = new AboutInfoDialog(this, DIALOG_ABOUT_REQID);
		aboutInfoDialog.showDialog();
	}

	/**
	 * Shows a fixed toast when the version check reports that the app is up to date.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CheckAppVersionEvent event) {
		Toast.makeText(context, "Already the latest App", Toast.LENGTH_SHORT).show();
	}

	class advicePostCallback implements AjaxUtil2.PostCallback {

		@Override
		public void Success(String result) {

		}

		@Override
		public void Failure(String strMsg, int errorNo) {

		}
	}

	private HomeWatcherReceiver mHomeKeyReceiver = null;

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when the Home key closes
	 * system dialogs. onDestroy unregisters it.
	 */
	private void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/**
	 * Network and cache responses are handled the same way: store the list, and show it only when
	 * the list is open with the categories collapsed (right arrow hidden). A missing list clears
	 * the EPG. Every outcome refreshes the channel bar.
	 */
	private class CacheCallBack extends JsonCallback<EpgInfo> {

		@Override
		public void onStart(Request<EpgInfo, ? extends Request> request) {
			if (mListLinearLayout.getVisibility() == View.VISIBLE && rlRightarrow.getVisibility() == View.GONE)
				epgHandler.sendEmptyMessage(MSG_EPG_LOADING);
			super.onStart(request);
		}

		@Override
		public void onSuccess(Response<EpgInfo> response) {
			EpgInfo epgInfo = response.body();
			if (epgInfo != null && epgInfo.getEpgList() != null) {
				epgList = epgInfo.getEpgList();
				if (mListLinearLayout.getVisibility() == View.VISIBLE && rlRightarrow.getVisibility() == View.GONE)
					epgHandler.sendEmptyMessage(MSG_EPG_SHOW);
			} else {
				epgList.clear();
				mRightEpgAdapter.notifyDataSetChanged();
			}
			initChannelBar();
		}

		@Override
		public void onCacheSuccess(Response<EpgInfo> response) {
			EpgInfo epgInfo = response.body();
			if (epgInfo != null && epgInfo.getEpgList() != null) {
				epgList = epgInfo.getEpgList();
				if (mListLinearLayout.getVisibility() == View.VISIBLE && rlRightarrow.getVisibility() == View.GONE)
					epgHandler.sendEmptyMessage(MSG_EPG_SHOW);
			} else {
				epgList.clear();
				mRightEpgAdapter.notifyDataSetChanged();
			}
			initChannelBar();
		}

		@Override
		public void onError(Response<EpgInfo> response) {
			epgList.clear();
			mRightEpgAdapter.notifyDataSetChanged();
			if (mListLinearLayout.getVisibility() == View.VISIBLE && rlRightarrow.getVisibility() == View.GONE)
				epgHandler.sendEmptyMessage(MSG_EPG_LOADING_FAILED);
			initChannelBar();
		}
	}
	/**
	 * Requests today's EPG (yyyyMMdd): with the list open, for the highlighted row
	 * selectCurrentChannelPos, which may differ from now_video; with it hidden, or with no such row
	 * (an empty locked category), for the channel bar of now_video.
	 */
	public void getEpgIfNoneCacheRequest () {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		todayStr = sdf.format(new Date());
		getEpgIfNoneCacheRequest(todayStr);
	}
	private String todayStr = "";
	/**
	 * The EPG is fetched for the highlighted row while the list is open, otherwise for now_video.
	 * The cache key is alias + "/" + date + ".json". IF_NONE_CACHE_REQUEST serves a cached copy
	 * younger than 1,800,000 ms without a request. A channel without an alias clears the EPG and
	 * shows the failure text when the channel list is focused and the EPG panel is closed.
	 */
	public void getEpgIfNoneCacheRequest(String date) {
		LiveChannelInfo currentChannel = mListLinearLayout.getVisibility() == View.VISIBLE && selectCurrentChannelPos < rightProList.size()
				? rightProList.get(selectCurrentChannelPos) : now_video;
		String alias = currentChannel.getAlias();
		mEpgMenuTitle.setText(currentChannel.getDname());
		if (TextUtils.isEmpty(alias)) {
			epgList.clear();
			if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused()
					&& mEpgRela.getVisibility() != View.VISIBLE)
				epgHandler.sendEmptyMessage(MSG_EPG_LOADING_FAILED);
			initChannelBar();
			return;
		}
		String cacheKey = alias + "/" + date + ".json";
		String epgUrl = CommonConstant.URL.epgUrl + cacheKey;
		logger.i("getOrder=" + now_video.getSeq());
		logger.i("epgUrl=" + epgUrl);
		OkGo.<EpgInfo>get(epgUrl) //
				.tag(this) //
				.cacheMode(CacheMode.IF_NONE_CACHE_REQUEST) //
				.cacheKey(cacheKey) //
				.cacheTime(1800000L) // 缓存30分钟
				.execute(new CacheCallBack());
	}

	/**
	 * The unbind call runs on the single-thread executor, off the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UnBindEvent event){
		new UnbindAsyncTask().executeOnExecutor(mCachedThreadPool);
	}

	/**
	 * Shows a loading animation while the API unbinds the user. A non-zero code shows its error
	 * description. Zero sets isReLogin, so onDestroy does not end the process, then stops
	 * playback, shuts down TVBus, resets user data, starts MainActivity and finishes.
	 */
	class UnbindAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingAnim.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingAnim.getBackground();
			animationDrawable.start();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			int code = MyApplication.getInstance().getApi().userb_unbind();
            return code;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			mLoadingAnim.setVisibility(View.INVISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingAnim.getBackground();
			animationDrawable.stop();

			if (result != 0) {
				Toast.makeText(context, AIConfig.getErrorCodeDes(context ,result), Toast.LENGTH_LONG).show();
			} else {
				isReLogin = true;
				isFinish = true;
				stopPlay();
				MyApplication.getInstance().unInitTVBus();
				MyApplication.getInstance().initUserData();
				reInitApp();
				finish();

			}
		}
	};

    /**
     * FLAG_ACTIVITY_NEW_TASK starts MainActivity in a new task.
     */
    private void reInitApp(){
        Intent intent = new Intent();
        intent.setClass(context,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
