/*
 * Plays live TV channels grouped in categories on a TV-style screen. It shows a channel info bar
 * with the running programme's progress, a menu of categories, channels, guide dates and guide
 * entries, and dialogs for source path, decoder, search and category password. A channel URL is
 * routed by its prefix: "force" or "p2p" links are resolved to a play URL on the ForceTV
 * HandlerThread, "tvbus" links are started in TVCore, whose EventBus events deliver the HLS URL
 * and buffer figures, and other URLs go straight to the player. Playback runs on MyVideoView
 * (decodeType 0) or the ijk UpVideoView (decodeType 1). Positions such as classifyPos, channelPos
 * and pathPos, plus currentChannel, channelsInGroup and the guide lists, are read and written from
 * key handlers, list listeners and Handlers, some of them on the ForceTV thread. onCreate must
 * load preferences, find views and create the handlers before initData, which posts message 1 to
 * mainHandler to build the adapters and start the saved channel.
 */
package ev.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.activity.BaseActivity;
import com.solvetia.ai.iplay.activity.IjkVodPlayerActivity;
import com.solvetia.ai.iplay.activity.MainActivity;
import com.solvetia.ai.iplay.activity.VodPlayerActivity;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.MACUtils;
import com.solvetia.ai.livetv.R;
import com.drarilin.android.ForceTV;
import com.google.gson.Gson;
import com.tvbus.engine.TVCore;
import com.upyun.upplayer.widget.UpVideoView;

import eldenex.common.util.CommonConfigs;

import ev.player.adapter.LeftMenuAdapter;
import ev.player.adapter.RightProgramAdapter;
import ev.player.adapter.RightEpgDateAdapter;
import ev.player.adapter.RightEpgAdapter;
import ev.player.adapter.Adapter_PathItems;
import ev.player.broadcast.MsgBroadcastReceiver;
import ev.player.dialog.DecodeSelectDialog;
import ev.player.dialog.SearchChannelDialog;
import ev.player.dialog.ChannelPwdDialog;
import ev.player.dialog.ResourceSelectDialog;
import ev.player.model.FeedbackInfo;
import ev.player.model.EpgInfo;
import ev.player.model.PlayBackResp;
import ev.player.model.TVBusEvent;
import ev.player.util.AESUtil;
import ev.player.util.AjaxUtil2;
import ev.player.util.ScreenUtils;
import ev.player.util.SharedPreferencesUtils;
import ev.player.util.Configs;
import ev.player.view.MyVideoView;

import eldenex.common.model.PlayBackInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveActivity extends BaseActivity {
    /**
     * Set by calcPopupOffset: true when the space between the anchor's bottom and the screen's
     * bottom is smaller than the measured content height. Being static, the value belongs to the
     * class rather than to one activity instance.
     */
    static boolean popupAbove;
    private ListView channelListView, epgListView, cateListView, dateListView;
    private LinearLayout leftHint, pathBtn, decodeBtn, menuLayout, infoLayout;
    /**
     * All three are created in initHandlers on the main thread. errorHandler turns codes into
     * toasts or a logout, mainHandler drives playback and menu steps, and playbackHandler toggles
     * the loading overlay and parses guide-playback responses.
     */
    private Handler errorHandler, mainHandler, playbackHandler;
    private RelativeLayout showCateBtn, hideCateBtn, epgContainer,
            loadingLayout, epgContainerAlt, infoBar;
    private TextView numberInput, emptyNotice, channelTitleText, epgLoadingText, epgEmptyText;
    private TextView channelNumText, channelNameText, dateText, epgStartText, epgEndText, epgTitleText, epgNowText, monthText;
    private TextView overlayText, classifyText;
    private ProgressBar epgProgress;
    private RightEpgAdapter epgAdapter;
    private UpVideoView ijkPlayer;
    private ForceTV forceTv = null;
    private MyVideoView mediaPlayer;
    private HandlerThread forceThread;
    private ForceTvHandler forceHandler;
    private LeftMenuAdapter cateAdapter;
    private RightProgramAdapter channelAdapter;
    private RightEpgDateAdapter dateAdapter;
    private Adapter_PathItems pathAdapter;
    private List<LiveCateInfo> cateList = null;
    private List<LiveChannelInfo> channelList = null;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<LiveChannelInfo>> channelMap = new HashMap<>();
    /**
     * epgItems holds the guide for the date shown in the menu. epgItemsNow holds yesterday's
     * guide, which is fetched only to find a programme running across midnight.
     */
    private List<EpgItem> epgItems = new ArrayList<>();
    private List<EpgItem> epgItemsNow = new ArrayList<>();
    /**
     * The URL startPlayer hands to the active view. It is set for direct URLs, by ForceTV
     * resolution in loadForceTvUrl, or from the "hls" field of a TVCore onPrepared event.
     */
    private String videoUrl;
    /**
     * mainHandler codes: 1 builds adapters and starts playback; 1000, 1001 and 101 start the
     * player; 110 plays the current path; 200 hides the menu; 301 resolves a typed channel number;
     * 300 clears the no-channel notice; 400 hides the info bar. Several senders use the bare
     * numbers instead of these names.
     */
    private final int msgInit = 1, msgCodec = 1000, msgCodecAlt = 1001, msgPlayPath = 101, msgPlayUrl = 110,
            msgChannelIdle = 200, msgEpgTimeout = 301, msgEpgShow = 300, msgEpgCheck = 400;
    /**
     * classifyPos indexes cateList and channelPos indexes channelsInGroup. selectedPos is the last
     * clicked or highlighted channel row, used by playBackEpg, and pathPos indexes
     * currentChannel.getUrl(). decodeType picks the player view (0 or 1), and epgSelectPos is the
     * guide row of the running programme. classifyPos starts from
     * MyApplication.DEFAULT_CLASSIFY_INDEX as it stands when the activity object is built, before
     * initData rewrites that static.
     */
    private int classifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX, channelPos = 0, selectedPos = 0,
            savedClassifyPos = classifyPos, savedChannelPos = 0, countdownStart = 1, countdown = countdownStart,
            liveTvType = 1, pathPos = 0, decodeType = 0, currentMonth, epgSelectPos,
            bufferPercent, hlsLastConn, zeroBufferCount;
    /**
     * Request ids that DismissListener switches on to tell which dialog closed.
     */
    private final int pathDialogId = 101, menuDialogId = 102, passwordDialogId = 103, decodeDialogId = 104;
    /**
     * Preference keys; positions are stored as strings and parsed back in loadSharedData.
     */
    private final String classifyIdKey = "channel_classifyid", channelIndexKey = "channel_index";
    /**
     * Broadcast action and extra that stopMusicService uses to ask a music service to stop.
     */
    private final String musicPauseAction = "com.android.music.musicservicecommand.pause", commandKey = "command",
            stopValue = "stop";
    private String classifyName = "", selectedDate, todayDate = "", appName = "", appVersion = "";
    /**
     * Each start...Timer method cancels the old Timer and schedules on a fresh one, because a
     * java.util.Timer accepts no tasks once cancelled. The instances created here are replaced on
     * first use.
     */
    private Timer hideInfoTimer = new Timer(), channelInputTimer = new Timer(), epgRetryTimer = new Timer(),
            epgHideTimer = new Timer(), zapTimer = new Timer();
    private List<String> dateLabels = new ArrayList<>();
    /**
     * Backs channelAdapter, so it is refilled in place with clear and addAll rather than
     * reassigned; the adapter keeps this same list object.
     */
    private final List<LiveChannelInfo> channelsInGroup = new ArrayList<>();
    /**
     * emptyEpg serves as the loop cursor in updateEpgProgressAndFinish. currentEpg is the
     * programme showEpgNow puts on the info bar.
     */
    private EpgItem currentEpg = null, emptyEpg = new EpgItem();
    /**
     * epgOtherDay is true when the playing channel was clicked inside a password-protected
     * category, so reselecting that category skips the prompt. exceptionAllowed gates problem
     * reports: it is false for five minutes after one is sent.
     */
    private boolean epgOtherDay, exceptionAllowed = true, ignoreSwitch = false;
    /**
     * True while the guide being fetched is yesterday's. EpgCallback then stores the result in
     * epgItemsNow and shows it through uiHandler 10008 instead of filling the menu list.
     */
    private Boolean epgOtherDayFlag = false;
    String epgStartStr, epgEndStr = "", epgTitleStr, epgTitleStrNub;
    Date unusedDate1, unusedDate2 = null;
    /**
     * These are times parsed with timeFormat, so they are time-of-day offsets on one fixed day and
     * compare only hours and minutes. pendingEpgEnd is the end of yesterday's last programme as
     * set by showEpgNow, and 0 when unknown.
     */
    long epgStartMillis, nowMillis, epgEndMillis, epgDuration, elapsedMillis, pendingEpgEnd = 0L;
    int progressPercent = 0;
    Calendar calendar = Calendar.getInstance();
    private final String decodePosKey = "channel_decodepos_new";
    private Timer silentTimer = null;
    private LiveChannelInfo currentChannel = null;
    /**
     * countingDown arms the one-second tick that starts playback. destroyed makes handlers drop
     * messages once onStop or onDestroy ran, until onResume. allowUrlFallback lets switchNextUrl
     * try the next source path; it is cleared after a manual path choice or when the paths run
     * out.
     */
    private boolean countingDown = false, destroyed = false, inited = true, allowUrlFallback = true;
    private List<ChannelUrlItem> urlList = new ArrayList<>();
    private String macAddress = "";
    private final int optionA = 1, optionB = 2;
    private Context context;
    /**
     * Parsing "HH:mm" yields a Date on 1 January 1970 in the default time zone. That is why the
     * two formats are used together to strip today's date before comparing times.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"), dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Date nowTime = null;
    private TVCore tvCore = null;
    /**
     * Deadline on the System.nanoTime clock; once it has passed, monitorPlayback restarts a player
     * that is not playing. startPlayer sets it to now plus stallTimeoutNanos, which is
     * 10,000,000,000 ns = 10 s.
     */
    private long stallCheckTime = 0L;
    private final long stallTimeoutNanos = 10000000000L;
    private SearchChannelDialog menuDialog;
    private ChannelPwdDialog passwordDialog;
    private MsgBroadcastReceiver msgReceiver;
    private Map<Integer, LiveChannelInfo> classifyStates;
    private Timer silentTimerRef;
    private TimerTask silentTimerTask;
    private DismissListener dismissListener;
    private PopupWindow epgPopup;
    private TextView popupTime, popupTitle, popupDesc;
    /**
     * These codes mean different things on each handler. On forceHandler, 10001 resolves the
     * ForceTV URL, 10002 stops ForceTV channels, 10003 polls channel info and 10005 requests guide
     * playback. On timerHandler, 10001 and 10003 switch to the next path and 10002 does nothing.
     * On mainHandler, 10004 shows ForceTV speed and 10009 replays the current channel.
     * playbackHandler reads 10006 as a playback response.
     */
    private final int msgCheckStatus = 10001;
    private final int msgStopPlayer = 10002;
    private final int msgRestartPlayer = 10003;
    private final int msgForceTvInfo = 10004;
    private final int msgPlayback = 10005;
    private final int msgEpgData = 10006;
    private final int msgForceUrl = 10007;
    private final int msgEpgLoaded = 10008;
    private final int msgRetryPlay = 10009;
    private final int msgRetryLong = 100010;
    /**
     * Same values as the block above; uiHandler's cases 10004 to 10008 use them as bare numbers.
     */
    private final int msgPrepare = 10001;
    private final int msgReady = 10002;
    private final int msgInfo = 10003;
    private final int msgChannel = 10004;
    private final int msgEpg = 10005;
    private final int msgFocus = 10006;

    /**
     * Receives a message from the one-second tick in startProgramTimer when the countdown set by
     * switchChannel reaches zero. A channel chosen with up or down therefore starts playing on the
     * main thread up to about a second later.
     */
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playChannel();
        }
    };

    /**
     * Restores the category title whenever the channel list gains focus.
     */
    private View.OnFocusChangeListener channelFocusListener = (v, hasFocus) -> {
        if (hasFocus) {
            setClassifyName(classifyName);
        }
    };

    /**
     * Unregisters the receiver added in registerMsgReceiver and cancels the timers, including the
     * one-second tick. Setting destroyed first makes the handlers ignore messages still queued.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        unregisterReceiver(msgReceiver);
        cancelTimers();
        super.onDestroy();
    }

    /**
     * Clicking a category prompts for its password when it is locked. It then rebuilds the date
     * list, because the range of dates depends on the classify id of the channel at channelPos.
     */
    private AdapterView.OnItemClickListener cateClickListener = (parent, view, position, id) -> {
        selectClassify(position, true);
        initEpgDateAdapter();
    };

    private AdapterView.OnItemSelectedListener cateSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // A locked category (password set and not "0") hides the channel panel on mere
            // selection. epgOtherDay skips this for the playing channel's category: it is set when
            // a channel of a locked category was clicked.
            if (!TextUtils.isEmpty(cateList.get(position).getPwd())
                    && !"0".equals(cateList.get(position).getPwd()) && !(epgOtherDay && position == classifyPos)) {
                findViewById(R.id.ll_program).setVisibility(View.GONE);
            } else {
                selectClassify(position, true);
                initEpgDateAdapter();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            logger.d("onNothingSelected");
        }
    };

    /**
     * Long-pressing a channel toggles it as a favourite, moves focus back to the category list at
     * the current category and hides the guide panes. The returned boolean tells the list whether
     * the long press was consumed, and it mirrors exceptionAllowed.
     */
    private AdapterView.OnItemLongClickListener channelLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            cateListView.requestFocus();
            cateListView.setSelection(classifyPos);
            uiHandler.sendEmptyMessage(10004);
            if (channelsInGroup != null && !channelsInGroup.isEmpty() &&
                    (position >= 0 && position < channelsInGroup.size())) {
                toggleFavorite(channelsInGroup.get(position));
            }
            return exceptionAllowed;
        }
    };

    /**
     * The arrow buttons swap between the category list and the guide date list. Opening the dates
     * selects index 6, which initEpgDateAdapter fills with today, and loads today's guide.
     */
    private void setClickListeners() {
        pathBtn.setOnClickListener(view -> {
            setControlsVisible(false);
            setInfoVisible(false);
            showPathDialog();
        });
        findViewById(R.id.iv_search).setOnClickListener(view -> {
            setControlsVisible(false);
            setInfoVisible(false);
            showMenuDialog();
        });
        showCateBtn.setOnClickListener(view -> {
            cateListView.setVisibility(View.GONE);
            hideCateBtn.setVisibility(View.VISIBLE);
            showCateBtn.setVisibility(View.GONE);
            dateListView.setVisibility(View.VISIBLE);
            dateListView.setSelection(6);
            dateAdapter.setmSelected(6);
            dateAdapter.notifyDataSetChanged(6);
            refreshEpgDate();
        });
        hideCateBtn.setOnClickListener(view -> {
            cateListView.setVisibility(View.VISIBLE);
            hideCateBtn.setVisibility(View.GONE);
            uiHandler.sendEmptyMessage(10004);
        });
        decodeBtn.setOnClickListener(view -> {
            setControlsVisible(false);
            setInfoVisible(false);
            showDecodeDialog();
        });
    }

    /**
     * Clicking the channel that is already playing only shows the info bar. Another channel is
     * played from path 0 by playChannel, after playCurrentChannel re-enables path fallback.
     * classifyPos is taken from the category list's highlighted row, so the clicked channel's
     * category becomes the current one.
     */
    private AdapterView.OnItemClickListener channelClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setControlsVisible(false);
            if (currentChannel != null) {
                channelPos = selectedPos = position;
                classifyPos = cateAdapter.getmSelected();
                // Records whether this category is password protected (a non-empty password other
                // than "0"), so a later selection of it does not ask again.
                if (TextUtils.isEmpty(cateList.get(classifyPos).getPwd()) || cateList.get(classifyPos).getPwd().equals("0")) {
                    epgOtherDay = false;
                } else {
                    epgOtherDay = true;
                }
                logger.d("now_video.getId() = " + currentChannel.getId());
                logger.d("rightProList.get(pos).getId() = " + channelsInGroup.get(position).getId());
                if (currentChannel.getId().equals(channelsInGroup.get(position).getId())) {
                    setInfoVisible(true);
                } else {
                    currentChannel = channelsInGroup.get(position);
                    playCurrentChannel();
                    playChannel();
                }
            }
        }
    };

    /**
     * Returns the drop-down offset for the guide popup. x puts the content flush with the screen's
     * right edge; y is -500 when the content does not fit below the anchor and -120 otherwise.
     * Example: on a screen 1080 pixels high, an anchor at y 900 that is 60 high leaves 120 pixels,
     * so content 300 high goes above.
     */
    private int[] calcPopupOffset(final View anchorView,
                                  final View contentView) {
        final int[] windowPos = new int[2];
        final int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        final int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        // measure(0, 0) passes UNSPECIFIED for both dimensions, giving the content's natural size.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        popupAbove = (screenHeight - anchorLoc[1]) - anchorHeight < popupHeight;
        if (popupAbove) {
            windowPos[0] = screenWidth - popupWidth;
            windowPos[1] = -500;
        } else {
            windowPos[0] = screenWidth - popupWidth;
            windowPos[1] = -120;
        }
        return windowPos;
    }

    /**
     * Dismisses any popup already shown, so each newly selected guide row reshows it next to that
     * row. Only the y offset from calcPopupOffset is used, with right gravity.
     */
    @SuppressLint("NewApi")
    private void showPopup(View v, int pos, int size, int epgStartPos) {
        if (epgPopup.isShowing()) {
            epgPopup.dismiss();
        }
        if (v == null) {
            return;
        }
        int[] windows_location = calcPopupOffset(v, this.getWindow().getDecorView());
        epgPopup.showAsDropDown(v, 0, windows_location[1], Gravity.RIGHT);
    }

    /**
     * The popup is not focusable, so D-pad focus stays on the guide list while it is shown. A
     * ColorDrawable of color 0 gives it a transparent background.
     */
    private void initPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.epg_desc, null);
        popupTime = view.findViewById(R.id.tv_epg_time);
        popupTitle = view.findViewById(R.id.tv_epg_channel_name);
        popupDesc = view.findViewById(R.id.tv_epg_desc);
        epgPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable drawable = new ColorDrawable(0);
        epgPopup.setBackgroundDrawable(drawable);
        epgPopup.setFocusable(false);
    }

    /**
     * Must run after setContentView. It also builds the guide popup and the path adapter over
     * urlList.
     */
    private void findViews() {
        ijkPlayer = findViewById(R.id.uvv_vido);
        mediaPlayer = findViewById(R.id.video_view);
        epgContainer = findViewById(R.id.epgRela);
        leftHint = findViewById(R.id.ll_menu);
        pathBtn = findViewById(R.id.linear_menu);
        decodeBtn = findViewById(R.id.linear_setting);
        showCateBtn = findViewById(R.id.rl_rightarrow);
        hideCateBtn = findViewById(R.id.rl_leftarrow);
        loadingLayout = findViewById(R.id.vod_load_anim);
        numberInput = findViewById(R.id.number_swich);
        emptyNotice = findViewById(R.id.no_channel);
        infoLayout = findViewById(R.id.channel_state);
        channelNumText = findViewById(R.id.channel_order);
        channelNameText = findViewById(R.id.channel_name);
        dateText = findViewById(R.id.epg_dtime);
        epgStartText = findViewById(R.id.epg_ftime);
        epgEndText = findViewById(R.id.epg_etime);
        epgTitleText = findViewById(R.id.epg_dtitle);
        epgNowText = findViewById(R.id.epg_ntitle);
        epgProgress = findViewById(R.id.progress);
        infoBar = findViewById(R.id.relative_main);
        cateListView = findViewById(R.id.lv_leftmenu);
        channelListView = findViewById(R.id.lv_rightprogram);
        epgListView = findViewById(R.id.lv_epgmenu);
        epgLoadingText = findViewById(R.id.txt_epg1);
        epgEmptyText = findViewById(R.id.txt_epg2);
        menuLayout = findViewById(R.id.linear_list);
        overlayText = findViewById(R.id.buffer_prompt);
        classifyText = findViewById(R.id.tv_title);
        epgContainerAlt = findViewById(R.id.epgDate);
        dateListView = findViewById(R.id.lv_epgdate);
        monthText = findViewById(R.id.txt_epgdate);
        channelTitleText = findViewById(R.id.txt_epgmenutitle);
        initPopup();
        pathAdapter = new Adapter_PathItems(context, urlList);
    }

    /**
     * This fires once, 15 s after startSilentTimer, and moves on to the next URL. It cancels
     * silentTimer and clears the field, so a next URL that is silent too arms a new fallback.
     */
    class ProgramTimerTask extends TimerTask {
        @Override
        public void run() {
            // The timer thread only sends a message, so switchNextUrl runs on the main thread.
            if (timerHandler != null) {
                timerHandler.sendEmptyMessage(10001);
            }
            if (silentTimer != null) {
                silentTimer.cancel();
                silentTimer = null;
            }
        }
    }

    /**
     * Runs on the main thread and moves to the next source path in two cases: when the 15 s
     * silence fallback fires (10001) or when TVCore reports a stop error (10003). Other codes,
     * including 10002 from cancelSilentTimer, fall through.
     */
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 10001:
                case 10003:
                    switchNextUrl();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Listens for the "etv.live.update" broadcast with a receiver holding this activity; onDestroy
     * unregisters it.
     */
    private void registerMsgReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("etv.live.update");
        msgReceiver = new MsgBroadcastReceiver(LiveActivity.this);
        registerReceiver(msgReceiver, filter);
    }

    /**
     * Skips channels whose seq is in MyApplication.channelPwdMap and channels with classify id -1,
     * so such a channel is not restored on the next launch.
     */
    private void saveHistory() {
        logger.d("saveHistory....");
        if (currentChannel != null && !MyApplication.channelPwdMap.containsKey(currentChannel.getSeq()) && currentChannel.getClassifyId() != -1) {
            new SharedPreferencesUtils(context).saveData(classifyIdKey, "" + classifyPos);
            new SharedPreferencesUtils(context).saveData(channelIndexKey, "" + channelPos);
        }
    }

    /**
     * Reopens the report gate 5 × 60 × 1000 = 300,000 ms after requestExceptionReport closed it.
     */
    private void startHideTimer() {
        if (zapTimer != null) {
            zapTimer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                exceptionAllowed = true;
            }
        };
        Timer newTimer = new Timer();
        newTimer.schedule(timerTask, 5 * 60 * 1000L);
        zapTimer = newTimer;
    }

    /**
     * Hides the info bar 6 s after it was last shown, by sending 400 to mainHandler.
     */
    private void startHideEpgTimer() {
        if (epgHideTimer != null) {
            epgHideTimer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.sendEmptyMessage(400);
            }
        };
        Timer newTimer = new Timer();
        newTimer.schedule(timerTask, 6000L);
        epgHideTimer = newTimer;
    }

    /**
     * Clears the "no channel" notice 2 s after a typed number matched nothing (mainHandler 300).
     */
    private void startEpgRetryTimer() {
        if (epgRetryTimer != null) {
            epgRetryTimer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.sendEmptyMessage(300);
            }
        };
        Timer newTimer = new Timer();
        newTimer.schedule(timerTask, 2000L);
        epgRetryTimer = newTimer;
    }

    /**
     * Each digit restarts this 3 s wait; when it expires, mainHandler 301 plays the typed number.
     */
    private void startPopupTimer() {
        if (channelInputTimer != null) {
            channelInputTimer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.sendEmptyMessage(msgEpgTimeout);
            }
        };
        Timer newTimer = new Timer();
        newTimer.schedule(timerTask, 3000L);
        channelInputTimer = newTimer;
    }

    /**
     * Hides the menu 60 s after it was last opened (mainHandler 200).
     */
    private void startChannelTimer() {
        if (hideInfoTimer != null) {
            hideInfoTimer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.sendEmptyMessage(200);
            }
        };
        Timer newTimer = new Timer();
        newTimer.schedule(timerTask, 60 * 1000L);
        hideInfoTimer = newTimer;
    }

    /**
     * Each dialog reports its result through dismissListener, keyed by the request id passed here.
     */
    private void showDecodeDialog() {
        DecodeSelectDialog decodeDialog = new DecodeSelectDialog(context, decodeDialogId);
        decodeDialog.setOnDismissListener(dismissListener);
        decodeDialog.showDialog(decodeType);
    }

    /**
     * Needs currentChannel to be set; the dialog receives that channel's URL list and pathPos.
     */
    private void showPathDialog() {
        ResourceSelectDialog pathDialog = new ResourceSelectDialog(context, pathDialogId);
        pathDialog.setOnDismissListener(dismissListener);
        pathDialog.showDialog(currentChannel.getUrl(), pathPos);
    }

    private void showMenuDialog() {
        menuDialog = new SearchChannelDialog(context, menuDialogId);
        menuDialog.setOnDismissListener(dismissListener);
        menuDialog.showDialog();
    }

    /**
     * Only one 15 s fallback can be pending. A new one is armed only after it fired or
     * cancelSilentTimer has cleared the field.
     */
    private void startSilentTimer() {
        if (silentTimer == null) {
            silentTimer = new Timer();
            silentTimer.schedule(new ProgramTimerTask(), 15000L);
        }
    }

    /**
     * Re-registers the listeners on the view that decodeType selects and opens videoUrl, with the
     * body running on the UI thread. The stall deadline is first set 10 s ahead, so
     * monitorPlayback gives a new stream that long before restarting it. An empty videoUrl leaves
     * the view unopened.
     */
    private void startPlayer() {
        runOnUiThread(() -> {
            logger.d("decodPos =" + decodeType);
            stallCheckTime = System.nanoTime() + stallTimeoutNanos;
            if (decodeType == 0) {
                mediaPlayer.setOnPreparedListener(mp -> {
                    mp.start();
                    setLogoVisible(false);
                });
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    // After a failure the player is reset and the deadline moved to now, so the
                    // next TVCore onInfo passed to monitorPlayback restarts playback if nothing
                    // plays.
                    mp.reset();
                    stallCheckTime = System.nanoTime();
                    return true;
                });
                if (Build.VERSION.SDK_INT >= 17) {
                    mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                        logger.d("mediaPlayer onInfo =" + what);
                        switch (what) {
                            // Buffering start and end toggle the loading overlay. The first
                            // rendered frame moves the stall deadline to now, so any later onInfo
                            // that finds the view not playing restarts it at once.
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                setLogoVisible(true);
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                setLogoVisible(false);
                                break;
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                stallCheckTime = System.nanoTime();
                                break;
                        }
                        return false;
                    });
                }
                // For a live stream, completion is treated like a stall: the deadline is moved to
                // now.
                mediaPlayer.setOnCompletionListener(mp -> stallCheckTime = System.nanoTime());
                try {
                    if (!TextUtils.isEmpty(videoUrl)) {
                        mediaPlayer.setVideoPath(videoUrl);
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (decodeType == 1) {
                ijkPlayer.setOnPreparedListener(iMediaPlayer -> {
                    iMediaPlayer.start();
                    setLogoVisible(false);
                });
                ijkPlayer.setOnErrorListener((iMediaPlayer, what, extra) -> {
                    iMediaPlayer.reset();
                    stallCheckTime = System.nanoTime();
                    return false;
                });
                ijkPlayer.setOnInfoListener((iMediaPlayer, what, extra) -> {
                    logger.d("ijk onInfo =" + what);
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            setLogoVisible(true);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            setLogoVisible(false);
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            stallCheckTime = System.nanoTime();
                            break;
                    }
                    return false;
                });
                ijkPlayer.setOnCompletionListener(iMediaPlayer -> stallCheckTime = System.nanoTime());
                try {
                    if (!TextUtils.isEmpty(videoUrl)) {
                        ijkPlayer.setVideoPath(videoUrl);
                        ijkPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops only the view that decodeType selects, on the UI thread.
     */
    private void stopPlayback() {
        runOnUiThread(() -> {
            if (decodeType == 0) {
                mediaPlayer.stopPlayback();
            } else if (decodeType == 1) {
                ijkPlayer.stopPlayback();
            }
        });
    }

    /**
     * Called on each parsed TVCore event and on a non-zero ForceTV speed. Only when a fallback was
     * pending does it send 10002, which timerHandler ignores.
     */
    private void cancelSilentTimer() {
        if (silentTimer != null) {
            silentTimer.cancel();
            silentTimer = null;
            timerHandler.sendEmptyMessage(msgStopPlayer);
        }
    }

    /**
     * Forwards view clicks to the search dialog. Until showMenuDialog has run once, such clicks
     * are dropped.
     */
    public void doClick(View v) {
        if (menuDialog != null) {
            menuDialog.doClick(v);
        }
    }

    /**
     * Stops the player view and TVCore, and calls ForceTV.stopAllChannels on the ForceTV thread.
     * Removing pending 10003 messages ends the ForceTV info polling loop.
     */
    private void stopAll() {
        stopPlayback();
        tvCore.stop();
        if (forceHandler != null) {
            forceHandler.sendEmptyMessage(msgStopPlayer);
            forceHandler.removeMessages(msgRestartPlayer);
        }
    }

    @Override
    @SuppressLint("ShowToast")
    public void onBackPressed() {
        // A first Back closes the menu; a Back with the menu hidden saves the position and leaves.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            setControlsVisible(false);
        } else {
            saveHistory();
            finish();
        }
    }

    /**
     * Sent once from onCreate, so a music app pauses before live audio starts.
     */
    private void stopMusicService() {
        try {
            Intent intent = new Intent();
            intent.setAction(musicPauseAction);
            intent.putExtra(commandKey, stopValue);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. decodeType from loadSharedData picks the visible view in updateVideoViews,
     * the views must exist before updateVideoViews runs, and mainHandler must exist before
     * initData sends message 1 to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        tvCore = MyApplication.getInstance().getTVCore();
        {
            // ForceTV gets its own HandlerThread, so URL resolution, channel-info polling and
            // playback requests run off the main thread.
            forceTv = new ForceTV();
            forceThread = new HandlerThread("ForceTV_Handler");
            forceThread.start();
            forceHandler = new ForceTvHandler(forceThread.getLooper());
        }
        stopMusicService();
        setContentView(R.layout.activity_live);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadSharedData();
        findViews();
        updateVideoViews();
        initHandlers();
        showOverlayText("initing....");
        initData();
        // Starts the one-second tick that performs the delayed playback after channel switching.
        startProgramTimer();
        registerMsgReceiver();
    }

    @Override
    protected void onPause() {
        // Leaving the screen hides the menu and stops the player view, TVCore and ForceTV.
        // onRestart starts the current channel again from path 0.
        super.onPause();
        setControlsVisible(false);
        stopAll();
        logger.d("onPause..onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restartCurrent();
    }

    @Override
    protected void onResume() {
        destroyed = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.d("onStop..onStop");
        // While stopped, the handlers and TVCore event handling drop their work; onResume clears
        // the flag.
        destroyed = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo event) {
        // The event id becomes the report's exceptionId; an id of 0 sends nothing.
        requestExceptionReport(event.getId());
    }

    /**
     * Maps TVCore event names to codes, and each recognised event is parsed by handleEvent.
     * onPrepared starts the player only when handleEvent found an HLS URL, and onInfo also runs
     * the stall checks. An unknown name leaves the code at -1 and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        if (destroyed) {
            return;
        }
        String state = event.event;
        int code = -1;
        switch (state) {
            case "onInited":
                code = 0;
                break;
            case "onPrepared":
                code = 1;
                break;
            case "onStart":
                code = 2;
                break;
            case "onQuit":
                code = 5;
                break;
            case "onInfo":
                code = 3;
                break;
            case "onStop":
                code = 4;
                break;
        }
        switch (code) {
            case 0:
            case 4:
            case 5:
                handleEvent(event.event, event.result);
                break;
            case 2:
                handleEvent(event.event, event.result);
                break;
            case 1:
                if (handleEvent(event.event, event.result)) {
                    startPlayer();
                }
                break;
            case 3:
                handleEvent(event.event, event.result);
                monitorPlayback();
                break;
        }
    }

    /**
     * A guide list arriving over EventBus closes the guide popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<EpgItem> epgItems) {
        if (epgPopup.isShowing()) {
            epgPopup.dismiss();
        }
    }

    /**
     * Every key also reaches the default handling, except Menu on the channel list and KEYCODE_ZOOM_OUT.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.d("keyCode =" + keyCode);
        switch (keyCode) {
            // Opens the menu when it is hidden, with the playing channel's category and row
            // selected.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (menuLayout.getVisibility() == View.GONE) {
                    setInfoVisible(false);
                    setControlsVisible(true);
                    showProgramLocation();
                }
                break;
            // On the channel list, Menu toggles the highlighted channel as a favourite and
            // consumes the key; elsewhere it opens the decoder dialog.
            case KeyEvent.KEYCODE_MENU:
                if (channelListView.isFocused()) {
                    int selectedItemPosition = channelListView.getSelectedItemPosition();
                    logger.d("channelPosition =" + selectedItemPosition);
                    if (!channelsInGroup.isEmpty() && selectedItemPosition >= 0 && selectedItemPosition < channelsInGroup.size()) {
                        toggleFavorite(channelsInGroup.get(selectedItemPosition));
                    }
                    return true;
                }
                setControlsVisible(false);
                setInfoVisible(false);
                showDecodeDialog();
                break;
            case KeyEvent.KEYCODE_F6:
                setInfoVisible(true);
                break;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                showMenuDialog();
                return true;
            case KeyEvent.KEYCODE_0:
                appendChannelDigit("0");
                break;
            case KeyEvent.KEYCODE_1:
                appendChannelDigit("1");
                break;
            case KeyEvent.KEYCODE_2:
                appendChannelDigit("2");
                break;
            case KeyEvent.KEYCODE_3:
                appendChannelDigit("3");
                break;
            case KeyEvent.KEYCODE_4:
                appendChannelDigit("4");
                break;
            case KeyEvent.KEYCODE_5:
                appendChannelDigit("5");
                break;
            case KeyEvent.KEYCODE_6:
                appendChannelDigit("6");
                break;
            case KeyEvent.KEYCODE_7:
                appendChannelDigit("7");
                break;
            case KeyEvent.KEYCODE_8:
                appendChannelDigit("8");
                break;
            case KeyEvent.KEYCODE_9:
                appendChannelDigit("9");
                break;
            // Up plays the next channel and down the previous one, wrapping round at the ends.
            // switchChannel ignores them while the menu is shown, leaving list navigation to the
            // default handling.
            case KeyEvent.KEYCODE_DPAD_UP:
                switchChannel(true);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                switchChannel(false);
                break;
            // From the channel list, Left brings back the category list at the current category.
            // With the menu hidden it opens the search dialog. Otherwise, when neither the date
            // list nor the category list is shown, it moves focus to the channel list. The breaks
            // skip the pane-hiding message at the end.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (channelListView.getVisibility() == View.VISIBLE && channelListView.isFocused()) {
                    cateListView.setVisibility(View.VISIBLE);
                    cateListView.setFocusable(true);
                    cateListView.setFocusableInTouchMode(true);
                    cateListView.requestFocus();
                    cateListView.setSelection(classifyPos);
                    cateAdapter.setmSelected(classifyPos);
                } else {
                    if (menuLayout.getVisibility() == View.VISIBLE && channelListView.isFocused()) {
                        break;
                    }
                    if (menuLayout.getVisibility() == View.GONE) {
                        showMenuDialog();
                        break;
                    }
                    if (dateListView.getVisibility() != View.GONE || cateListView.getVisibility() != View.GONE) {
                        break;
                    }
                    channelListView.setFocusable(true);
                    epgListView.setFocusable(false);
                    channelListView.setFocusableInTouchMode(true);
                    channelListView.requestFocus();
                }
                uiHandler.sendEmptyMessage(10004);
                break;
            // From the channel list with no guide pane open, Right shows the date list at today
            // and loads today's guide. From the category list it moves focus to the channels. With
            // the menu hidden it opens the source path dialog.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                logger.d("mLeftMenuListView.isFocused()=" + cateListView.isFocused());
                if (menuLayout.getVisibility() == View.VISIBLE && channelListView.isFocused()
                        && epgContainer.getVisibility() != View.VISIBLE) {
                    cateListView.setVisibility(View.GONE);
                    cateListView.setFocusable(false);
                    dateListView.setVisibility(View.VISIBLE);
                    dateListView.setSelection(6);
                    dateAdapter.setmSelected(6);
                    dateAdapter.notifyDataSetChanged(6);
                    epgOtherDayFlag = false;
                    refreshEpgDate();
                    break;
                }
                if (cateListView.isFocused()) {
                    cateListView.setVisibility(View.GONE);
                    channelListView.setFocusable(true);
                    channelListView.setFocusableInTouchMode(true);
                    channelListView.requestFocus();
                    break;
                }
                if (menuLayout.getVisibility() != View.VISIBLE && currentChannel != null) {
                    showPathDialog();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses a TVCore event payload and updates the overlay text, the video URL or the retry
     * state. It returns false when the payload is not JSON or an onPrepared lacks "hls", and true
     * otherwise. Any parsed event cancels the 15 s silence fallback.
     */
    private boolean handleEvent(String type, String payload) {
        JSONObject json = null;
        try {
            json = new JSONObject(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return false;
        }
        cancelSilentTimer();
        if (overlayText != null) {
            overlayText.setText("");
        }
        String msg = null;
        if (type.equals("onInited")) {
            // Auth results -203 and -204 show toasts 13 and 14. A "tvcore" value other than 0, or
            // a missing one, counts as an init error.
            int auth = json.optInt("auth");
            if (auth == -203) {
                errorHandler.sendEmptyMessage(13);
            } else if (auth == -204) {
                errorHandler.sendEmptyMessage(14);
            }
            int tvCore = json.optInt("tvcore", 1) == 0 ? 0 : 1;
            if (tvCore == 0) {
                msg = "Ready to go!";
            } else {
                errorHandler.sendEmptyMessage(12);
                msg = "Init error!";
            }
        }
        if (type.equals("onPrepared")) {
            // Without an "hls" field there is nothing to play, so onEventMainThread does not call
            // startPlayer.
            if (json.optString("hls", null) == null) {
                return false;
            }
            videoUrl = json.optString("hls", null);
        }
        if (type.equals("onInfo")) {
            hlsLastConn = json.optInt("hls_last_conn", 0);
            bufferPercent = json.optInt("buffer", 0);
            // download_rate is multiplied by 8 and divided by 1000, then divided by 8 again for
            // display, all with integer division. Example: 250000 gives 2000 and then 250, so a 37
            // % buffer shows "37%" and "250" followed by the kbs suffix.
            int speed = json.optInt("download_rate", 0) * 8 / 1000;
            msg = bufferPercent + "%" + "\n" + speed / 8;
        }
        if (type.equals("onStop")) {
            // A negative errno means the stream failed. For any errno other than -210 and -208,
            // timerHandler moves to the next source path; -104 also replays the current channel
            // after 4 s through mainHandler 10009.
            if (json.optInt("errno", 1) < 0) {
                msg = "stop: " + json.optInt("errno", 1) + "\n" + "0";
                showOverlayText(msg);
                if (json.optInt("errno", 1) != -210 && json.optInt("errno", 1) != -208) {
                    timerHandler.sendEmptyMessage(msgRestartPlayer);
                }
                if (json.optInt("errno", 1) == -104) {
                    mainHandler.sendEmptyMessageDelayed(msgRetryPlay, 4000L);
                }
            }
        }
        if (type.equals("onQut")) {
        }
        if (msg != null) {
            showOverlayText(msg);
        }
        return true;
    }

    /**
     * Restores the decoder and the last position. A value that does not parse aborts the remaining
     * reads and leaves later fields at their initial values. A missing category yields 0, which
     * initClassifyPosition treats as the default category.
     */
    private void loadSharedData() {
        try {
            String decodePosStr = new SharedPreferencesUtils(context).getStringData(decodePosKey);
            if (null != decodePosStr && !decodePosStr.equals("")) {
                decodeType = Integer.parseInt(decodePosStr);
            } else {
                decodeType = 0;
            }
            String classifyPosStr = new SharedPreferencesUtils(context).getStringData(classifyIdKey);
            if (null != classifyPosStr && !classifyPosStr.equals("")) {
                savedClassifyPos = Integer.parseInt(classifyPosStr);
                classifyPos = savedClassifyPos;
            } else {
                savedClassifyPos = 0;
            }
            String channelPosStr = new SharedPreferencesUtils(context).getStringData(channelIndexKey);
            if (null != channelPosStr && !channelPosStr.equals("")) {
                savedChannelPos = Integer.parseInt(channelPosStr);
                channelPos = savedChannelPos;
            } else {
                savedChannelPos = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.d("fetchSharedData....exec.");
        }
    }

    /**
     * Runs on the ForceTV thread. It asks ForceTV for the current channel's statistics and hands
     * them to mainHandler, whose 10004 case shows the speed.
     */
    private void refreshForceTvInfo() {
        logger.d("forceTvChannelInfo.....");
        String[] temp = parseP2pParts();
        if (temp == null) {
            return;
        }
        if (forceTv == null) {
            return;
        }
        ForceTVChannelInfo info = forceTv.getChannelInfoListener(temp[1]);
        if (info == null) {
            return;
        }
        Message msg = new Message();
        msg.what = msgForceTvInfo;
        msg.obj = info;
        mainHandler.sendMessage(msg);
    }

    /**
     * Runs on the ForceTV thread. ForceTV turns the two URL parts into a local play URL,
     * mainHandler 1000 starts the player with it, and a first info poll is scheduled 1.5 s later.
     * An empty result stops here.
     */
    private void loadForceTvUrl() {
        if (forceTv == null) {
            return;
        }
        String[] temp = parseP2pParts();
        if (temp == null) {
            return;
        }
        videoUrl = forceTv.getPlayUrl(temp[0], temp[1]);
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        mainHandler.sendEmptyMessage(msgCodec);
        forceHandler.sendEmptyMessageDelayed(msgRestartPlayer, 1500L);
    }

    private String[] parseP2pParts() {
        List<ChannelUrlItem> proUrlList = currentChannel.getUrl();
        if (proUrlList == null || proUrlList.size() == 0) {
            return null;
        }
        if (pathPos >= proUrlList.size()) {
            pathPos = proUrlList.size() - 1;
        }
        String url = proUrlList.get(pathPos).getPath();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.contains("://")) {
            return null;
        }
        String[] temp = url.substring(url.indexOf("//") + 2).split("/");
        if (temp.length != 2) {
            return null;
        }
        return temp;
    }

    /**
     * Fills the info bar from epgItems: the running programme's start, end and title, the next
     * programme's title, the date and time, and a rounded progress percentage. Yesterday's guide
     * is requested instead when the first entry starts at or after now.
     */
    private void updateEpgProgressAndFinish() {
        try {
            String dateTime = dateTimeFormat.format(new Date());
            boolean found = false;
            // Formatting now and parsing back its "HH:mm" part gives the current time on the same
            // fixed day as the parsed programme times.
            nowTime = timeFormat.parse(dateTime.split(" ")[1]);
            if (epgItems == null || epgItems.size() <= 0) {
                epgStartText.setText("");
                epgEndText.setText("");
                epgTitleText.setText("");
                epgNowText.setText("");
                dateText.setText(dateTime);
                return;
            }
            nowMillis = nowTime.getTime();
            String epgTimeStr = epgItems.get(0).getTime();
            epgTitleStrNub = epgItems.get(0).getTitle();
            String[] timeArray = epgTimeStr.split("-");
            if (timeArray != null && timeArray.length > 2) {
                // Element 0 of the dash split is the start and element 2 the end. Each is trimmed
                // and cut at its last colon, so a value such as "20:30:00" becomes "20:30".
                epgStartStr = timeArray[0].trim().substring(0, timeArray[0].trim().lastIndexOf(":"));
                epgEndStr = timeArray[2].trim().substring(0, timeArray[2].trim().lastIndexOf(":"));
                epgStartMillis = timeFormat.parse(epgStartStr).getTime();
                epgEndMillis = timeFormat.parse(epgEndStr).getTime();
                // The yesterday lookup also needs the menu closed and the date list unfocused, so
                // browsing other days does not trigger it.
                if (epgStartMillis >= nowMillis && menuLayout.getVisibility() == View.GONE && !dateListView.isFocused()) {
                    dateText.setText(dateTime);
                    // Yesterday's last programme has already ended, so the first entry is shown as
                    // upcoming, with zero progress.
                    if (pendingEpgEnd != 0L && nowMillis >= pendingEpgEnd) {
                        pendingEpgEnd = 0L;
                        epgStartText.setText(epgStartStr);
                        epgEndText.setText(epgEndStr);
                        epgTitleText.setText("");
                        epgNowText.setText(epgTitleStrNub);
                        epgSelectPos = 0;
                        epgDuration = Math.abs(epgEndMillis - epgStartMillis);
                        elapsedMillis = Math.abs(nowMillis - epgStartMillis);
                        progressPercent = (int) ((float) elapsedMillis / epgDuration * 100.0F + 0.5);
                        epgProgress.setProgress(0);
                        epgOtherDayFlag = false;
                        return;
                    }
                    // The first programme starts after now, so the running one is in yesterday's guide
                    epgOtherDayFlag = true;
                    showChannelEpg(getDateString(1, 0));
                    return;
                }
            }
            int index = 0;
            while (index < epgItems.size()) {
                emptyEpg = epgItems.get(index);
                // After a match, the loop reads one more entry, shows its title as the next
                // programme, then stops.
                if (found) {
                    String title = emptyEpg.getTitle();
                    epgNowText.setText(title);
                    break;
                }
                String[] timeStrArray = emptyEpg.getTime().split("-");
                if (timeStrArray != null && timeStrArray.length > 2) {
                    epgStartStr = timeStrArray[0].trim().substring(0, timeStrArray[0].trim().lastIndexOf(":"));
                    epgEndStr = timeStrArray[2].trim().substring(0, timeStrArray[2].trim().lastIndexOf(":"));
                    epgStartMillis = timeFormat.parse(epgStartStr).getTime();
                    epgEndMillis = timeFormat.parse(epgEndStr).getTime();
                    // An end earlier than the start marks a programme that crosses midnight, and
                    // it is taken as running. Absolute values keep the duration and elapsed time
                    // positive.
                    if (epgEndMillis - epgStartMillis < 0L) {
                        epgStartText.setText(epgStartStr);
                        epgEndText.setText(epgEndStr);
                        epgTitleText.setText(emptyEpg.getTitle());
                        found = true;
                        epgSelectPos = index;
                        epgDuration = Math.abs(epgEndMillis - epgStartMillis);
                        elapsedMillis = Math.abs(nowMillis - epgStartMillis);
                        progressPercent = (int) ((float) elapsedMillis / epgDuration * 100.0F + 0.5);
                        epgProgress.setProgress(progressPercent);
                    } else if (epgStartMillis < nowMillis && epgEndMillis > nowMillis) {
                        epgStartText.setText(epgStartStr);
                        epgEndText.setText(epgEndStr);
                        epgTitleText.setText(emptyEpg.getTitle());
                        found = true;
                        epgSelectPos = index;
                        epgDuration = epgEndMillis - epgStartMillis;
                        elapsedMillis = nowMillis - epgStartMillis;
                        // Example: start 20:00, end 21:00 and now 20:15 give 15 of 60 minutes, so
                        // 25.0 + 0.5 is truncated to 25 %.
                        progressPercent = (int) ((float) elapsedMillis / epgDuration * 100.0F + 0.5);
                        epgProgress.setProgress(progressPercent);
                    }
                }
                index++;
            }
            dateText.setText(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler on forceThread. ForceTV calls and playback requests block here instead of on the
     * main thread, and their results reach the UI through mainHandler or playbackHandler.
     */
    class ForceTvHandler extends Handler {

        public ForceTvHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 10001:
                    loadForceTvUrl();
                    break;
                case 10002:
                    if (forceHandler != null) {
                        forceHandler.removeMessages(msgRestartPlayer);
                    }
                    ForceTV.stopAllChannels();
                    break;
                // While the loading overlay is shown, the channel statistics are polled every 1.5
                // s. The loop ends once the overlay is hidden or 10002 removes the pending poll.
                case 10003:
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        if (forceHandler != null) {
                            forceHandler.removeMessages(msgRestartPlayer);
                        }
                        refreshForceTvInfo();
                        if (forceHandler != null) {
                            forceHandler.sendEmptyMessageDelayed(msgRestartPlayer, 1500L);
                        }
                    }
                    break;
                // msg.arg1 carries the channel's pbid and msg.obj the programme's time text from
                // playBackEpg.
                case 10005:
                    String param = (String) msg.obj;
                    requestPlayback(msg.arg1, param);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Controls the guide panes. A message first shows both containers and closes the popup, then
     * its case hides what it does not need. 10004 hides the panes, 10005 shows the guide list,
     * 10006 the loading text, 10007 the empty text, and 10008 puts yesterday's last programme on
     * the info bar.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // The last entry of yesterday's guide is the one running across midnight, and its end is
        // kept in pendingEpgEnd for updateEpgProgressAndFinish. nowMillis is the value that
        // updateEpgProgressAndFinish last computed; when it is past that end, the bar is left
        // unchanged.
        private void showEpgNow() {
            try {
                if (epgItemsNow == null || epgItemsNow.size() <= 0) {
                    return;
                }
                int lastPos = epgItemsNow.size() - 1;
                currentEpg = epgItemsNow.get(lastPos);
                String[] timeArray = currentEpg.getTime().split("-");
                if (timeArray.length > 2) {
                    epgStartStr = timeArray[0].trim().substring(0, timeArray[0].trim().lastIndexOf(":"));
                    epgEndStr = timeArray[2].trim().substring(0, timeArray[2].trim().lastIndexOf(":"));
                    epgStartMillis = timeFormat.parse(epgStartStr).getTime();
                    pendingEpgEnd = timeFormat.parse(epgEndStr).getTime();
                }
                if (nowMillis > pendingEpgEnd) {
                    return;
                }
                epgTitleText.setText(currentEpg.getTitle());
                epgStartText.setText(epgStartStr);
                epgEndText.setText(epgEndStr);
                epgNowText.setText("");
                epgDuration = pendingEpgEnd - epgStartMillis;
                elapsedMillis = nowMillis - epgStartMillis;
                progressPercent = (int) ((float) elapsedMillis / epgDuration * 100.0F + 0.5);
                epgProgress.setProgress(progressPercent);
                epgAdapter.notifyDataSetChanged(epgItemsNow, lastPos);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            epgContainer.setVisibility(View.VISIBLE);
            epgContainerAlt.setVisibility(View.VISIBLE);
            if (epgPopup.isShowing()) {
                epgPopup.dismiss();
            }
            switch (msg.what) {
                case 10004:
                    epgContainer.setVisibility(View.GONE);
                    epgContainerAlt.setVisibility(View.GONE);
                    epgListView.setVisibility(View.GONE);
                    dateListView.setVisibility(View.GONE);
                    break;
                case 10005:
                    epgAdapter.notifyDataSetChanged(epgItems);
                    epgLoadingText.setVisibility(View.GONE);
                    epgEmptyText.setVisibility(View.GONE);
                    epgListView.setVisibility(View.VISIBLE);
                    // When either the list selection or the adapter selection is today (index 6),
                    // the running programme is highlighted and scrolled to. Other days start at
                    // the top, with no highlight.
                    if (dateListView.getSelectedItemPosition() != 6 && dateAdapter.getmSelected() != 6) {
                        epgListView.setSelection(0);
                        epgAdapter.notifyDataSetChanged(epgItems, -1);
                    } else {
                        epgListView.setSelection(epgSelectPos);
                        epgAdapter.notifyDataSetChanged(epgItems, epgSelectPos);
                    }
                    break;
                case 10006:
                    epgLoadingText.setVisibility(View.VISIBLE);
                    epgEmptyText.setVisibility(View.GONE);
                    epgListView.setVisibility(View.GONE);
                    break;
                case 10007:
                    epgLoadingText.setVisibility(View.GONE);
                    epgEmptyText.setVisibility(View.VISIBLE);
                    epgListView.setVisibility(View.GONE);
                    break;
                case 10008:
                    epgContainer.setVisibility(View.GONE);
                    epgContainerAlt.setVisibility(View.GONE);
                    showEpgNow();
                    break;
                default:
                    epgContainer.setVisibility(View.GONE);
                    epgContainerAlt.setVisibility(View.GONE);
                    epgListView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private void initHandlers() {
        // Codes 11 to 15 show error toasts, and handleEvent sends 12, 13 and 14. Code 16 logs out
        // and returns to MainActivity with the extras "errorCode" 210 and "errorCode2" 208.
        errorHandler = new Handler() {
            @SuppressLint("ShowToast")
            public void handleMessage(Message msg) {
                Toast toast = null;
                switch (msg.what) {
                    case 11:
                        toast = Toast.makeText(context, Configs.ERRORCODE.ERRORCODE_11, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case 12:
                        toast = Toast.makeText(context, Configs.ERRORCODE.ERRORCODE_12, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case 13:
                        toast = Toast.makeText(context, Configs.ERRORCODE.ERRORCODE_13, Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    case 14:
                        toast = Toast.makeText(context, Configs.ERRORCODE.ERRORCODE_14, Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    case 15:
                        toast = Toast.makeText(context, Configs.ERRORCODE.ERRORCODE_15, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case 16:
                        MyApplication.getInstance().getApi().logout();
                        Intent intent = new Intent(LiveActivity.this, MainActivity.class);
                        intent.putExtra("errorCode", "210");
                        intent.putExtra("errorCode2", "208");
                        startActivity(intent);
                        finish();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Ignores messages while destroyed is set.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    // The adapters must exist before the listeners that use them; restartCurrent
                    // then starts the saved channel.
                    case 1:
                        initAdapters();
                        setListeners();
                        restartCurrent();
                        break;
                    case 22:
                        cateListView.setSelection(0);
                        break;
                    case 101:
                        startPlayer();
                        break;
                    case 110:
                        // An http URL is played directly; other URLs go to the ForceTV thread to
                        // be resolved.
                        List<ChannelUrlItem> proUrlList = currentChannel.getUrl();
                        if (proUrlList == null || proUrlList.size() <= 0) {
                            return;
                        }
                        String url = proUrlList.get(pathPos).getPath();
                        if (url.indexOf("http") == 0) {
                            videoUrl = url;
                            Message msg1 = new Message();
                            msg1.what = msgPlayPath;
                            msg1.obj = url;
                            mainHandler.sendMessage(msg1);
                        } else if (forceHandler != null) {
                            forceHandler.sendEmptyMessage(msgCheckStatus);
                        }
                        break;
                    case 200:
                        setControlsVisible(false);
                        break;
                    case 400:
                        setInfoVisible(false);
                        break;
                    case 10004:
                        if (forceHandler != null) {
                            showForceTvSpeed((ForceTVChannelInfo) msg.obj);
                        }
                        break;
                    // Stops TVCore and replays the current channel from its first path. It is sent
                    // 4 s after errno -104 or after 15 zero-buffer reports.
                    case 10009:
                        tvCore.stop();
                        playCurrentChannel();
                        playChannel();
                        break;
                    case 100010:
                        ignoreSwitch = false;
                        break;
                    case 300:
                        emptyNotice.setText("");
                        break;
                    // Consumes the typed number. An unmatched number shows the notice for 2 s; a
                    // match becomes currentChannel and plays from path 0.
                    case 301:
                        try {
                            String numberStr = numberInput.getText().toString();
                            numberInput.setText("");
                            LiveChannelInfo liveChannelInfo = findChannelBySeq(numberStr);
                            if (liveChannelInfo == null) {
                                logger.d("no this video");
                                emptyNotice.setText(R.string.no_channel);
                                startEpgRetryTimer();
                            } else {
                                currentChannel = liveChannelInfo;
                                playCurrentChannel();
                                playChannel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1000:
                    case 1001:
                        startPlayer();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Runs on the main thread, so results from the ForceTV thread can touch views. 1 and 2
        // show and hide the loading overlay, and 10006 handles a playback response string.
        playbackHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        toggleSomething(true);
                        break;
                    case 2:
                        toggleSomething(false);
                        break;
                    case 10006:
                        String cateResp = (String) msg.obj;
                        handlePlaybackResponse(cateResp);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Asks for a recording of guide entry pos on the selected date. On today's date, the running
     * programme and later rows (pos past epgSelectPos) are refused, as are later dates. Otherwise
     * the channel at selectedPos needs a positive pbid, which is sent to the ForceTV thread with
     * the entry's time text. A refusal hides the loading overlay after 1 s and shows a toast.
     */
    private void playBackEpg(int pos) {
        playbackHandler.sendEmptyMessage(1);
        long epg_time = 0;
        long start_time_test = 0;
        long end_time = 0;
        EpgItem epgItemData = new EpgItem();
        SimpleDateFormat fmtHhmm = timeFormat;
        epgItemData = epgItems.get(pos);
        String timeShowText = "";
        if (epgItemData != null) {
            timeShowText = epgItemData.getTime();
            String timeStrS, timeStrE;
            String[] timeStrArray = timeShowText.split("-");
            if (timeStrArray != null && timeStrArray.length > 2) {
                timeStrS = timeStrArray[0].trim();
                timeStrE = timeStrArray[2].trim();
                timeStrS = timeStrS.substring(0, timeStrS.lastIndexOf(":"));
                timeStrE = timeStrE.substring(0, timeStrE.lastIndexOf(":"));
            } else {
                timeStrS = "";
                timeStrE = "";
            }
            // A parse failure leaves the times at 0, which skips the running-programme check
            // below.
            try {
                Date dateS = fmtHhmm.parse(timeStrS);
                Date dateE = fmtHhmm.parse(timeStrE);
                String strTime = fmtHhmm.format(new Date());
                Date nowTime_test = fmtHhmm.parse(strTime);
                start_time_test = dateS.getTime();
                end_time = dateE.getTime();
                epg_time = nowTime_test.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (selectedDate == null) {
            selectedDate = todayDate;
        }

        // Dates are yyyyMMdd strings compared as integers, so a later day is a larger number.
        if (Integer.parseInt(todayDate) >= Integer.parseInt(selectedDate)) {
            if (Integer.valueOf(todayDate).equals(Integer.valueOf(selectedDate))) {
                if (end_time - start_time_test > 0) {
                    if (epg_time >= start_time_test && epg_time <= end_time) {
                        logger.d("playBack today");
                        playbackHandler.sendEmptyMessageDelayed(2, 1000L);
                        showToast("The Playback has not been recorded yet.");
                        return;
                    }
                }
                if (pos > epgSelectPos) {
                    logger.d("playBack position");
                    playbackHandler.sendEmptyMessageDelayed(2, 1000L);
                    showToast("The Playback has not been recorded yet.");
                    return;
                }
            }
            logger.d("playBack selectCurrentChannelPos =" + selectedPos);
            LiveChannelInfo liveChannelInfo = channelsInGroup.get(selectedPos);
            logger.d("playBack liveChannelInfo =" + liveChannelInfo.getDname());
            // A negative pbid returns without a request or a toast; 0 falls through to the
            // refusal.
            if (liveChannelInfo.getPbid() != 0) {
                if (liveChannelInfo.getPbid() > 0) {
                    Message msg = new Message();
                    msg.what = msgPlayback;
                    msg.arg1 = liveChannelInfo.getPbid();
                    msg.obj = timeShowText;
                    if (forceHandler != null) {
                        forceHandler.sendMessage(msg);
                    }
                }
                return;
            }
            logger.d("playBack pbid =" + liveChannelInfo.getPbid());
        } else {
            logger.d("playBack date");
        }
        playbackHandler.sendEmptyMessageDelayed(2, 1000L);
        showToast("The Playback has not been recorded yet.");
    }

    /**
     * Shows or hides the loading overlay for a playback request.
     */
    private void toggleSomething(boolean toggle) {
        if (toggle) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Puts keys 1 to size into classifyStates, each mapped to null, creating the map first; a size
     * of 0 or less changes nothing.
     */
    @SuppressLint("UseSparseArrays")
    private void initChannelStates(int size) {
        if (size <= 0) {
            return;
        }
        if (classifyStates == null) {
            classifyStates = new HashMap<Integer, LiveChannelInfo>();
        }
        for (int i = 1; i <= size; i++) {
            classifyStates.put(i, null);
        }
    }

    /**
     * Starts a source URL after saving the position, stopping the view and showing the loading
     * overlay. The prefix picks the engine and the other engine is stopped: "force" or "p2p" goes
     * to ForceTV, "tvbus" to TVCore, and anything else straight to the view through mainHandler
     * 101. An empty URL returns with the overlay still showing.
     */
    private void playUrl(String url) {
        saveHistory();
        stopPlayback();
        setLogoVisible(true);
        loadChannelUrls();
        String str = url;
        if (TextUtils.isEmpty(str)) {
            return;
        } else if (str.indexOf("force") == 0 || str.indexOf("p2p") == 0) {
            tvCore.stop();
            if (forceHandler != null) {
                forceHandler.sendEmptyMessage(msgCheckStatus);
            }
        } else if (str.indexOf("tvbus") == 0) {
            if (forceHandler != null) {
                forceHandler.sendEmptyMessage(msgStopPlayer);
            }
            playTvbus(str);
        } else {
            tvCore.stop();
            if (forceHandler != null) {
                forceHandler.sendEmptyMessage(msgStopPlayer);
            }
            videoUrl = str;
            Message msg1 = new Message();
            msg1.what = msgPlayPath;
            msg1.obj = str;
            mainHandler.sendMessage(msg1);
        }
        clearInfoText();
    }

    /**
     * Showing the menu restarts its 60 s hide timer. Hiding it also hides the guide panes and
     * closes the password dialog.
     */
    private void setControlsVisible(boolean isShow) {
        if (isShow) {
            leftHint.setVisibility(View.GONE);
            showCateBtn.setVisibility(View.GONE);
            hideCateBtn.setVisibility(View.GONE);

            findViewById(R.id.ll_program).setVisibility(View.VISIBLE);
            decodeBtn.setVisibility(View.GONE);
            cateListView.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            epgContainerAlt.setVisibility(View.GONE);
            epgContainer.setVisibility(View.GONE);
            // Alpha 0x50 gives a translucent dark backdrop behind the menu; "#00000000" below is
            // fully transparent.
            infoBar.setBackgroundColor(Color.parseColor("#50111111"));
            startChannelTimer();
        } else {
            leftHint.setVisibility(View.GONE);
            showCateBtn.setVisibility(View.GONE);
            hideCateBtn.setVisibility(View.GONE);
            decodeBtn.setVisibility(View.GONE);
            cateListView.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            infoBar.setBackgroundColor(Color.parseColor("#00000000"));
            uiHandler.sendEmptyMessage(10004);
            if (passwordDialog != null) {
                if (passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
            }
        }
    }

    /**
     * Searches categories in cateList order and returns the first match, so a seq listed in
     * several categories resolves to the earliest one. It reads MyApplication.tvListProMap, not the
     * filtered channelMap. A match also saves its positions as history.
     */
    private LiveChannelInfo findChannelBySeq(String targetSeq) {
        LiveChannelInfo info = null;
        for (int i = 0; i < cateList.size(); i++) {
            LiveCateInfo cate = cateList.get(i);
            List<LiveChannelInfo> channels = MyApplication.tvListProMap.get(cate.getCateid());
            for (int n = 0; n < channels.size(); n++) {
                if (channels.get(n).getSeq().equals(targetSeq)) {
                    info = channels.get(n);
                    classifyPos = i;
                    channelPos = n;
                    new SharedPreferencesUtils(context).saveData(classifyIdKey, "" + classifyPos);
                    new SharedPreferencesUtils(context).saveData(channelIndexKey, "" + channelPos);
                    break;
                }
            }
            if (info != null) {
                break;
            }
        }
        return info;
    }

    /**
     * Called once the adapters exist. Touching either video view toggles the menu, and returning
     * false leaves the touch unconsumed.
     */
    private void setListeners() {
        cateListView.setOnItemClickListener(cateClickListener);
        cateListView.setOnItemSelectedListener(cateSelectedListener);
        channelListView.setOnItemClickListener(channelClickListener);
        channelListView.setOnItemSelectedListener(channelSelectedListener);
        channelListView.setOnFocusChangeListener(channelFocusListener);
        channelListView.setOnItemLongClickListener(channelLongClickListener);
        dateListView.setOnItemSelectedListener(dateSelectedListener);
        dateListView.setOnFocusChangeListener(dateFocusListener);
        dateListView.setOnItemClickListener(dateClickListener);
        epgListView.setOnItemClickListener(epgItemClickListener);
        epgListView.setOnItemSelectedListener(epgSelectedListener);
        epgListView.setOnFocusChangeListener(epgFocusOff);
        ijkPlayer.setOnTouchListener((v, event) -> {
            if (menuLayout.getVisibility() == View.GONE) {
                setInfoVisible(false);
                showProgramLocation();
                setControlsVisible(true);
            } else if (menuLayout.getVisibility() == View.VISIBLE) {
                setControlsVisible(false);
            }
            return false;
        });

        mediaPlayer.setOnTouchListener((v, event) -> {
            if (menuLayout.getVisibility() == View.GONE) {
                setInfoVisible(false);
                showProgramLocation();
                setControlsVisible(true);
            } else if (menuLayout.getVisibility() == View.VISIBLE) {
                setControlsVisible(false);
            }
            return false;
        });
    }

    /**
     * Changes the loading overlay only when its state differs.
     */
    private void setLogoVisible(boolean isLoading) {
        if (isLoading) {
            if (loadingLayout.getVisibility() != View.GONE) {
                return;
            }
        } else {
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                return;
            }
        }
        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a number of up to four digits; a fifth digit starts a new number, so "1234" followed
     * by 5 becomes "5". Each digit restarts the 3 s wait before mainHandler 301 looks the number
     * up.
     */
    private void appendChannelDigit(String input) {
        String currentVal = numberInput.getText().toString();
        if (null != currentVal) {
            if (currentVal.length() >= 4) {
                numberInput.setText(input);
            } else {
                numberInput.setText(numberInput.getText() + input);
            }
        }
        startPopupTimer();
    }

    /**
     * Does nothing without a current channel. Showing the bar requests today's guide
     * asynchronously, redraws progress at once from the guide already held, and hides the bar
     * after 6 s.
     */
    private void setInfoVisible(boolean isShow) {
        String channelName;
        if (currentChannel == null) {
            return;
        }
        if (isShow) {
            channelName = currentChannel.getDname();
            refreshEpgDate();
            updateEpgProgressAndFinish();
            infoBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.channal_display_bg));
            channelNumText.setText(currentChannel.getSeq());
            channelNameText.setText(channelName);
            infoLayout.setVisibility(View.VISIBLE);
            startHideEpgTimer();
        } else {
            infoBar.setBackgroundDrawable(null);
            infoLayout.setVisibility(View.GONE);
            if (epgHideTimer != null) {
                epgHideTimer.cancel();
            }
        }
    }

    private void setClassifyName(String name) {
        if (classifyText != null) {
            classifyText.setText(name);
        }
    }

    /**
     * Uses a custom toast layout placed at the right edge, 50 px in and 500 px down.
     */
    private void showToast(String text) {
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.toast, null);
        ((TextView) view.findViewById(R.id.showTxt)).setText(text);
        toast.setView(view);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    /**
     * Ticks once a second on the Timer's thread. The countdown, set to countdownStart by
     * switchChannel, reaches 0 on the next tick, and hideHandler moves playback to the main
     * thread.
     */
    private void startProgramTimer() {
        silentTimerRef = new Timer();
        silentTimerTask = new TimerTask() {
            public void run() {
                if (countingDown) {
                    //如果开始倒计时
                    countdown--;
                    if (countdown <= 0) {
                        hideHandler.sendEmptyMessage(0);
                        countingDown = false;
                    }
                }
            }
        };
        //开启定时
        silentTimerRef.schedule(silentTimerTask, 1000L, 1000L);
    }

    /**
     * Picks the data set from the "live_tv_type" extra, which defaults to 1. Type 1 uses
     * MyApplication.classifyList and tvListProMap with default index 2; other types keep only
     * categories 13 and 49, with default index 0. The default is written to the shared static
     * MyApplication.DEFAULT_CLASSIFY_INDEX. With no categories it returns before scheduling
     * message 1, so nothing plays; otherwise adapters and playback start 300 ms later.
     */
    private void initData() {
        dismissListener = new DismissListener();
        liveTvType = getIntent().getIntExtra("live_tv_type", 1);
        if (liveTvType == 1) {
            MyApplication.DEFAULT_CLASSIFY_INDEX = 2;
            cateList = MyApplication.classifyList;
            channelList = MyApplication.tvListProMap.get(MyApplication.ALL_CLASSIFY_ID);
            channelMap = MyApplication.tvListProMap;
        } else {
            MyApplication.DEFAULT_CLASSIFY_INDEX = 0;
            cateList = new ArrayList<>();
            for (LiveCateInfo cate : MyApplication.classifyList) {
                if (cate.getCateid() == 13 || cate.getCateid() == 49) {
                    cateList.add(cate);
                }
            }
            if (MyApplication.tvListProMap.containsKey(13) && MyApplication.tvListProMap.get(13) != null) {
                channelMap.put(13, Objects.requireNonNull(MyApplication.tvListProMap.get(13)));
            }
            if (MyApplication.tvListProMap.containsKey(49) && MyApplication.tvListProMap.get(49) != null) {
                channelMap.put(49, Objects.requireNonNull(MyApplication.tvListProMap.get(49)));
            }
        }
        logger.d("all_classify_id=" + MyApplication.ALL_CLASSIFY_ID);
        macAddress = MACUtils.getMac();
        appName = getResources().getString(com.iplay.iptv.R.string.app_name);
        appVersion = DeviceUtil.getVersionName();
        if (cateList == null || cateList.size() <= 0) {
            return;
        }
        initClassifyPosition();
        mainHandler.sendEmptyMessageDelayed(1, 300L);
        setClickListeners();
    }

    /**
     * Validates the restored position before use. An index at or beyond channelMap's size, -1 or 0
     * becomes the default category, and a channel index past its list becomes 0. A
     * password-protected category falls back to the default category's first channel. Example: a
     * saved index of 5 with four categories in the map selects the default.
     */
    private void initClassifyPosition() {
        if (savedClassifyPos >= channelMap.size() || savedClassifyPos == -1) {
            savedClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
            classifyPos = savedClassifyPos;
        }
        if (savedClassifyPos == 0) {
            savedClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
            classifyPos = savedClassifyPos;
        }
        if (savedChannelPos >= channelMap.get(cateList.get(savedClassifyPos).getCateid()).size()) {
            savedChannelPos = 0;
            channelPos = 0;
        }
        if (!TextUtils.isEmpty(cateList.get(savedClassifyPos).getPwd()) && !cateList.get(savedClassifyPos).getPwd().equals("0")) {
            savedClassifyPos = classifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
            savedChannelPos = channelPos = 0;
        }
        logger.d("historyClassifyIndex=" + savedClassifyPos);
        // If that entry is null, the first channel of the all-channels list is used instead.
        currentChannel = channelMap.get(cateList.get(savedClassifyPos).getCateid()).get(savedChannelPos);
        if (currentChannel == null) {
            currentChannel = channelMap.get(MyApplication.ALL_CLASSIFY_ID).get(0);
            classifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
            channelPos = 0;
        }
    }

    /**
     * Fills channelsInGroup from the current category before building the channel adapter, which
     * receives currentChannel's seq. The title shows the first category's name.
     */
    private void initAdapters() {
        channelsInGroup.clear();
        channelsInGroup.addAll(channelMap.get(cateList.get(classifyPos).getCateid()));
        cateAdapter = new LeftMenuAdapter(this, cateList);
        cateListView.setAdapter(cateAdapter);
        channelAdapter = new RightProgramAdapter(this, channelsInGroup, currentChannel.getSeq());
        channelListView.setAdapter(channelAdapter);
        try {
            if (cateList != null) {
                classifyName = cateList.get(0).getClassify();
            }
            setClassifyName(classifyName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        epgAdapter = new RightEpgAdapter(this, epgItems);
        epgListView.setAdapter(epgAdapter);
        initEpgDateAdapter();
    }

    /**
     * Builds the guide date labels as two-digit day numbers. Indexes 0 to 6 run from six days ago
     * to today; unless the channel at channelPos has classify id 1002, indexes 7 to 11 add the
     * next five days. Example: on day 10 of a month the labels are 04 to 10, then 11 to 15.
     */
    private void initEpgDateAdapter() {
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        calendar.setTime(new Date());
        monthText.setText(CommonConfigs.getMonth(currentMonth));
        dateLabels.clear();
        for (int i = 6; i >= 0; i--) {
            String dateStr = getDateString(i, 1);
            dateLabels.add(dateStr);
        }
        if ((channelsInGroup != null && !channelsInGroup.isEmpty()) &&
                (channelPos < channelsInGroup.size()) && (channelPos >= 0)) {
            int classifyId = channelsInGroup.get(channelPos).getClassifyId();
            logger.d("initEpgDateAdapter classifyId =" + classifyId);
            if (classifyId != 1002) {
                for (int i = 1; i < 6; i++) {
                    String dateStr = getDateString(-i, 1);
                    dateLabels.add(dateStr);
                }
            }
        }
        dateAdapter = new RightEpgDateAdapter(this, dateLabels);
        dateListView.setAdapter(dateAdapter);
    }

    /**
     * Returns the day i days before today, with a negative i giving a later day. It is formatted
     * as "dd" when pos is 1 and "yyyyMMdd" otherwise. Calendar is lenient, so a DAY_OF_YEAR of 0
     * or past the year's end rolls into the neighbouring year.
     */
    public static String getDateString(int i, int pos) {
        SimpleDateFormat sdf = null;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - i);
        Date date = calendar.getTime();
        if (pos == 1) {
            sdf = new SimpleDateFormat("dd");
        } else {
            sdf = new SimpleDateFormat("yyyyMMdd");
        }
        return sdf.format(date);
    }

    /**
     * Fetches the guide of the channel at channelPos in the shown list, for a yyyyMMdd date. A
     * channel without an alias has its guide cleared locally. The request goes to
     * CommonConstant.URL.epgUrl plus "alias/date.json" and is cached under that relative path for
     * 1,800,000 ms (30 minutes). With IF_NONE_CACHE_REQUEST, a cached copy is served through
     * onCacheSuccess without a network call.
     */
    public void showChannelEpg(final String nowDateDay) {
        //获取当前频道
        if (channelPos >= channelsInGroup.size()) {
            return;
        }
        LiveChannelInfo liveChannelInfo = channelsInGroup.get(channelPos);
        String getOrder = liveChannelInfo.getAlias();

        channelTitleText.setText(liveChannelInfo.getDname());

        if (TextUtils.isEmpty(getOrder)) {
            epgItems.clear();
            if (menuLayout.getVisibility() == View.VISIBLE && channelListView.isFocused()
                    && epgContainer.getVisibility() != View.VISIBLE) {
                uiHandler.sendEmptyMessage(10007);
            }
            updateEpgProgressAndFinish();
            return;
        }
        final String echdJson = getOrder + "/" + nowDateDay + ".json";
        String epgUrl = CommonConstant.URL.epgUrl + echdJson;
        logger.d("getOrder=" + currentChannel.getSeq());
        logger.d("epgUrl=" + epgUrl);
        OkGo.<EpgInfo>get(epgUrl).tag(this).cacheMode(CacheMode.IF_NONE_CACHE_REQUEST).cacheKey(echdJson).cacheTime(1800000L)
                .execute(new EpgCallback());
    }

    /**
     * Moving the highlight updates channelPos and selectedPos without playing, so the guide and
     * playback requests follow the highlighted row.
     */
    private AdapterView.OnItemSelectedListener channelSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (dateListView.getVisibility() == View.GONE && cateListView.getVisibility() == View.GONE) {
                channelListView.setFocusable(true);
                channelListView.setFocusableInTouchMode(true);
                channelListView.requestFocus();
            }
            channelPos = selectedPos = position;
            if (!dateListView.isFocused()) {
                uiHandler.sendEmptyMessage(10004);
            }
            setClassifyName(classifyName);
            uiHandler.sendEmptyMessage(10004);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * todayDate is also the reference that playBackEpg compares selected dates against.
     */
    public void refreshEpgDate() {
        todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        showChannelEpg(todayDate);
    }

    /**
     * Acts on dialog results by request id. Only a changed source path (101) or a search result
     * (102) breaks out to replay currentChannel at pathPos. A correct password (103) opens the
     * category without a prompt, and a new decoder (104) is saved and restarted.
     */
    private class DismissListener implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dialog) {
            if (dialog == null) {
                return;
            }
            BaseDialog listener = (BaseDialog) dialog;
            logger.d("getRequestId=" + listener.getRequestId());
            switch (listener.getRequestId()) {
                case 101:
                    ResourceSelectDialog pathDialog = ((ResourceSelectDialog) dialog);
                    if (pathPos != pathDialog.getPathPos()) {
                        // A path picked by hand turns off automatic fallback to later paths.
                        allowUrlFallback = false;
                        pathPos = pathDialog.getPathPos();
                        break;
                    }
                    return;
                case 102:
                    SearchChannelDialog menudia = ((SearchChannelDialog) dialog);
                    if (menudia.getLiveProgram() != null) {
                        currentChannel = menudia.getLiveProgram();
                        // The search result's index is taken as its position in the default
                        // category.
                        channelPos = currentChannel.getIndex();
                        classifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
                        pathPos = 0;
                        break;
                    }
                    return;
                case 103:
                    ChannelPwdDialog passwordDialog1 = ((ChannelPwdDialog) dialog);
                    if (passwordDialog1.isTrue()) {
                        selectClassify(cateAdapter.getmSelected(), false);
                    }
                    return;
                case 104:
                    DecodeSelectDialog decodeDialog = ((DecodeSelectDialog) dialog);
                    if (decodeDialog.getPos() != -1 && decodeType != decodeDialog.getPos()) {
                        stopPlayback();
                        decodeType = decodeDialog.getPos();
                        new SharedPreferencesUtils(context).saveData(decodePosKey, "" + decodeType);
                        restartPlayback();
                    }
                    return;
                default:
                    return;
            }
            String url = currentChannel.getUrl().get(pathPos).getPath();
            playUrl(url);
        }
    }

    /**
     * Steps through the current category, wrapping at both ends, and shows the info bar; the
     * stream starts on the next one-second tick through hideHandler. Example: with 10 channels, up
     * from 9 gives 0 and down from 0 gives 9. Exceptions are caught and printed.
     */
    private void switchChannel(boolean isAdd) {
        try {
            if (menuLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (currentChannel == null) {
                return;
            }
            countingDown = true;
            channelsInGroup.clear();
            channelsInGroup.addAll(channelMap.get(cateList.get(classifyPos).getCateid()));
            if (isAdd) {
                if ((channelPos + 1) < channelsInGroup.size()) {
                    channelPos++;
                } else {
                    channelPos = 0;
                }
            } else {
                // Down from 0 treats the position as the list size, so subtracting 1 lands on the
                // last channel.
                int currentChannelPos = channelPos - 1 >= 0 ? channelPos : channelsInGroup.size();
                channelPos = currentChannelPos - 1;
            }
            currentChannel = channelsInGroup.get(channelPos);
            selectedPos = channelPos;
            refreshEpgDate();
            countdown = countdownStart;
            playCurrentChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables path fallback and shows the info bar. It does not start a stream; playChannel or
     * the tick does that.
     */
    private void playCurrentChannel() {
        allowUrlFallback = true;
        if (currentChannel == null) {
            currentChannel = channelMap.get(0).get(0);
        }
        if (currentChannel == null) {
            return;
        }
        setInfoVisible(true);
    }

    /**
     * Plays currentChannel from its first source path. It is reached from a channel click, a typed
     * number, the switch tick and retry 10009.
     */
    @SuppressLint("UseSparseArrays")
    private void playChannel() {
        refreshEpgDate();
        bufferPercent = 0;
        pathPos = 0;
        setInfoVisible(true);
        if (currentChannel == null) {
            currentChannel = channelMap.get(0).get(0);
        }
        if (currentChannel == null) {
            return;
        }
        List<ChannelUrlItem> proList = currentChannel.getUrl();
        if (proList == null || proList.isEmpty()) {
            return;
        }
        if (pathPos >= proList.size()) {
            pathPos = 0;
        }
        String livePlayUrl = proList.get(pathPos).getPath();
        logger.d("test" + livePlayUrl + "--");
        playUrl(livePlayUrl);
    }

    /**
     * Any focus change on the guide list makes the channel list unfocusable; dateFocusListener
     * makes it focusable again.
     */
    private View.OnFocusChangeListener epgFocusOff = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            channelListView.setFocusable(false);
            channelListView.setFocusableInTouchMode(false);
        }
    };

    private View.OnFocusChangeListener dateFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            channelListView.setFocusable(true);
            channelListView.setFocusableInTouchMode(true);
            epgListView.setFocusable(true);
            epgListView.setFocusableInTouchMode(true);
        }
    };

    /**
     * The popup beside the highlighted guide row shows that entry's time, title and description.
     */
    private AdapterView.OnItemSelectedListener epgSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            EpgItem item = epgItems.get(position);
            if (item != null) {
                showPopup(view, position, epgItems.size(), 0);
                String title = item.getTime();
                String detail = item.getTitle();
                String desc = item.getDesc();
                popupTime.setText(title);
                popupTitle.setText(detail);
                popupDesc.setText(desc);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            logger.d("onNothingSelected");
        }
    };

    /**
     * Builds selectedDate from the two-digit day label. A label before today (index below 6) with
     * a larger day belongs to the previous month, and a label after today with a smaller day
     * belongs to the next month, carrying into the year. Example: if today's label is 02 in month
     * 1, index 3 holds 30, which is larger, so the date becomes month 12 of the previous year.
     */
    private AdapterView.OnItemSelectedListener dateSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            channelListView.setFocusable(true);
            channelListView.setFocusableInTouchMode(true);
            monthText.setText(CommonConfigs.getMonth(currentMonth));
            String dayStr = dateLabels.get(position);
            if (dayStr.length() < 2) {
                dayStr = "0" + dayStr;
            }
            Date nowDate = new Date();
            calendar.setTime(nowDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            if (position < 6) {
                if (Integer.parseInt(dayStr) > Integer.parseInt(dateLabels.get(6))) {
                    month = month - 1;
                    if (month == 0) {
                        month = 12;
                        year = year - 1;
                    }
                    String monthStr = month + "";
                    monthText.setText(CommonConfigs.getMonth(month));
                }
            }
            if (position > 6) {
                if (Integer.parseInt(dayStr) < Integer.parseInt(dateLabels.get(6))) {
                    month = month + 1;
                    if (month == 13) {
                        month = 1;
                        year = year + 1;
                    }
                    monthText.setText(CommonConfigs.getMonth(month));
                    String monthStr = month + "";

                }
            }
            String monthStr = "" + month;
            if (monthStr.length() < 2) {
                monthStr = "0" + month;
            } else {
                monthStr = month + "";
            }
            selectedDate = "" + year + monthStr + dayStr;
            showChannelEpg(selectedDate);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            channelListView.setFocusable(true);
            channelListView.setFocusableInTouchMode(true);
            logger.d("onNothingSelected");
        }
    };

    /**
     * Builds the date the same way as dateSelectedListener, and also marks the clicked row in the
     * adapter.
     */
    private AdapterView.OnItemClickListener dateClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String dayStr = "";
            dateAdapter.setmSelected(position);
            channelListView.setFocusable(true);
            channelListView.setFocusableInTouchMode(true);
            monthText.setText(CommonConfigs.getMonth(currentMonth));
            dayStr = dateLabels.get(position);
            if (dayStr.length() < 2) {
                dayStr = "0" + dayStr;
            }
            Date nowDate = new Date();
            calendar.setTime(nowDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            if (position < 6) {
                if (Integer.valueOf(dayStr) > Integer.valueOf(dateLabels.get(6))) {
                    month = month - 1;
                    if (month == 0) {
                        month = 12;
                        year = year - 1;
                    }
                    String monthStr = month + "";

                    monthText.setText(CommonConfigs.getMonth(month));
                }
            }
            if (position > 6) {
                if (Integer.valueOf(dayStr) < Integer.valueOf(dateLabels.get(6))) {
                    month = month + 1;
                    if (month == 13) {
                        month = 1;
                        year = year + 1;
                    }
                    monthText.setText(CommonConfigs.getMonth(month));
                    String monthStr = month + "";
                }
            }
            String monthStr = "" + month;
            if (monthStr.length() < 2) {
                monthStr = "0" + month;
            } else {
                monthStr = "" + month;
            }
            selectedDate = "" + year + monthStr + dayStr;
            showChannelEpg(selectedDate);
        }
    };

    /**
     * Only channels with classify id 1002 offer recordings; a click there requests playback of
     * that guide entry.
     */
    private AdapterView.OnItemClickListener epgItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logger.d("EpgInfo currentChannelPos =" + channelPos);
            if (channelsInGroup != null && !channelsInGroup.isEmpty() &&
                    (channelPos < channelsInGroup.size()) && (channelPos >= 0)) {
                int classifyId = channelsInGroup.get(channelPos).getClassifyId();
                logger.d("EpgInfo classifyId =" + classifyId);
                if (classifyId == 1002) {
                    playBackEpg(position);
                }
            }
        }
    };

    /**
     * ret_code 0 with data opens the VOD player. Otherwise the loading overlay hides after 1 s and
     * a toast is shown.
     */
    private void handlePlaybackResponse(String cateResp) {
        PlayBackResp playBackResp = new Gson().fromJson(cateResp, PlayBackResp.class);
        logger.d("playback cateResp = " + cateResp);
        if (playBackResp.getRet_code() == 0) {
            PlayBackInfo playBackInfo = playBackResp.getData();
            if (playBackInfo != null) {
                startPlaybackActivity(playBackInfo);
                return;
            }
            logger.d("playback plays == null");
        }
        playbackHandler.sendEmptyMessageDelayed(2, 1000L);
        showToast("The Playback has not been recorded yet.");
    }

    /**
     * Wraps the recording as a one-episode item (season 1, episode 1, mtype 5) for the VOD player
     * chosen by DeviceUtil.vodPlayerType. An empty p2purl returns without starting anything.
     */
    private void startPlaybackActivity(PlayBackInfo playBackInfo) {
        try {
            String url = playBackInfo.getP2purl();
            playBackInfo.getVideoname();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent();
            DramaInfo dramaInfo = new DramaInfo();
            dramaInfo.setDid(playBackInfo.getVideoid());
            dramaInfo.setDname(playBackInfo.getVideoname());
            dramaInfo.setMtype(5);
            intent.putExtra("dramaInfo", dramaInfo);
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setSeason(1);
            videoInfo.setEpisode(1);
            videoInfo.setVideoname(playBackInfo.getVideoname());
            videoInfo.setSubtitle("");
            videoInfo.setP2purl(playBackInfo.getP2purl());
            videoInfo.setVideoid(playBackInfo.getVideoid());
            intent.putExtra("videoInfo", videoInfo);
            if (DeviceUtil.vodPlayerType == CommonConstant.PlayerType.EXO_PLAYER) {
                intent.setClass(this, VodPlayerActivity.class);
            } else if (DeviceUtil.vodPlayerType == CommonConstant.PlayerType.IJK_PLAYER) {
                intent.setClass(this, IjkVodPlayerActivity.class);
            }
            startActivity(intent);
            playbackHandler.sendEmptyMessage(2);
        } catch (Exception e) {
            logger.e(e.toString());
        }
    }

    /**
     * Used after a decoder change: stops the old view, swaps visibility and starts videoUrl on the
     * new view.
     */
    private void restartPlayback() {
        stopPlayback();
        updateVideoViews();
        startPlayer();
    }

    /**
     * Shows only the view that decodeType selects; the MyVideoView surface is placed on top in Z
     * order.
     */
    private void updateVideoViews() {
        if (decodeType == 0) {
            mediaPlayer.setZOrderOnTop(true);
            mediaPlayer.setZOrderMediaOverlay(true);
            mediaPlayer.setVisibility(View.VISIBLE);
            ijkPlayer.setVisibility(View.GONE);
        } else {
            mediaPlayer.setVisibility(View.GONE);
            ijkPlayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The overlay text shows only while the loading overlay is visible, with the kbs string
     * appended; otherwise it is cleared. It runs on the UI thread.
     */
    private void showOverlayText(String info) {
        runOnUiThread(() -> {
            if (overlayText != null && loadingLayout.getVisibility() == View.VISIBLE) {
                overlayText.setText(info + getString(R.string.kbs));
            } else {
                overlayText.setText("");
            }
        });
    }

    /**
     * Starts currentChannel from path 0 as playUrl does, but without saving history or refreshing
     * the guide. It is used by mainHandler message 1 and by onRestart.
     */
    private void restartCurrent() {
        bufferPercent = 0;
        pathPos = 0;
        stopPlayback();
        setLogoVisible(true);
        setInfoVisible(true);
        loadChannelUrls();
        if (currentChannel == null) {
            currentChannel = channelMap.get(0).get(0);
        }
        if (currentChannel == null) {
            return;
        }
        List<ChannelUrlItem> proUrlList = currentChannel.getUrl();
        if (proUrlList != null && proUrlList.size() > 0) {
            String livePlayUrl = proUrlList.get(pathPos).getPath();
            logger.d("test" + livePlayUrl + "--");
            String str = livePlayUrl;
            if (TextUtils.isEmpty(str)) {
                return;
            }
            if (str.indexOf("force") == 0 || str.indexOf("p2p") == 0) {
                tvCore.stop();
                if (forceHandler != null) {
                    forceHandler.sendEmptyMessage(msgCheckStatus);
                }
            } else if (str.indexOf("tvbus") == 0) {
                if (forceHandler != null) {
                    forceHandler.sendEmptyMessage(msgStopPlayer);
                }
                playTvbus(str);
            } else {
                tvCore.stop();
                if (forceHandler != null) {
                    forceHandler.sendEmptyMessage(msgStopPlayer);
                }
                videoUrl = str;
                Message msg1 = new Message();
                msg1.what = msgPlayPath;
                msg1.obj = str;
                mainHandler.sendMessage(msg1);
            }
            clearInfoText();
        }
    }

    /**
     * Moves to the next source path unless fallback is off or the channel has one URL. Example:
     * with three URLs, a failure on path 0 moves to 1 and on 1 moves to 2. A failure on 2 makes
     * pathPos 3, which disables fallback without playing.
     */
    private void switchNextUrl() {
        if (allowUrlFallback && currentChannel.getUrl().size() != 1) {
            pathPos++;
            bufferPercent = 0;
            if (pathPos >= currentChannel.getUrl().size()) {
                allowUrlFallback = false;
            } else {
                playUrl(currentChannel.getUrl().get(pathPos).getPath());
            }
        }
    }

    /**
     * Counts consecutive onInfo reports with a 0 % buffer. The 15th schedules a replay of the
     * channel 4 s later and restarts the count.
     */
    private void checkStalled() {
        if (bufferPercent == 0) {
            zeroBufferCount++;
        } else {
            zeroBufferCount = 0;
        }
        if (zeroBufferCount >= 15) {
            zeroBufferCount = 0;
            mainHandler.sendEmptyMessageDelayed(msgRetryPlay, 4000L);
        }
    }

    /**
     * Runs on each TVCore onInfo. An hls_last_conn over 20 with a buffer over 50 % stops the view.
     * Then, once the stall deadline has passed, a view that is not playing is started again with
     * videoUrl.
     */
    private void monitorPlayback() {
        runOnUiThread(() -> {
            checkStalled();
            if (hlsLastConn > 20 && bufferPercent > 50) {
                stopPlayback();
            }
            if (System.nanoTime() > stallCheckTime) {
                if ((decodeType == 1 && !ijkPlayer.isPlaying())
                        || (decodeType == 0 && !mediaPlayer.isPlaying())) {
                    startPlayer();
                }
            }
        });
    }

    /**
     * The deadline is pushed to Long.MAX_VALUE, so monitorPlayback restarts nothing until
     * onPrepared leads to startPlayer, which sets a real deadline.
     */
    private void playTvbus(String url) {
        stallCheckTime = Long.MAX_VALUE;
        bufferPercent = 0;
        hlsLastConn = 0;
        tvCore.start(url);
    }

    /**
     * Gives the path adapter the current channel's URL list and the selected path index.
     */
    private void loadChannelUrls() {
        urlList = currentChannel.getUrl();
        pathAdapter.doNotifyDataSetChanged(urlList, pathPos);
    }

    /**
     * Opens the menu at the playing channel. It clamps classifyPos to cateList, selects that
     * category, refills the channel list from it and focuses row channelPos. It returns early when
     * no channel or channel adapter exists yet.
     */
    private void showProgramLocation() {
        if (currentChannel == null || TextUtils.isEmpty(currentChannel.getSeq())) {
            return;
        }
        if (channelAdapter == null) {
            return;
        }
        if (classifyPos >= cateList.size() || classifyPos == -1) {
            classifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
        }
        logger.d("programLocation currentClassifyPos =" + classifyPos);
        LiveCateInfo cate = cateList.get(classifyPos);
        classifyName = cate.getClassify();
        setClassifyName(classifyName);
        cateListView.setSelection(classifyPos);
        cateAdapter.setmSelected(classifyPos);
        channelsInGroup.clear();
        channelsInGroup.addAll(channelMap.get(cate.getCateid()));
        channelAdapter.notifyDataSetChanged(currentChannel.getSeq());
        channelListView.setFocusable(true);
        channelListView.setFocusableInTouchMode(true);
        channelListView.requestFocus();
        channelListView.setSelection(channelPos);
    }

    /**
     * Stops the five delayed-action timers and the one-second tick; exceptions are printed.
     */
    private void cancelTimers() {
        try {
            if (hideInfoTimer != null) {
                hideInfoTimer.cancel();
            }
            if (channelInputTimer != null) {
                channelInputTimer.cancel();
            }
            if (epgRetryTimer != null) {
                epgRetryTimer.cancel();
            }
            if (epgHideTimer != null) {
                epgHideTimer.cancel();
            }
            if (zapTimer != null) {
                zapTimer.cancel();
            }
            if (silentTimerRef != null) {
                silentTimerRef.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * download_flowkbps is divided by 8 for display, so "800" shows 100. A rate of 0 arms the 15 s
     * fallback to the next path, and any other rate cancels it.
     */
    private void showForceTvSpeed(ForceTVChannelInfo forceTVChannelInfo) {
        String speed = forceTVChannelInfo.getDownload_flowkbps();
        if (TextUtils.isEmpty(speed)) {
            return;
        }
        long rate = Long.valueOf(speed) / 8;
        overlayText.setText((int) rate + getString(R.string.kbs));
        if (rate == 0) {
            startSilentTimer();
        } else {
            cancelSilentTimer();
        }
    }

    /**
     * The dialog is built once and reused; each showing checks the given category's password.
     */
    private void showPasswordDialog(LiveCateInfo cateInfo) {
        // The dialog is created on first use and reused afterwards.
        if (passwordDialog == null) {
            passwordDialog = new ChannelPwdDialog(context,
                    passwordDialogId);
            passwordDialog.setOnDismissListener(dismissListener);
        }
        passwordDialog.showDialog(cateInfo);
    }

    /**
     * Shows the channels of the category at position, where -1 means the current one. A locked
     * category leaves the list empty and, when prompting is allowed, asks for the password, unless
     * epgOtherDay is set and it is the current category. Otherwise the list is filled and scrolled
     * to channelPos for the current category, or to the top for another.
     */
    private void selectClassify(int position, boolean showPasswordDialog) {
        if (position == -1) {
            position = classifyPos;
        }
        cateAdapter.setmSelected(position);
        LiveCateInfo cateInfo = cateList.get(position);
        findViewById(R.id.ll_program).setVisibility(View.VISIBLE);
        classifyName = cateInfo.getClassify();
        setClassifyName(classifyName);
        channelsInGroup.clear();
        if (showPasswordDialog && !(epgOtherDay && position == classifyPos) &&
                !TextUtils.isEmpty(cateInfo.getPwd()) && !"0".equals(cateInfo.getPwd())) {
            channelAdapter.notifyDataSetChanged();
            showPasswordDialog(cateInfo);
        } else {
            if (channelMap.get(cateInfo.getCateid()) != null) {
                channelsInGroup.addAll(channelMap.get(cateInfo.getCateid()));
                channelAdapter.notifyDataSetChanged(currentChannel.getSeq());
                if (cateInfo.getCateid() != cateList.get(classifyPos).getCateid()) {
                    channelListView.setSelection(0);
                } else {
                    channelListView.setSelection(channelPos);
                }
            }
        }
    }

    /**
     * Protected channels cannot be favourites. Favourite membership is checked against dname, not
     * seq.
     */
    private void toggleFavorite(LiveChannelInfo channelInfo) {
        if (MyApplication.channelPwdMap.containsKey(channelInfo.getSeq())) {
            return;
        }
        boolean isContain = false;
        for (String s : FavoriteChannelUtils.favoriteSet) {
            if (s.equals(channelInfo.getDname())) {
                isContain = true;
                break;
            }
        }
        logger.d("isContain FavoriteChannel=" + isContain);
        if (isContain) {
            FavoriteChannelUtils.deleteFavoriteChannel(channelInfo);
        } else {
            FavoriteChannelUtils.addFavoriteChannel(channelInfo);
        }
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the overlay speed text once a new URL has been dispatched.
     */
    private void clearInfoText() {
        overlayText.setText("");
    }

    /**
     * Runs on the ForceTV thread because getPlaybackInfo blocks. cateid carries the channel's pbid
     * and date carries the selected yyyyMMdd date. The response string goes to playbackHandler as
     * 10006.
     */
    private void requestPlayback(int cateid, String time) {
        JSONObject params = new JSONObject();
        logger.d("playback cateId =" + cateid);
        try {
            params.put("mtype", DeviceUtil.videoType);
            params.put("cateid", cateid);
            params.put("date", selectedDate);
            params.put("time", time);
            String playInfoResp = MyApplication.getInstance().getApi()
                    .getPlaybackInfo(params);
            Message msg = new Message();
            msg.what = msgEpgData;
            msg.obj = playInfoResp;
            playbackHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives guide downloads. When epgOtherDayFlag is set, the result is yesterday's guide for
     * the info bar. Otherwise it replaces epgItems and fills the menu only while the date list has
     * focus, after which the info bar is refreshed.
     */
    private class EpgCallback extends JsonCallback<EpgInfo> {

        @Override
        public void onError(Response<EpgInfo> response) {
            // A failed yesterday lookup changes nothing. Otherwise the guide is cleared, and the
            // empty text is shown if the date list has focus.
            if (!epgOtherDayFlag) {
                epgItems.clear();
                epgAdapter.notifyDataSetChanged();
                if (menuLayout.getVisibility() == View.VISIBLE && dateListView.isFocused()) {
                    uiHandler.sendEmptyMessage(10007);
                }
                updateEpgProgressAndFinish();
            }
        }

        @Override
        public void onStart(Request<EpgInfo, ? extends Request> request) {
            // Shows the loading text while the date list is open in the menu.
            if (!epgOtherDayFlag && menuLayout.getVisibility() == View.VISIBLE
                    && dateListView.getVisibility() == View.VISIBLE) {
                dateListView.requestFocus();
                uiHandler.sendEmptyMessage(10006);
            }
            super.onStart(request);
        }

        @Override
        public void onSuccess(Response<EpgInfo> response) {
            EpgInfo info = response.body();
            if (info != null && info.getEpgList() != null) {
                if (epgOtherDayFlag) {
                    epgItemsNow = info.getEpgList();
                    uiHandler.sendEmptyMessage(10008);
                } else {
                    // epgItems is replaced by the response's list object, so the adapter is handed
                    // the new list through uiHandler 10005.
                    epgItems = info.getEpgList();
                    if (menuLayout.getVisibility() == View.VISIBLE && dateListView.isFocused()) {
                        uiHandler.sendEmptyMessage(10005);
                    }
                }
            } else {
                epgItems.clear();
                epgAdapter.notifyDataSetChanged();
            }
            updateEpgProgressAndFinish();
        }

        @Override
        public void onCacheSuccess(Response<EpgInfo> response) {
            // Cached guides take the same routes: the menu list when the date list has focus,
            // yesterday's lookup when the menu is closed, and otherwise only the info bar.
            EpgInfo info = response.body();
            if (info != null && info.getEpgList() != null) {
                if (menuLayout.getVisibility() == View.VISIBLE && dateListView.isFocused()) {
                    epgItems = info.getEpgList();
                    uiHandler.sendEmptyMessage(10005);
                    return;
                }
                if (epgOtherDayFlag && menuLayout.getVisibility() == View.GONE && !dateListView.isFocused()) {
                    epgItemsNow = info.getEpgList();
                    uiHandler.sendEmptyMessage(10008);
                    return;
                }
                epgItems = info.getEpgList();
            } else {
                epgItems.clear();
                epgAdapter.notifyDataSetChanged();
            }
            updateEpgProgressAndFinish();
        }
    }

    /**
     * Report responses are not acted on.
     */
    class DecodeCallback implements AjaxUtil2.PostCallback {
        @Override
        public void Success(String result) {
        }

        @Override
        public void Failure(String url, int errorCode) {
        }
    }

    /**
     * Sends a problem report for the playing channel. An id of 0 or no channel sends nothing, and
     * while the five-minute gate is closed a toast is shown instead. The JSON carries the channel,
     * app name and version, device model, MAC and path index. It is AES-encrypted by AESUtil,
     * posted as the "JSONObject" parameter to CommonConstant.URL.adviceUrl, and confirmed with a
     * toast.
     */
    private void requestExceptionReport(int exceptionId) {
        if (exceptionId == 0) {
            return;
        }
        if (currentChannel == null) {
            return;
        }
        setControlsVisible(false);
        setInfoVisible(false);
        if (!exceptionAllowed) {
            showToast(getResources().getString(R.string.advice2));
            return;
        } else {
            exceptionAllowed = false;
        }
        AjaxParams params = new AjaxParams();
        JSONObject jobjs = new JSONObject();
        try {
            jobjs.put("exceptionId", "" + exceptionId);
            jobjs.put("programId", currentChannel.getSeq());
            jobjs.put("programType", "1");
            jobjs.put("programName", currentChannel.getDname());
            jobjs.put("appName", appName);
            jobjs.put("appVersion", appVersion);
            jobjs.put("boxModel", android.os.Build.MODEL);
            jobjs.put("mac", macAddress);
            jobjs.put("pathPos", pathPos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataStr = jobjs.toString();
        String string = "";
        try {
            // If encryption throws, an empty string is posted.
            string = AESUtil.getInstance().encryptAESURL(dataStr, "REPLACE_WITH_REPORT_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            params.put("JSONObject", string);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String tipMsg = currentChannel.getDname() + "(" + currentChannel.getSeq() + ")," + getResources().getString(R.string.advice1);
        showToast(tipMsg);
        startHideTimer();
        new AjaxUtil2().post(CommonConstant.URL.adviceUrl, params, new DecodeCallback());
    }

}
