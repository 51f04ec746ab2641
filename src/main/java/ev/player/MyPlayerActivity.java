/*
 * Runs the full-screen live TV player. It loads categories and channels from the application's
 * shared lists, restores the last watched channel, and plays each channel's current source along
 * one of three paths chosen by URL prefix: the ForceTV engine on a background HandlerThread, the
 * TVCore engine whose callbacks arrive as EventBus events, or ExoPlayer directly. Every path ends
 * in startPlayback, which builds an ExoPlayer media source from playbackUrl on the UI thread.
 * Remote keys, touches and several Timers drive an overlay of category, channel, EPG-date and EPG
 * lists, with the playing channel, its list position and its source index held in shared fields.
 * Silent or failing sources are replaced by the channel's next URL, and past programmes of one
 * category can be opened in a separate VOD player.
 */
package ev.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.iplay.util.MACUtils;
import com.solvetia.ai.livetv.R;
import com.drarilin.android.ForceTV;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.lzy.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tvbus.engine.TVCore;

import ev.player.adapter.Adapter_PathItems;
import ev.player.adapter.LeftMenuAdapter;
import ev.player.adapter.RightEpgAdapter;
import ev.player.adapter.RightEpgDateAdapter;
import ev.player.adapter.RightProgramAdapter;
import ev.player.broadcast.MsgBroadcastReceiver;
import ev.player.dialog.DecodeSelectDialog;
import ev.player.dialog.NewPwdDialog;
import ev.player.dialog.ResourceSelectDialog;
import ev.player.dialog.SearchChannelDialog;
import ev.player.model.EpgInfo;
import ev.player.model.FeedbackInfo;
import ev.player.model.PlayBackResp;
import ev.player.model.TVBusEvent;
import ev.player.util.AESUtil;
import ev.player.util.AjaxUtil2;
import ev.player.util.Configs;
import ev.player.util.ScreenUtils;
import ev.player.util.SharedPreferencesUtils;

import eldenex.common.model.PlayBackInfo;
import eldenex.common.util.CommonConfigs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlayerActivity extends BaseActivity {
    /**
     * Shared logging helper; every state change below is logged through it rather than through
     * android.util.Log, except the track dumps in onTracksChanged.
     */
    private Logger logger = Logger.getInstance();
    /**
     * Request ids handed to each dialog so MyDialogDismissListener can tell, from
     * BaseDialog.getRequestId, which dialog closed and which result to read back.
     */
    private final int DIALOG_RESOURCE_SELECT_REQID = 101;
    private final int DIALOG_SEARCH_CHANNEL_REQID = 102;
    private final int DIALOG_PASSWD_CHANNEL_REQID = 103;
    private final int DIALOG_SELECT_REQID = 104;
    /**
     * True while the playing channel comes from a category with a password. changeChannelList
     * skips the password prompt while it is set.
     */
    private boolean isPlayingHot;
    private ForceTV forceTV = null;
    /**
     * Runs on handlerThread's looper, so ForceTV calls, channel-info polling and the playback
     * lookup in getEpgUrl stay off the UI thread.
     */
    private ForceTVHandler forceTVHandler;
    private HandlerThread handlerThread;
    /**
     * Single engine instance taken from the application object. It is stopped before any other
     * engine starts, so only one engine feeds a stream at a time.
     */
    private TVCore mTVCore; //TVBUS核心库对象
    private NewPwdDialog channelPwdDialog;
    private MyDialogDismissListener onDismissListener;
    private TextView tvEpgTime; //epg节目单播放时间
    private TextView tvEpgChannelName; //epg节目单节目名称
    private TextView tvEpgDesc; //epg节目单节目描述
    private PopupWindow mPopupWindow; //epg节目弹窗
    private List<LiveCateInfo> classifyList = null; //左边list的数据源  直播分类
    /**
     * Maps a category id (LiveCateInfo.getCateid) to its channel list. For liveType 1 it is the
     * application's own map. Otherwise it is a new map holding only ids 13 and 49.
     */
    private Map<Integer, List<LiveChannelInfo>> allTvListProMap = new HashMap<>(); //直播分类id，节目列表
    /**
     * Today's (or the selected date's) programme list. CacheCallBack replaces it, and it drives
     * both the EPG list adapter and initChannelBar.
     */
    private List<EpgItem> epgList = new ArrayList<>(); //epg列表
    /**
     * The previous day's programme list, fetched only when today's first programme has not started
     * yet. Its last item fills the channel bar in initForwardChannelBar.
     */
    private List<EpgItem> forwardEpgList = new ArrayList<>(); //epg列表
    /**
     * Message codes for aPlayerHandler. Their values differ from one another within that handler's
     * switch, though some coincide with codes of other handlers.
     */
    private final int INITDATA_COMPLETE = 1; //初始化数据完成
    private final int FORCE_UDP_FIRSTPLAY = 1000; //force链接成功
    private final int FORCE_UDP_SWITCHPLAY = 1001; //force链接成功
    private final int HTTP_SUCCESS = 101; //请求地址信息回调
    private final int SWITCH_CHAN_CHANNEL = 110; //获取下一个源
    private final int SHOW_LISTVIEW = 200; //隐藏节目列表
    private final int NUMBER_TO_SWITCH = 301; //通过数字切换：若存在则切台,若不存在给出提示
    private final int NUMBER_TO_SWITCH_NOCHANNEL = 300; //提示框消失
    private final int HIDE_CHANNEL_STATE = 400; //提示框消失
    /**
     * Kept final and refilled with clear/addAll because RightProgramAdapter is built on this same
     * list object. Reassigning it would leave the adapter showing a stale list.
     */
    private final List<LiveChannelInfo> rightProList = new ArrayList<>(); //直播节目
    /**
     * Index of the category shown first when no history exists. initData sets it to 2 for liveType
     * 1 and to 0 otherwise.
     */
    private int DEFAULT_CLASSIFY_INDEX = 2;
    /**
     * Captured from DEFAULT_CLASSIFY_INDEX at construction, so it starts at 2 even when initData
     * later lowers the default to 0. initNowChannelByAllChannel overwrites it.
     */
    private int currentClassifyPos = DEFAULT_CLASSIFY_INDEX;    //当前直播分类位置
    /**
     * Position of the playing (or, while browsing, the highlighted) channel within rightProList.
     * It indexes rightProList in getEpgIfNoneCacheRequest and keyPressDown.
     */
    private int currentChannelPos = 0;  //当前播放节目在list的位置pos
    private int selectCurrentChannelPos = 0;    //当前选中的播放节目在list的位置pos
    /**
     * The playing channel. Most handlers return early or guard when it is null, which happens
     * until initNowChannelByAllChannel finds a channel.
     */
    private LiveChannelInfo now_video = null;   //当前播放节目
    private String mTitle = "";     //顶部标题
    private String selectDateStr;   //当前选中的epg日期
    private DefaultTrackSelector trackSelector;     // 轨道选择器
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer exoPlayer;
    private PlayerView exoPlayerView;
    private String playbackUrl;

    /**
     * Channel-change debounce. keyPressDown sets changstatus and resets changtime to defaulttime
     * seconds; the one-second ticker in Chan_delay_Timer counts it down and fires switchStartPlay
     * at zero.
     */
    private int defaulttime = 1;    //延迟切台
    private int changtime = defaulttime;    //延迟切台
    private boolean changstatus = false;    //延迟切台
    private Timer mTimerDelay;  //延迟切台
    private TimerTask mTimerTaskDelay;      //延迟切台
    /**
     * Created in a field initializer on the UI thread, so it is bound to the main looper. The
     * Timer thread posts to it so that switchStartPlay runs on the UI thread.
     */
    private Handler mDelayhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switchStartPlay();
        }
    };

    /**
     * Index into now_video.getUrl() of the source being played. It is reset to 0 on every channel
     * change and advanced by autoChangeResource or the source dialog.
     */
    private int pathPos = 0;

    /**
     * Index in epgList of the programme airing now, set by initChannelBar. The EPG list highlights
     * it only for today's date, and getEpgUrlByInfo refuses later items.
     */
    private int epgCurrentPos;

    private RelativeLayout relaMain;

    private LinearLayout ll_menu;
    private RelativeLayout mEpgRela, classifyListView;
    private RelativeLayout mListLinearLayout;

    private LinearLayout mLayMenu;
    private LinearLayout linearSetting;

    private TextView mtvTitle;
    private RelativeLayout rlLeftarrow, rlRightarrow;
    private RelativeLayout vodLoadAnimView;

    private TextView mTextBufferPrompt;

    private TextView mNumberText;

    private TextView mNoChannelText;

    private LinearLayout mChannelStateLinear;
    private TextView mChannelOrder;
    private TextView mChannelName;
    private TextView mEpgdTime;
    private TextView mEpgdTitle;
    private TextView mEpgnTitle;
    private TextView mEpgfTime;
    private TextView mEpgeTime;

    private TextView mEpgMenuTitle;

    private ProgressBar bar;

    private ListView mLeftMenuListView;
    private LeftMenuAdapter mLeftMenuAdapter;

    private ListView mRightProgramListView;
    private RightProgramAdapter mRightProgramAdapter;
    private ListView mRightEpgInfo;
    private RightEpgAdapter mRightEpgAdapter;

    private TextView mTvEpg1;
    private TextView mTvEpg2;

    private RelativeLayout mEpgDate;

    private ListView mRightEpgDateListView;
    private RightEpgDateAdapter mRightEpgDateListViewAdapter;
    private TextView mEpgDateTxt;

    /**
     * Null whenever no 0 KB countdown is pending. start0KBTimer creates it only when it is null,
     * so repeated zero-speed reports do not restart the 15-second countdown.
     */
    private Timer time0KBTimer; //0kb切换源定时器

    /**
     * Set in onStop and onDestroy and cleared in onRestart and onResume. aPlayerHandler,
     * resourceHandler, ForceTVHandler (except for stop) and TVBus events drop work while it is
     * true.
     */
    private boolean isFinish = false; //是否停止播放
    private int historyClassifyId; //上次退出的分类ID
    private String historyChannelName; //上次退出的频道名称

    /**
     * Cleared when the source list is exhausted or the user picks a source by hand, so failures
     * stop switching sources. switchPlay turns it back on for the next channel.
     */
    private boolean isAutoChangeResource = true; //自动换源

    /**
     * Codes for resourceHandler (0 KB and error) and epgHandler (EPG panel states). Their values
     * overlap the ForceTV codes, but each set goes to a different handler.
     */
    private final int MSG_CHANNEL_0KB = 10001; //0kb提示
    private final int MSG_CHANNEL_NOT0KB = 10002; //不为0kb 取消提示
    private final int MSG_CHANNEL_ERROR = 10003; //单线路播放错误
    private final int MSG_EPG_HIDDEN = 10004; //影藏EPG列表框
    private final int MSG_EPG_SHOW = 10005; //显示EPG列表框
    private final int MSG_EPG_LOADING = 10006; //显示EPG网络链接中
    private final int MSG_EPG_LOADING_FAILED = 10007; //显示EPG链接失败
    private final int MSG_EPG_INITFORWARD_CHANNELBAR = 10008; //初始化预告节目信息
    private final int MSG_RESTART_CHANNEL = 10009; //重启

    /**
     * Day-of-month strings for the EPG date list. Index 6 is always today, 0 to 5 are the six days
     * before, and 7 to 11 the five days after, when present.
     */
    private List<String> epgDateList = new ArrayList<>();

    private String firstEpgTimeInfo;
    private String firstEpgTitle;
    /**
     * Times parsed with the "HH:mm" format, so they are milliseconds of a time of day on one fixed
     * day. Only differences and comparisons between them are meaningful.
     */
    long currentTime = 0, diffTime = 0,  totalTime = 0;
    String epgFtime = "";
    Date fTime = null;
    long firstTime = 0;
    long lastTime = 0;

    /**
     * Codes for showEpg2playbackHandler, which toggles the loading animation and receives the
     * playback lookup result.
     */
    private final int SHOWEPGPROGRASS = 1;
    private final int HIDDEEPGPROGRASS = 2;
    /**
     * Fields 267 to 270 come from TVCore onInfo reports: hls_last_conn and buffer percent.
     * checkPlayer and check0BufferPlayer read them.
     */
    private int mTmPlayerConn;
    private int mBuffer;
    /**
     * Counts consecutive onInfo reports with a zero buffer. check0BufferPlayer schedules a channel
     * restart when it reaches 15.
     */
    private int mBuffer0Count;
    /**
     * Deadline in System.nanoTime units after which checkPlayer re-prepares ExoPlayer if it is not
     * ready. Long.MAX_VALUE disables the check until startPlayback sets a real deadline.
     */
    private long mMPCheckTime;
    private ImageView mLoadingAnim;
    private Adapter_PathItems mPathsAdapter;
    /**
     * The source list shown by mPathsAdapter. refreshUrlsLv points it at now_video's URL list
     * together with the current pathPos.
     */
    private List<ChannelUrlItem> pathslist = new ArrayList<>();
    private Handler tvBusHandler;
    private Handler aPlayerHandler;

    /**
     * Builds the player once and reuses it. releaseExoPlayer nulls it in onDestroy, so a later
     * startPlayback would build a fresh one. It must run on the UI thread, as startPlayback
     * ensures.
     */
    private void initExoPlayer() {
        if (exoPlayer == null) {
            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(factory);
            // EXTENSION_RENDERER_MODE_ON lets extension decoders be used when they are bundled,
            // without preferring them over the built-in ones.
            DefaultRenderersFactory rendersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            // The data source factory comes from the application object and is shared with
            // buildMediaSource, so both must be set before any prepare call.
            dataSourceFactory = MyApplication.getInstance().buildDataSourceFactory();
            exoPlayer = new SimpleExoPlayer.Builder(mContext, rendersFactory).setTrackSelector(trackSelector).build();
            // Every prepared source starts playing as soon as it has buffered enough; nothing else
            // in this class calls play.
            exoPlayer.setPlayWhenReady(true);
            exoPlayerView.setPlayer(exoPlayer);
            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
                    //获取当前视频支持的音频、字幕
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    // Only logs the first format of each audio and text track group. The track
                    // selection itself is left to DefaultTrackSelector.
                    if (mappedTrackInfo != null) {
                        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                            if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(i)) {
                                for (int j = 0; j < trackGroups.length; j++) {
                                    Format format = trackGroups.get(j).getFormat(0); //音频
                                    Log.d("checkAudio", format.toString());
                                }
                            } else if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {
                                for (int j = 0; j < trackGroups.length; j++) {
                                    Format format = trackGroups.get(j).getFormat(0); //字幕
                                    Log.d("checkSubTitle", format.toString());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    logger.i("playWhenReady =" + playWhenReady + ",playbackState =" + playbackState);
                    // Kept so checkPlayer can compare it with Player.STATE_READY when deciding
                    // whether to re-prepare.
                    exoPlayerState = playbackState;
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            showLoadView(true);
                            break;

                        case Player.STATE_IDLE:
                            showLoadView(true);
                            break;
                        case Player.STATE_READY:
                            showLoadView(false);
                            break;
                        case Player.STATE_ENDED:
                            showLoadView(false);
                            // Setting the deadline to now means the next checkPlayer call sees it
                            // as passed while the state is not READY, and calls startPlayback
                            // again. For an ended live stream this is a reconnect, but it only
                            // happens on the TVCore path, because checkPlayer runs on onInfo
                            // events.
                            mMPCheckTime = System.nanoTime();
                            break;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    // Errors are only logged here. Source switching comes from TVCore onStop
                    // errors or from the 0 KB countdown, not from ExoPlayer.
                    switch (e.type) {
                        case ExoPlaybackException.TYPE_SOURCE:
                            logger.i("ExoPlaybackException TYPE_SOURCE=" + e.getSourceException());
                            break;
                        case ExoPlaybackException.TYPE_RENDERER:
                            logger.i("ExoPlaybackException TYPE_RENDERER=" + e.getRendererException());
                            break;
                        case ExoPlaybackException.TYPE_UNEXPECTED:
                            logger.i("ExoPlaybackException TYPE_UNEXPECTED=" + e.getUnexpectedException());
                            break;
                    }
                }
            });
        }
    }


    private int exoPlayerState;

    /**
     * Passes a null extension, so the media type is inferred from the URI alone.
     */
    private MediaSource buildMediaSource(Uri uri, DataSource.Factory mediaDataSourceFactory) {
        return buildMediaSource(uri, mediaDataSourceFactory, null);
    }

    private MediaSource buildMediaSource(Uri uri, DataSource.Factory mediaDataSourceFactory, String overrideExtension) {
        // Util.inferContentType looks at the URI's extension (or the override): ".m3u8" gives HLS,
        // ".mpd" DASH, ".ism" SmoothStreaming, and anything else falls through to progressive
        // playback. Any other result throws IllegalStateException out of the runnable in
        // startPlayback.
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Ten seconds expressed in nanoseconds (10 × 10^9). It is added to System.nanoTime in
     * startPlayback to form the re-prepare deadline.
     */
    private final long MP_START_CHECK_INTERVAL = 10000000000l;

    /**
     * Switches the current channel to one specific source URL. It is used by auto source change,
     * the source dialog and the search dialog. Unlike StartPlay, it does not reset pathPos, so the
     * caller must have set pathPos to the URL's index first.
     */
    private void doChangePath(String url) {
        // History is written before stopping, so an exit during the switch still records the
        // channel being switched to.
        saveHistory();
        stoPlayback();
        showLoadView(true);
        refreshUrlsLv();
        // An empty URL still leaves the player stopped and the loading view shown; no engine is
        // told to start.
        if (TextUtils.isEmpty(url)) return;

        // The prefix picks the engine. "force" or "p2p" goes to ForceTV on its thread, "tvbus"
        // goes to TVCore, and anything else is played by ExoPlayer directly. Each branch first
        // stops the other engines.
        if ((url.indexOf("force") == 0) || (url.indexOf("p2p") == 0)) {
            mTVCore.stop();
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);

        } else if (url.indexOf("tvbus") == 0) {
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
            // Only starts TVCore. ExoPlayer starts later, when the onPrepared event delivers the
            // "hls" URL.
            startChannel(url);
        } else {
            mTVCore.stop();
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
            playbackUrl = url;
            Message msgUrl = new Message();
            msgUrl.what = HTTP_SUCCESS;
            msgUrl.obj = url;
            // Playback is posted rather than called, so it runs after the current message. The
            // HTTP_SUCCESS case calls startPlayback, which reads playbackUrl set just above.
            aPlayerHandler.sendMessage(msgUrl);
        }
        initChannelTraffic();
    }

    /**
     * Returns false only when the payload is not JSON, or when onPrepared has no "hls" field. The
     * caller starts playback only on true. Every parsed callback first cancels a pending 0 KB
     * countdown and clears the speed text.
     */
    private boolean parseCallbackInfo(String event, String jsonresp) {
        // A payload that is not JSON is only logged, and the method returns false before touching
        // the 0 KB timer or the status text.
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(jsonresp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonobj == null) return false;

        // Any engine callback counts as activity, so a pending 0 KB source switch is cancelled.
        stop0KBTimer();
        String info = null;

        if (mTextBufferPrompt != null) mTextBufferPrompt.setText("");

        if (event.equals("onInited")) {
            // An absent "auth" field reads as 0 and triggers neither toast. -203 and -204 map to
            // tvBusHandler codes 13 and 14.
            int auth = jsonobj.optInt("auth");
            if (auth == -203) {
                tvBusHandler.sendEmptyMessage(13);
            } else if (auth == -204) {
                tvBusHandler.sendEmptyMessage(14);
            }

            // Defaults to 1, so a report without "tvcore" counts as an init failure (toast 12).
            // Only an explicit 0 is success.
            int tvcore = jsonobj.optInt("tvcore", 1);
            if (tvcore == 0) {
                info = "Ready to go!";
            } else {
                tvBusHandler.sendEmptyMessage(12);
                info = "Init error!";
            }
        }

        if (event.equals("onPrepared")) {
            // A prepare report without an "hls" URL makes the caller skip startPlayback, so
            // nothing plays for that event.
            if (jsonobj.optString("hls", null) == null) return false;
            playbackUrl = jsonobj.optString("hls", null);
        }

        if (event.equals("onInfo")) {
            mTmPlayerConn = jsonobj.optInt("hls_last_conn", 0);
            mBuffer = jsonobj.optInt("buffer", 0);
            // Converts the reported rate and shows buffer percent over speed. Example:
            // download_rate 250000 becomes 250000×8/1000 = 2000, then 2000/8 = 250, so with buffer
            // 37 the text is "37%\n250" followed by the kbs string.
            int download_rate = jsonobj.optInt("download_rate", 0)*8/1000;
            info = mBuffer + "%\n" + download_rate/8;
        }

        if (event.equals("onStop")) {
            // errno defaults to 1, so only an explicit negative errno is treated as a failure.
            if (jsonobj.optInt("errno", 1) < 0) {
                info = "stop: " + jsonobj.optInt("errno", 1) + "\n0";
                updateStatusView(info);

                // Stops with -210 or -208 do not move to another source. Every other negative
                // errno asks resourceHandler to try the next URL.
                if (jsonobj.optInt("errno", 1) != -210 && jsonobj.optInt("errno", 1) != -208)
                    resourceHandler.sendEmptyMessage(MSG_CHANNEL_ERROR);

                // -104 also restarts the whole channel after four seconds, in addition to the
                // source change above unless auto change is off.
                if (jsonobj.optInt("errno", 1) == -104) {
                    aPlayerHandler.sendEmptyMessageDelayed(MSG_RESTART_CHANNEL, 4000);
                }
            }
        }

        if (event.equals("onQut")) {

        }

        // Only onInited and onInfo produce status text; the onStop text is shown inside its own
        // branch.
        if (info != null) {
            updateStatusView(info);
        }
        return true;
    }

    /**
     * Always posts to the UI thread, because TVCore and init paths may call it from elsewhere. The
     * speed text shows only while the loading overlay is visible, so it disappears once video is
     * playing.
     */
    private void updateStatusView(final String info) {
        runOnUiThread(() -> {
            if (mTextBufferPrompt != null && vodLoadAnimView.getVisibility() == View.VISIBLE) {
                mTextBufferPrompt.setText(info + getString(R.string.kbs));
            } else {
                mTextBufferPrompt.setText("");
            }
        });
    }

    /**
     * The deadline is pushed ten seconds ahead before the empty-URL check. Even when nothing is
     * prepared, checkPlayer waits ten seconds before trying again.
     */
    private void startPlayback() {
        ((Activity) mContext).runOnUiThread(() -> {
            logger.i("startPlayback=" + playbackUrl);
            mMPCheckTime = System.nanoTime() + MP_START_CHECK_INTERVAL;
            if (TextUtils.isEmpty(playbackUrl)) return;
            initExoPlayer();
            MediaSource mediaSource = buildMediaSource(Uri.parse(playbackUrl), dataSourceFactory);
            // prepare with resetPosition and resetState both false keeps the player's existing
            // state while swapping in the new source. The player was stopped just before on every
            // switching path.
            exoPlayer.prepare(mediaSource, false, false);
        });
    }

    /**
     * Posted to the UI thread like startPlayback, so a stop queued before a start is applied
     * first. stop(false) leaves the player reusable without a release.
     */
    private void stoPlayback() {
        logger.i("stoPlayback");
        runOnUiThread(() -> {
            if (exoPlayer != null) {
                exoPlayer.stop(false);
            }
        });
    }

    /**
     * Also drops the shared data source factory, so it is taken again from the application in the
     * next initExoPlayer.
     */
    private void releaseExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            dataSourceFactory = null;
        }
    }

    /**
     * Runs after every onInfo report, first counting zero-buffer reports. A TVCore HLS connection
     * older than 20 with buffer over 50 stops ExoPlayer; the deadline check below then re-prepares
     * it once the ten seconds are up and the player is not ready.
     */
    private void checkPlayer() {
        runOnUiThread(() -> {
            check0BufferPlayer();
            if (mTmPlayerConn > 20 && mBuffer > 50) {
                logger.i("mTmPlayerConn");
                stoPlayback();
            }
            if (System.nanoTime() > mMPCheckTime && exoPlayerState != Player.STATE_READY) {
                startPlayback();
            }
        });
    }

    /**
     * Needs 15 consecutive zero-buffer reports; any non-zero buffer resets the count. Example: 14
     * zeros, then 40, then zeros again restart the count from 1. Reaching 15 resets it to 0 and
     * schedules a restart four seconds later.
     */
    private void check0BufferPlayer() {
        if (mBuffer == 0) {
            mBuffer0Count++;
        } else {
            mBuffer0Count = 0;
        }
        if (mBuffer0Count >= 15) {
            mBuffer0Count = 0;
            aPlayerHandler.sendEmptyMessageDelayed(MSG_RESTART_CHANNEL, 4000);
        }
    }

    /**
     * Disables the re-prepare deadline and clears the buffer figures so stale values from the
     * previous channel do not trigger checkPlayer. The deadline becomes real again when onPrepared
     * leads to startPlayback.
     */
    private void startChannel(String url) {
        mMPCheckTime = Long.MAX_VALUE;
        mBuffer = 0;
        mTmPlayerConn = 0;
        mTVCore.start(url);
    }


    /**
     * One callback class serves both EPG lookups. getForwardEpgInfo, read when each callback
     * fires, decides whether a result fills epgList (the shown date) or forwardEpgList (the
     * previous day for the channel bar).
     */
    private class CacheCallBack extends JsonCallback<EpgInfo> {
        @Override
        public void onStart(Request<EpgInfo, ? extends Request> request) {
            // The "loading" state is shown only for list lookups, and only while the overlay and
            // date list are visible. Previous-day lookups for the channel bar stay silent.
            if (!getForwardEpgInfo) {
                if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightEpgDateListView.getVisibility() == View.VISIBLE) {
                    mRightEpgDateListView.requestFocus();
                    epgHandler.sendEmptyMessage(MSG_EPG_LOADING);
                }
            }
            super.onStart(request);
        }

        @Override
        public void onSuccess(Response<EpgInfo> objectResponse) {
            EpgInfo info = objectResponse.body();
            if (info != null && info.getEpgList() != null) {
                if (getForwardEpgInfo) {
                    forwardEpgList = info.getEpgList();
                    epgHandler.sendEmptyMessage(MSG_EPG_INITFORWARD_CHANNELBAR);
                } else {
                    epgList = info.getEpgList();
                    // The list is redrawn only if the user is still on the date list; otherwise
                    // the data is kept for the channel bar and the next MSG_EPG_SHOW.
                    if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightEpgDateListView.isFocused()) {
                        epgHandler.sendEmptyMessage(MSG_EPG_SHOW);
                    }
                }
            } else {
                // A response without a programme list empties the shown list and the bar. Here the
                // empty result also clears epgList during a previous-day lookup.
                epgList.clear();
                mRightEpgAdapter.notifyDataSetChanged();
            }
            // The channel bar is redrawn after every response, whichever list was filled.
            initChannelBar();
        }

        /**
         * With IF_NONE_CACHE_REQUEST, OkGo calls this instead of onSuccess when a cached copy
         * under the key exists, and no network request is made.
         */
        @Override
        public void onCacheSuccess(Response<EpgInfo> response) {
            EpgInfo info = response.body();
            if (info != null && info.getEpgList() != null) {
                if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightEpgDateListView.isFocused()) {
                    epgList = info.getEpgList();
                    epgHandler.sendEmptyMessage(MSG_EPG_SHOW);
                } else if (getForwardEpgInfo && mListLinearLayout.getVisibility() == View.GONE && !mRightEpgDateListView.isFocused()) {
                    forwardEpgList = info.getEpgList();
                    epgHandler.sendEmptyMessage(MSG_EPG_INITFORWARD_CHANNELBAR);
                } else {
                    epgList = info.getEpgList();
                    initChannelBar();
                }
            } else {
                epgList.clear();
                mRightEpgAdapter.notifyDataSetChanged();
                initChannelBar();
            }
        }

        @Override
        public void onError(Response<EpgInfo> response) {
            // A failed previous-day lookup changes nothing; only a failed list lookup clears the
            // list and shows the failure text.
            if (!getForwardEpgInfo) {
                epgList.clear();
                mRightEpgAdapter.notifyDataSetChanged();
                if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightEpgDateListView.isFocused()) {
                    epgHandler.sendEmptyMessage(MSG_EPG_LOADING_FAILED);
                }
                initChannelBar();
            }
        }
    }

    private String[] getForceTvServerChannelId() {
        List<ChannelUrlItem> urlItem_list = now_video.getUrl();
        if (urlItem_list == null || urlItem_list.size() == 0) {
            return null;
        }
        // Clamps an out-of-range pathPos to the last URL and writes the clamped value back to the
        // shared field.
        if (pathPos >= urlItem_list.size())
            pathPos = urlItem_list.size() - 1;

        String forceTv = urlItem_list.get(pathPos).getPath();
        if (TextUtils.isEmpty(forceTv) || !forceTv.contains("://"))
            return null;

        String ip = forceTv.substring(forceTv.indexOf("//") + 2);
        String[] ips = ip.split("/");
        if (ips.length == 2) {
            return ips;
        }
        return null;
    }

    /**
     * Runs on the ForceTV thread. The engine turns server and channel into a local play URL, the
     * UI thread is told to start ExoPlayer, and speed polling starts 1.5 seconds later.
     */
    private void forceTvPlay() {
        String[] ips = getForceTvServerChannelId();
        if (ips == null) return;
        playbackUrl = forceTV.getPlayUrl(ips[0], ips[1]);
        if (!TextUtils.isEmpty(playbackUrl)) {
            aPlayerHandler.sendEmptyMessage(FORCE_UDP_FIRSTPLAY);
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1500);
        }
    }

    private void forceTvChannelInfo() {
        logger.i("forceTvChannelInfo.....");
        String[] ips = getForceTvServerChannelId();
        if (ips == null) return;
        // Only the channel part of the path is passed to the engine for statistics. A null result
        // skips this poll without affecting the next one.
        ForceTVChannelInfo forceTVChannelInfo = forceTV.getChannelInfoListener(ips[1]);
        if (forceTVChannelInfo == null) return;
        Message msg = new Message();
        msg.what = MSG_FORCETV_SHOWINFO;
        msg.obj = forceTVChannelInfo;
        aPlayerHandler.sendMessage(msg);
    }

    /**
     * Shows the engine's download figure divided by eight. Example: "1600" gives 200. A zero speed
     * starts the 15-second 0 KB countdown, and any non-zero speed cancels it.
     */
    private void forceTvShowInfo(ForceTVChannelInfo finfo) {
        String download_flowkbps = finfo.getDownload_flowkbps();
        if (TextUtils.isEmpty(download_flowkbps)) return;
        // Long.valueOf throws NumberFormatException on text that is not an integer, and nothing
        // here catches it.
        long speed = Long.valueOf(download_flowkbps) / 8;
        mTextBufferPrompt.setText((int) speed + getString(R.string.kbs));
        if (speed == 0) start0KBTimer();    //开始播放错误定时器
        else stop0KBTimer();
    }

    private void initChannelTraffic() {
        mTextBufferPrompt.setText("");
    }

    /**
     * Owns all ForceTV work for this activity, processed in order on handlerThread.
     */
    class ForceTVHandler extends Handler {
        public ForceTVHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once isFinish is set in onStop or onDestroy, all queued ForceTV work but a stop is
            // discarded, including play requests.
            if (isFinish && msg.what != MSG_FORCETV_STOP) return;
            switch (msg.what) {
                case MSG_FORCETV_PLAY:
                    forceTvPlay();
                    break;
                case MSG_FORCETV_STOP:
                    // Polling is removed before the channels stop, so a queued poll cannot query a
                    // stopped channel.
                    forceTVHandler.removeMessages(MSG_FORCETV_INFO);
                    ForceTV.stopAllChannels();
                    break;
                case MSG_FORCETV_INFO:
                    // Polling reschedules itself every 1.5 seconds only while the loading overlay
                    // is visible. Once ExoPlayer is ready and the overlay is hidden, the chain
                    // ends until the next play.
                    if (vodLoadAnimView.getVisibility() == View.VISIBLE) {
                        forceTVHandler.removeMessages(MSG_FORCETV_INFO);
                        forceTvChannelInfo();
                        forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1500);
                    }
                    break;
                // The playback lookup in getEpgUrl is a blocking API call, so it is routed through
                // this background thread.
                case MSG_GETEPGURL:
                    getEpgUrl(msg.arg1, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Codes for ForceTVHandler, except MSG_FORCETV_SHOWINFO, which goes to aPlayerHandler, and
     * MSG_GETEPGURLSTR, which goes to showEpg2playbackHandler.
     */
    private static final int MSG_FORCETV_PLAY = 10001;
    private static final int MSG_FORCETV_STOP = 10002;
    private static final int MSG_FORCETV_INFO = 10003;
    private static final int MSG_FORCETV_SHOWINFO = 10004;
    private static final int MSG_GETEPGURL = 10005;
    private static final int MSG_GETEPGURLSTR = 10006;


    private Context mContext; //上下文
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // TVCore comes from the application object; the ForceTV engine and its thread belong to
        // this activity.
        mTVCore = MyApplication.getInstance().getTVCore();
        forceTV = new ForceTV();
        handlerThread = new HandlerThread("ForceTV_Handler");
        // The thread must be started before getLooper, which is why the handler is created only
        // after start.
        handlerThread.start();
        forceTVHandler = new ForceTVHandler(handlerThread.getLooper());
        stopSysMusic();

        setContentView(R.layout.activity_my_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_SECURE makes the platform block screenshots and screen recording of this window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Views come first because every later step writes to them. initHandler must run before
        // initData, which posts INITDATA_COMPLETE to aPlayerHandler.
        initWidget(); //初始化控件
        fetchSharedData(); //获取共享参数
        initHandler(); //初始化handler
        updateStatusView("init....");
        initData(); //初始化直播节目list数据

        // Starts the repeating one-second ticker that carries out delayed channel changes from
        // keyPressDown.
        Chan_delay_Timer();  //计时操作
        registerMyReceiver(); //注册接收广播

    }


    private MsgBroadcastReceiver mMsgReceiver;

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        // Listens for the "etv.live.update" broadcast through MsgBroadcastReceiver; it is
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("etv.live.update");
        mMsgReceiver = new MsgBroadcastReceiver(this);
        registerReceiver(mMsgReceiver, intentFilter);
    }


    /**
     * 延迟切台处理
     */
    private void Chan_delay_Timer() {
        // The task runs every second on the Timer thread, starting one second after scheduling.
        // With defaulttime 1, a key press is carried out at the next tick, so between zero and one
        // second later; a press before that tick only resets the count.
        mTimerDelay = new Timer();
        mTimerTaskDelay = new TimerTask() {
            @Override
            public void run() {
                if (changstatus) {
                    changtime--;
                    if (changtime <= 0) {
                        mDelayhandler.sendEmptyMessage(0);
                        // Cleared after posting so one countdown fires one switch; the next key
                        // press arms it again.
                        changstatus = false;
                    }
                }
            }
        };
        mTimerDelay.schedule(mTimerTaskDelay, 1000, 1000);
    }


    /**
     * Shows now_video's sources with pathPos highlighted. now_video must be non-null here, as
     * every caller has checked.
     */
    private void refreshUrlsLv() {
        pathslist = now_video.getUrl();
        mPathsAdapter.doNotifyDataSetChanged(pathslist, pathPos);
    }


    /**
     * Feedback posting ignores both outcomes; the user is told only by the toast in commitAdvice.
     */
    class advicePostCallback implements AjaxUtil2.PostCallback {

        @Override
        public void Success(String s) {
        }

        @Override
        public void Failure(String s, int i) {
        }
    }

    /**
     * 播放当前节目
     */
    private void StartPlay() {
        // Starts now_video from its first source. It is used after data load and on restart. The
        // player is stopped and the overlays updated before the null check, so a null channel
        // still shows the loading view.
        mBuffer = 0;
        pathPos = 0;
        stoPlayback();
        showLoadView(true);
        showVideoState(true); //显示当前状态
        if (now_video == null) {
            return;
        }
        refreshUrlsLv();
        List<ChannelUrlItem> urlItem_list = now_video.getUrl(); //节目源列表
        if (urlItem_list == null || urlItem_list.size() <= 0) {
            return;
        }
        String nVideo_url = urlItem_list.get(pathPos).getPath();
        logger.i("nVideo_Url=" + nVideo_url);
        if (TextUtils.isEmpty(nVideo_url)) return;

        // Same prefix dispatch as in doChangePath, but without saving history.
        if ((nVideo_url.indexOf("force") == 0) || (nVideo_url.indexOf("p2p") == 0)) {
            //ForceTV
            mTVCore.stop();
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
        } else if (nVideo_url.indexOf("tvbus") == 0) {
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
            startChannel(nVideo_url);
        } else {
            mTVCore.stop();
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
            playbackUrl = nVideo_url;
            Message msgUrl = new Message();
            msgUrl.what = HTTP_SUCCESS;
            msgUrl.obj = nVideo_url;
            aPlayerHandler.sendMessage(msgUrl);
        }
        initChannelTraffic();
    }

    /**
     * Called after the debounce, digit entry, list click and restart. It always fetches today's
     * EPG and starts from the first source through doChangePath.
     */
    private void switchStartPlay() {
        getEpgIfNoneCacheRequest();
        mBuffer = 0;
        pathPos = 0;
        showVideoState(true); //显示当前状态
        if (now_video == null) {
            return;
        }
        List<ChannelUrlItem> urlItem_list = now_video.getUrl(); //节目源列表
        if (urlItem_list == null || urlItem_list.isEmpty()) {
            return;
        }
        // pathPos was just set to 0, so this only matters for an empty list, which the check above
        // already rejects.
        if (pathPos >= urlItem_list.size()) {
            pathPos = 0;
        }
        String nVideo_url = urlItem_list.get(pathPos).getPath();
        logger.i("test" + nVideo_url + "--");
        doChangePath(nVideo_url);
    }

    /**
     * Re-enables auto source change for the new channel and shows its info bar; playback itself
     * starts in switchStartPlay or through the debounce.
     */
    private void switchPlay() {
        isAutoChangeResource = true;
        if (now_video == null) {
            return;
        }
        showVideoState(true); //显示当前状态
    }

    /**
     * Decoder choice persisted as a string under "channel_decodepos"; an empty or absent value
     * means 0. In this class it only seeds the decoder dialog and triggers changeDecode.
     */
    private int decodPos = 0;   //硬解or 软解


    //获取共享参数
    private void fetchSharedData() {
        // A stored value that is not an integer throws inside the try, which also skips reading
        // the history fields.
        try {
            String decode = new SharedPreferencesUtils(mContext).getStringData("channel_decodepos");
            if (decode != null && !decode.equals("")) {
                decodPos = Integer.parseInt(decode);
            } else {
                decodPos = 0;
            }

            // A historyClassifyId of 0 is treated as "no history" by initNowChannelByAllChannel.
            historyClassifyId = new SharedPreferencesUtils(mContext).getIntData("history_channel_classify_id");
            historyChannelName = new SharedPreferencesUtils(mContext).getStringData("history_channel_channel_name");
            logger.i("historyClassifyId=" + historyClassifyId + ",historyChannelName=" + historyChannelName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //显示缓冲动画
    private void showLoadView(boolean show) {
        // Changes visibility only when it actually differs. The overlay's visibility also gates
        // the speed text and ForceTV polling.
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
     * Sends the music-service pause broadcast so a background music player does not play over live
     * TV.
     */
    private void stopSysMusic() {
        try {
            Intent it = new Intent();
            it.setAction("com.android.music.musicservicecommand.pause");
            it.putExtra("command", "stop");
            sendBroadcast(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * All three handlers are created on the UI thread in onCreate, so they run on the main looper
     * and may touch views.
     */
    private void initHandler() {
        // Codes 11 to 16 come from parseCallbackInfo and show error toasts. 16 logs the user out
        // and returns to MainActivity with two error codes.
        tvBusHandler = new Handler() {
            public void handleMessage(Message msg) {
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
                        Intent intent = new Intent(MyPlayerActivity.this, MainActivity.class);
                        intent.putExtra("errorCode", "210");
                        intent.putExtra("errorCode2", "208");
                        startActivity(intent);
                        finish();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        aPlayerHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Stops queued play and switch requests from acting after onStop.
                if (isFinish) {
                    return;
                }
                switch (msg.what) {
                    case HTTP_SUCCESS: //链接成功回调
                        startPlayback();
                        break;
                    // Adapters must exist before listeners and playback, because StartPlay and the
                    // listeners read mRightProgramAdapter and the list positions.
                    case INITDATA_COMPLETE:
                        initAdapter(); //初始化列表适配
                        initEvent(); //初始化列表监听事件
                        StartPlay(); //播放节目
                        break;
                    case 22:
                        mLeftMenuListView.setSelection(0);
                        break;
                    //切换源
                    case SWITCH_CHAN_CHANNEL:
                        // Re-reads the current source at pathPos. An "http" URL goes straight to
                        // ExoPlayer and anything else to ForceTV, with no TVCore branch.
                        List<ChannelUrlItem> urlItem_list = now_video.getUrl(); //节目源列表
                        if (urlItem_list == null || urlItem_list.size() <= 0) {
                            return;
                        }
                        String url = urlItem_list.get(pathPos).getPath();
                        if (url.indexOf("http") == 0) {
                            playbackUrl = url;
                            Message msgUrl = new Message();
                            msgUrl.what = HTTP_SUCCESS;
                            msgUrl.obj = url;
                            aPlayerHandler.sendMessage(msgUrl);
                        } else {
                            forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
                        }
                        break;
                    case SHOW_LISTVIEW:
                        showListView(false);
                        break;
                    case MSG_FORCETV_SHOWINFO:
                        forceTvShowInfo((ForceTVChannelInfo) msg.obj);
                        break;
                    case NUMBER_TO_SWITCH_NOCHANNEL: //数字切台：清除无频道提示
                        mNoChannelText.setText("");
                        break;
                    // Three seconds after the last digit. Example: digits "1","0","5" typed within
                    // the window give "105". If that is the playing channel only its bar is shown;
                    // otherwise the matching channel is played, or "no channel" appears for two
                    // seconds.
                    case NUMBER_TO_SWITCH: //数字切台：若频道不存在进行提示
                        try {
                            String num = mNumberText.getText().toString();
                            mNumberText.setText("");
                            // findVideoByOrder also moves currentClassifyPos, currentChannelPos
                            // and rightProList to the found channel, so the list matches after the
                            // switch.
                            if (TextUtils.equals(now_video.getSeq(), num)) {
                                showVideoState(true); //显示当前状态
                            } else {
                                LiveChannelInfo nVideo = findVideoByOrder(num);
                                if (nVideo == null) {
                                    logger.i("no this video");
                                    mNoChannelText.setText(com.solvetia.aitv.lib.R.string.no_channel);
                                    setNoChannelClock();
                                } else {
                                    now_video = nVideo;
                                    //播放节目
                                    switchPlay();
                                    switchStartPlay();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case HIDE_CHANNEL_STATE:
                        showVideoState(false);
                        break;
                    // A full restart: stop TVCore, then replay the channel from its first source.
                    case MSG_RESTART_CHANNEL:
                        mTVCore.stop();
                        switchPlay();
                        switchStartPlay();
                        break;
                    case FORCE_UDP_FIRSTPLAY: //链接成功回调
                    case FORCE_UDP_SWITCHPLAY: //链接成功回调
                        startPlayback();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);

            }
        };

        // Drives the playback-lookup flow: the loading animation, and the JSON result that
        // getEpgUrl posts from the ForceTV thread.
        showEpg2playbackHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOWEPGPROGRASS:
                        showepgLoadAnim(true);
                        break;
                    case HIDDEEPGPROGRASS:
                        showepgLoadAnim(false);
                        break;
                    case MSG_GETEPGURLSTR:
                        String msgStr = (String) msg.obj;
                        startEPGPlayStr(msgStr);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Called once from INITDATA_COMPLETE, after the adapters exist.
     */
    private void initEvent() {
        //左边类别选中监听
        mLeftMenuListView.setOnItemClickListener(mLeftMenuClickListener);
        mLeftMenuListView.setOnItemSelectedListener(mLeftMenuSelectedListener);
        //右边列表选中监听
        mRightProgramListView.setOnItemClickListener(mRightProgramClickListener);
        mRightProgramListView.setOnItemSelectedListener(mRightProgramSelectedListener);
        mRightProgramListView.setOnFocusChangeListener(mRightProgramFocusChangeListener);
        mRightProgramListView.setOnItemLongClickListener(mRightProgramLongClickListener);


        //右边EPG日期列表选中监听
        mRightEpgDateListView.setOnItemSelectedListener(mRightEpgDateSelectedListener);
        mRightEpgDateListView.setOnFocusChangeListener(mRightEpgDateChangeListenerListener);
        mRightEpgDateListView.setOnItemClickListener(mRightEpgDateClickListener);

        //右边EPG选中监听
        mRightEpgInfo.setOnItemClickListener(mRightEpgInfoClickListener);
        mRightEpgInfo.setOnItemSelectedListener(mRightEpgInfoSelectedListener);
        mRightEpgInfo.setOnFocusChangeListener(mRightEpgInfoChangeListenerListener);
        exoPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch marks the device as touch-driven, so showListView also shows the arrows,
                // menu and settings buttons. A key press sets isBox back to true. Returning false
                // lets the view keep handling the touch.
                isBox = false;
                if (mListLinearLayout.getVisibility() == View.GONE) {
                    showVideoState(false); //隐藏当前状态
                    programLocation();
                    showListView(true); //显示直播列表
                } else if (mListLinearLayout.getVisibility() == View.VISIBLE) {
                    showListView(false); //退出直播列表
                }
                return false;
            }
        });
    }

    /**
     * 左边列表监听
     */
    private AdapterView.OnItemClickListener mLeftMenuClickListener = (parent, view, position, id) -> {
        // Click and selection both reload the channel list and rebuild the date list for the
        // highlighted channel.
        changeChannelList(position, true);
        initEpgDateAdapter(); //初始化EPG日期列表
    };

    /**
     * 选择分类监听
     */
    private AdapterView.OnItemSelectedListener mLeftMenuSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            logger.i("select classifyId=" + classifyList.get(position).getCateid() + ",name=" + classifyList.get(position).getClassify() + ",seq=" + classifyList.get(position).getSeq());
            changeChannelList(position, true);
            initEpgDateAdapter(); //初始化EPG日期列表
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            logger.i("onNothingSelected");
        }
    };

    /**
     * Comes from the "live_tv_type" intent extra. 1 uses every category; any other value limits
     * the categories to ids 13 and 49.
     */
    private int liveType = 1;

    private void changeChannelList(int position, boolean checkPwd) {
        // -1 means "no selection" and falls back to the current category.
        if (position == -1) {
            position = currentClassifyPos;
        }
        mLeftMenuAdapter.setmSelected(position);
        LiveCateInfo classifyInfo = classifyList.get(position);

        showListView(true);
        try {
            mTitle = classifyInfo.getClassify();
            setTitleTxt(mTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rightProList.clear();
        // A category is protected when its password is neither empty nor "0". The list is left
        // empty and the prompt shown; accepting calls back here with checkPwd false. No prompt
        // appears while a protected channel is playing (isPlayingHot).
        if (checkPwd && !isPlayingHot && !TextUtils.isEmpty(classifyInfo.getPwd()) && !"0".equals(classifyInfo.getPwd())) {
            mRightProgramAdapter.notifyDataSetChanged();
            showChannelPwdDialog(classifyInfo);
            return;
        }
        // addAll throws if the map has no list for this category id.
        rightProList.addAll(allTvListProMap.get(classifyInfo.getCateid()));

        if (mRightProgramAdapter != null) {
            mRightProgramAdapter.notifyDataSetChanged((now_video != null) ? now_video.getSeq() : "");
        }

        // Another category starts at its top; the playing channel's category scrolls back to the
        // playing channel.
        if (classifyInfo.getCateid() != classifyList.get(currentClassifyPos).getCateid()) {
            mRightProgramListView.setSelection(0);
        } else {
            mRightProgramListView.setSelection(currentChannelPos);
        }
    }

    /**
     * 提示输入频道密码
     */
    private void showChannelPwdDialog(LiveCateInfo classifyInfo) {
        // Built for each prompt, so it checks this category's password.
        channelPwdDialog = new NewPwdDialog(mContext, DIALOG_PASSWD_CHANNEL_REQID, classifyInfo.getPwd());
        // The shared dismiss listener reads isTrue and reloads the category without the password
        // check.
        channelPwdDialog.setOnDismissListener(onDismissListener);

        channelPwdDialog.showDialog();
    }

    /**
     * 右边列表监听
     */
    private View.OnFocusChangeListener mRightProgramFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            setTitleTxt(mTitle);
        }
    };

    /**
     * 添加或移除“我的收藏”频道
     */
    private void controlFavoriteChannel(LiveChannelInfo channelInfo) {
        // Categories 1 and 21 are excluded from favourite toggling.
        if (channelInfo.getClassifyId() == 21 || channelInfo.getClassifyId() == 1)
            return;
        boolean isContain = false;
        // Membership is matched by display name, so two channels with the same name count as one
        // favourite.
        for (String s : FavoriteChannelUtils.favoriteSet) {
            String mName = s;
            if (mName.equals(channelInfo.getDname())) {
                isContain = true;
                break;
            }
        }
        logger.i("isContain FavoriteChannel=" + isContain);
        if (isContain) {
            //移除收藏
            FavoriteChannelUtils.deleteFavoriteChannel(channelInfo);
        } else {
            //加入收藏
            FavoriteChannelUtils.addFavoriteChannel(channelInfo);
        }
        mRightProgramAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the long-pressed row's favourite state when the position is inside rightProList. The
     * value returned tells the list whether the long press was consumed.
     */
    private AdapterView.OnItemLongClickListener mRightProgramLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!rightProList.isEmpty() && position >= 0 && position < rightProList.size()) {
                controlFavoriteChannel(rightProList.get(position));
            }
            return canCommitAdvice;
        }
    };

    private AdapterView.OnItemClickListener mRightProgramClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list is hidden before the null check, so a click always closes the overlay.
            showListView(false);
            if (now_video == null || rightProList == null) {
                return;
            }
            selectCurrentChannelPos = position;
            currentChannelPos = position;
            // The playing category is taken from the left list's highlight, which may differ from
            // the category of the last playing channel.
            currentClassifyPos = mLeftMenuAdapter.getmSelected();
            // Playing a channel from a protected category sets isPlayingHot, so moving between
            // categories later does not prompt again.
            if (TextUtils.isEmpty(classifyList.get(currentClassifyPos).getPwd()) || classifyList.get(currentClassifyPos).getPwd().equals("0")) {
                isPlayingHot = false;
            } else {
                isPlayingHot = true;
            }
            logger.i("now_video.getId() = " + now_video.getId());
            logger.i("rightProList.get(pos).getId() = " + rightProList.get(position).getId());
            // Channels are compared by id; re-clicking the playing channel only shows its info
            // bar.
            if (now_video.getId().equals(rightProList.get(position).getId())) {
                showVideoState(true); //显示当前状态
            } else {
                now_video = rightProList.get(position);
                switchPlay();
                switchStartPlay();
            }
        }
    };

    private AdapterView.OnItemSelectedListener mRightProgramSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Focus returns to the channel list only when neither the date list nor the category
            // list is showing.
            if (mRightEpgDateListView.getVisibility() == View.GONE && classifyListView.getVisibility() == View.GONE) {
                mRightProgramListView.setFocusable(true);
                mRightProgramListView.setFocusableInTouchMode(true);
                mRightProgramListView.requestFocus();
            }
            // Highlighting a row changes currentChannelPos, which getEpgIfNoneCacheRequest uses
            // while the overlay is open, without changing now_video.
            selectCurrentChannelPos = position;
            currentChannelPos = position;
            if (!mRightEpgDateListView.isFocused()) {
                epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
            }
            // showListView restarts the 60-second hide timer, so moving through the list keeps it
            // open.
            showListView(true);
            setTitleTxt(mTitle);
            epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    //初始化适配器
    private void initAdapter() {
        // Needs now_video to be set (done by initNowChannelByAllChannel) and a list in the map for
        // the current category; otherwise this throws.
        rightProList.clear();
        rightProList.addAll(allTvListProMap.get(classifyList.get(currentClassifyPos).getCateid()));
        mLeftMenuAdapter = new LeftMenuAdapter(this, classifyList);
        mLeftMenuListView.setAdapter(mLeftMenuAdapter);
        mRightProgramAdapter = new RightProgramAdapter(this, rightProList, now_video.getSeq());
        mRightProgramListView.setAdapter(mRightProgramAdapter);
        //显示标题
        try {
            if (classifyList != null) {
                // The title shows the first category's name at start, not the current category's.
                // programLocation sets the correct title when the list opens.
                mTitle = classifyList.get(0).getClassify();
            }
            setTitleTxt(mTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRightEpgAdapter = new RightEpgAdapter(this, epgList);
        mRightEpgInfo.setAdapter(mRightEpgAdapter);

        initEpgDateAdapter(); //初始化EPG日期列表
    }

    private void setTitleTxt(String mTitle) {
        if (mtvTitle != null) {
            mtvTitle.setText(mTitle);
        }
    }


    private void initData() {
        // The dismiss listener is created before the early return, so the dialogs still have it
        // even when no data loaded.
        onDismissListener = new MyDialogDismissListener();
        // Without loaded categories nothing else is set up: no adapters, listeners or playback.
        if (MyApplication.classifyList.isEmpty() || MyApplication.tvListProMap == null || MyApplication.tvListProMap.isEmpty()) {
            return;
        }
        liveType = getIntent().getIntExtra("live_tv_type", 1);
        logger.i("liveType=" + liveType);
        if (liveType == 1) {
            DEFAULT_CLASSIFY_INDEX = 2;
            classifyList = MyApplication.classifyList;
            allTvListProMap = MyApplication.tvListProMap;
        } else {
            DEFAULT_CLASSIFY_INDEX = 0;
            classifyList = new ArrayList<>();
            for (LiveCateInfo classifyInfo : MyApplication.classifyList) {
                if (classifyInfo.getCateid() == 13 || classifyInfo.getCateid() == 49) {
                    classifyList.add(classifyInfo);
                }
            }
            // Missing or null lists for the two categories are simply left out of the map.
            if (MyApplication.tvListProMap.containsKey(13) && MyApplication.tvListProMap.get(13) != null) {
                allTvListProMap.put(13, MyApplication.tvListProMap.get(13));
            }
            if (MyApplication.tvListProMap.containsKey(49) && MyApplication.tvListProMap.get(49) != null) {
                allTvListProMap.put(49, MyApplication.tvListProMap.get(49));
            }
        }
        // History positioning and the touch buttons need at least one category and one channel
        // list.
        if (classifyList != null && classifyList.size() > 0 && !allTvListProMap.isEmpty()) {
            initNowChannelByAllChannel(); //按照所有节目频道种最后一个观看pos定位当前频道位置
            initPhoneHelp(); //初始化手机帮助按钮
        }
    }

    private void initPhoneHelp() {
        // Touch-only controls for devices without a remote. The menu button opens the source
        // dialog, the search icon the search dialog, and the settings button the decoder dialog.
        mLayMenu.setOnClickListener(v -> {
            //显示源选择框
            showListView(false);
            showVideoState(false);
            showResourceSelectDialog();
        });
        (findViewById(R.id.iv_search)).setOnClickListener(v -> {
            showListView(false);
            showVideoState(false);
            showSearchDialog();
        });
        // The right arrow swaps the category list for the EPG date list, selects index 6 (today)
        // and loads today's EPG, matching DPAD_RIGHT on a remote.
        rlRightarrow.setOnClickListener(v -> {
            classifyListView.setVisibility(View.GONE);
            rlLeftarrow.setVisibility(View.VISIBLE);
            rlRightarrow.setVisibility(View.GONE);
            mRightEpgDateListView.setVisibility(View.VISIBLE);
            mRightEpgDateListView.setSelection(6);
            mRightEpgDateListViewAdapter.setmSelected(6);
            mRightEpgDateListViewAdapter.notifyDataSetChanged(6);
            getEpgIfNoneCacheRequest();
        });
        rlLeftarrow.setOnClickListener(v -> {
            classifyListView.setVisibility(View.VISIBLE);
            rlLeftarrow.setVisibility(View.GONE);
            rlRightarrow.setVisibility(View.VISIBLE);
            epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
        });

        linearSetting.setOnClickListener(v -> {
            showListView(false);
            showVideoState(false);
            showDecodeDialog();
        });
    }

    private void initNowChannelByAllChannel() {
        // A saved category id is looked up in the current list; if it is absent,
        // currentClassifyPos keeps its earlier value.
        if (historyClassifyId != 0) {
            for (int i = 0; i < classifyList.size(); i++) {
                if (classifyList.get(i).getCateid() == historyClassifyId) {
                    currentClassifyPos = i;
                    break;
                }
            }
        } else {
            // With no history, category 50 (liveType 1) or 13 (other types) is used, with the
            // default index as position.
            historyClassifyId = liveType == 1 ? 50 : 13;
            currentClassifyPos = DEFAULT_CLASSIFY_INDEX;
        }
        // For restricted types, a saved category outside ids 13 and 49 falls back to 13 at
        // position 0.
        if (!allTvListProMap.containsKey(historyClassifyId) && liveType == 2) {
            historyClassifyId = 13;
            currentClassifyPos = 0;
        }
        if (allTvListProMap.containsKey(historyClassifyId)) {
            rightProList.clear();
            rightProList.addAll(allTvListProMap.get(historyClassifyId));
            if (mRightProgramAdapter != null) {
                mRightProgramAdapter.notifyDataSetChanged((now_video != null) ? now_video.getSeq() : "");
            }
            // The saved channel is found by display name. If no name matches, both positions keep
            // their current values, 0 on a fresh start.
            if (!TextUtils.isEmpty(historyChannelName)) {
                for (int j = 0; j < rightProList.size(); j++) {
                    if (rightProList.get(j).getDname().equals(historyChannelName)) {
                        selectCurrentChannelPos = j;
                        currentChannelPos = j;
                        break;
                    }
                }
            } else {
                selectCurrentChannelPos = 0;
                currentChannelPos = 0;
            }
            // Reads the channel from the map at currentChannelPos, which must be inside that list
            // or get throws.
            now_video = allTvListProMap.get(historyClassifyId).get(currentChannelPos);
            if (now_video != null) {
                logger.i("now_video=" + now_video.getDname());
                // The 300 ms delay lets onCreate finish before adapters are built and playback
                // starts.
                aPlayerHandler.sendEmptyMessageDelayed(INITDATA_COMPLETE, 300);
            }
        }
    }


    //初始化控件
    private void initWidget() {
        exoPlayerView = (PlayerView) findViewById(R.id.player_view);
        mEpgRela = (RelativeLayout) findViewById(R.id.epgRela);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);

        mLayMenu = (LinearLayout) findViewById(R.id.linear_menu);
        linearSetting = (LinearLayout) findViewById(R.id.linear_setting);
        rlRightarrow = (RelativeLayout) findViewById(R.id.rl_rightarrow);
        classifyListView = (RelativeLayout) findViewById(R.id.classifyListView);
        rlLeftarrow = (RelativeLayout) findViewById(R.id.rl_leftarrow);

        vodLoadAnimView = (RelativeLayout) findViewById(R.id.vod_load_anim);

        mNumberText = (TextView) findViewById(R.id.number_swich); //数字切台
        mNoChannelText = (TextView) findViewById(R.id.no_channel); //无频道提示


        mChannelStateLinear = (LinearLayout) findViewById(R.id.channel_state); //频道序号名称
        mChannelOrder = (TextView) findViewById(R.id.channel_order); //频道序号
        mChannelName = (TextView) findViewById(R.id.channel_name); //频道名称
        mEpgdTime = (TextView) findViewById(R.id.epg_dtime); //epg当前时间
        mEpgfTime = (TextView) findViewById(R.id.epg_ftime); //epg开始时间
        mEpgeTime = (TextView) findViewById(R.id.epg_etime); //epg结束时间
        mEpgdTitle = (TextView) findViewById(R.id.epg_dtitle); //epg当前节目名称
        mEpgnTitle = (TextView) findViewById(R.id.epg_ntitle); //epg下一节目名称
        bar = (ProgressBar) findViewById(R.id.progress); //epg进度条

        relaMain = (RelativeLayout) findViewById(R.id.relative_main); //横向主布局
        mLeftMenuListView = (ListView) findViewById(R.id.lv_leftmenu);
        mRightProgramListView = (ListView) findViewById(R.id.lv_rightprogram);
        mRightEpgInfo = (ListView) findViewById(R.id.lv_epgmenu);
        mTvEpg1 = (TextView) findViewById(R.id.txt_epg1);
        mTvEpg2 = (TextView) findViewById(R.id.txt_epg2);

        mListLinearLayout = (RelativeLayout) findViewById(R.id.linear_list); //频道列表布局
        mTextBufferPrompt = (TextView) findViewById(R.id.buffer_prompt); //频道速率
        mtvTitle = (TextView) findViewById(R.id.tv_title); //节目列表顶部
        mEpgDate = (RelativeLayout) findViewById(R.id.epgDate); //epg日期布局
        mRightEpgDateListView = (ListView) findViewById(R.id.lv_epgdate);
        mEpgDateTxt = (TextView) findViewById(R.id.txt_epgdate);
        mEpgMenuTitle = (TextView) findViewById(R.id.txt_epgmenutitle);
        // Builds the EPG detail popup now, so that epgHandler and the EPG selection listener can
        // dismiss and show it at any time.
        initPopView();

        mLoadingAnim = (ImageView) this.findViewById(R.id.loading_iv);
        mLoadingAnim.setVisibility(View.GONE);

        // Built on the initial empty list; refreshUrlsLv later passes in each channel's real
        // source list.
        mPathsAdapter = new Adapter_PathItems(mContext, pathslist);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        isFinish = false; // the ForceTV thread takes the play request below before onResume runs
        // Playback was stopped in onPause, so a return to the activity replays the current channel
        // from its first source.
        StartPlay(); //播放节目
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so handlers accept messages as soon as the activity is
        // visible.
        isFinish = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Set first so that handler messages arriving during teardown are dropped.
        isFinish = true;
        unregisterReceiver(mMsgReceiver);
        releaseExoPlayer();
        // Cancels every Timer, which ends their threads and stops hide, digit, debounce and advice
        // tasks from firing after destruction.
        exit();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.i("onStop..onStop");
        // From here on aPlayerHandler, resourceHandler, TVBus events and ForceTV play requests are
        // ignored until onRestart or onResume.
        isFinish = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 释放资源
        showListView(false);
        // Stops all three engines on every pause; onRestart starts the channel again.
        stopPlay();
        logger.i("onPause..onPause");
    }

    private void stopPlay() {
        stoPlayback();
        mTVCore.stop();
        // The stop is queued and the polling removed, so the ForceTV thread stops channels even
        // after isFinish is set.
        forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
        forceTVHandler.removeMessages(MSG_FORCETV_INFO);
    }

    private void saveHistory() {
        logger.i("saveHistory....");
        //保存退出记录
        if (now_video != null && !MyApplication.channelPwdMap.containsKey(now_video.getSeq()) && now_video.getClassifyId() != -1) {
            if (classifyList != null && currentClassifyPos >= 0 && currentClassifyPos < classifyList.size()) {
                new SharedPreferencesUtils(mContext).saveData("history_channel_classify_id", classifyList.get(currentClassifyPos).getCateid());
            }
            new SharedPreferencesUtils(mContext).saveData("history_channel_channel_name", now_video.getDname());
        }
    }

    /**
     * Each Timer is cancelled and replaced on each use, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer mListTimer = new Timer(); //频道列表显示
    private Timer mNumberTimer = new Timer(); //数字切台
    private Timer mNoChannelTimer = new Timer(); //数字切台无频道
    private Timer mChannelStateTimer = new Timer(); //状态显示


    /**
     * Errors while cancelling are only logged so that onDestroy still finishes.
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
            if (mTimerDelay != null)
                mTimerDelay.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the overlay; only a second press saves history and leaves.
        if (mListLinearLayout.getVisibility() == View.VISIBLE) {
            showListView(false);
        } else {
            saveHistory();
            finish();
        }
    }

    /**
     * True for remote control use (set in onKeyDown), false after a touch. It decides whether
     * showListView shows the touch buttons.
     */
    private boolean isBox = true;

    private void showListView(boolean show) {
        if (show) {
            // Touch mode shows the arrow, menu and settings controls around the list; remote mode
            // shows only the lists.
            if (!isBox) {
                ll_menu.setVisibility(View.VISIBLE);
                rlRightarrow.setVisibility(View.VISIBLE);
                rlLeftarrow.setVisibility(View.GONE);
                linearSetting.setVisibility(View.VISIBLE);
                classifyListView.setVisibility(View.VISIBLE);
            } else {
                ll_menu.setVisibility(View.GONE);
                rlRightarrow.setVisibility(View.GONE);
                rlLeftarrow.setVisibility(View.GONE);
                linearSetting.setVisibility(View.GONE);
                classifyListView.setVisibility(View.VISIBLE);
            }
            mListLinearLayout.setVisibility(View.VISIBLE);
            // A translucent dark background dims the video behind the open lists; hiding restores
            // full transparency.
            relaMain.setBackgroundColor(Color.parseColor("#50111111"));
            // Each show restarts a 60-second timer that posts SHOW_LISTVIEW, which hides the list
            // again.
            setShowListClock();
        } else {
            ll_menu.setVisibility(View.GONE);
            rlRightarrow.setVisibility(View.GONE);
            rlLeftarrow.setVisibility(View.GONE);
            linearSetting.setVisibility(View.GONE);
            classifyListView.setVisibility(View.GONE);
            mListLinearLayout.setVisibility(View.GONE);
            relaMain.setBackgroundColor(Color.parseColor("#00000000"));
            epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
            // Closing the list also closes a pending password prompt.
            if (channelPwdDialog != null && channelPwdDialog.isShowing()) {
                channelPwdDialog.dismiss();
            }
        }
    }

    private void setShowListClock() {
        if (mListTimer != null) {
            mListTimer.cancel();
        }
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                aPlayerHandler.sendEmptyMessage(SHOW_LISTVIEW);
            }
        };

        mListTimer = new Timer();
        mListTimer.schedule(mTimerTask, 1000 * 60);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press switches the overlay to remote mode. Most branches fall through to
        // super.onKeyDown, so the platform still sees the key.
        isBox = true;
        logger.i("keyCode =" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ZOOM_OUT:
                showSearchDialog();
                return true;

            // DPAD_DOWN moves to the previous channel and DPAD_UP to the next (isPressKeyUp adds
            // one).
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyPressDown(false);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                keyPressDown(true);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Center or Enter opens the list at the playing channel only when the list is
                // hidden.
                if (mListLinearLayout.getVisibility() == View.GONE) {
                    showVideoState(false); //隐藏当前状态
                    programLocation();
                    showListView(true); //显示直播列表
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // From the channel list, right opens the date list at today (index 6) and loads
                // the highlighted channel's EPG for today, unless the EPG panel is already shown.
                if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused() && mEpgRela.getVisibility() != View.VISIBLE) {
                    mLeftMenuListView.setFocusable(false);
                    classifyListView.setVisibility(View.GONE);
                    mRightEpgDateListView.setVisibility(View.VISIBLE);
                    mRightEpgDateListView.setSelection(6);
                    mRightEpgDateListViewAdapter.setmSelected(6);
                    mRightEpgDateListViewAdapter.notifyDataSetChanged(6);
                    getForwardEpgInfo = false;
                    getEpgIfNoneCacheRequest();
                } else if (mLeftMenuListView.isFocused()) {
                    mRightProgramListView.setFocusable(true);
                    mRightProgramListView.setFocusableInTouchMode(true);
                    mRightProgramListView.requestFocus();
                } else if (mListLinearLayout.getVisibility() != View.VISIBLE && now_video != null) {
                    showResourceSelectDialog();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // From the channel list, left returns focus to the category list at the playing
                // category and hides the EPG panel.
                if (mRightProgramListView.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused()) {
                    classifyListView.setVisibility(View.VISIBLE);
                    mLeftMenuListView.setFocusable(true);
                    mLeftMenuListView.setFocusableInTouchMode(true);
                    mLeftMenuListView.requestFocus();
                    mLeftMenuListView.setSelection(currentClassifyPos);
                    mLeftMenuAdapter.setmSelected(currentClassifyPos);
                    epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
                } else if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused()) {
                    break;
                } else if (mListLinearLayout.getVisibility() == View.GONE) {
                    showSearchDialog();
                } else if (mRightEpgDateListView.getVisibility() == View.GONE && mLeftMenuListView.getVisibility() == View.GONE) {
                    mRightProgramListView.setFocusable(true);
                    mRightEpgInfo.setFocusable(false);
                    mRightProgramListView.setFocusableInTouchMode(true);
                    mRightProgramListView.requestFocus();
                    epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // Menu on the channel list toggles the favourite of the highlighted row and
                // consumes the key. Elsewhere it closes the overlays and opens the decoder dialog.
                if (mRightProgramListView.isFocused()) {
                    int channelPosition = mRightProgramListView.getSelectedItemPosition();
                    logger.i("channelPosition =" + channelPosition);
                    if (rightProList != null && !rightProList.isEmpty() && channelPosition >= 0 && channelPosition < rightProList.size()) {
                        controlFavoriteChannel(rightProList.get(channelPosition));
                    }
                    return true;
                }
                showListView(false);
                showVideoState(false); //隐藏当前状态
                showDecodeDialog();
                break;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // keyCode - KEYCODE_0 turns the key into its digit, because KEYCODE_0 to KEYCODE_9
                // are consecutive.
                String num = (keyCode - KeyEvent.KEYCODE_0) + "";
                setNumber(num); //设置数字切台
                break;
            case KeyEvent.KEYCODE_F6:
                showVideoState(true);
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void keyPressDown(boolean isPressKeyUp) {
        try {
            // Up and down change channels only while the list is hidden; with the list open they
            // move its selection.
            if (mListLinearLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (now_video == null) return;
            changstatus = true;
            rightProList.clear();
            // Channels are stepped within the current category only.
            rightProList.addAll(allTvListProMap.get(classifyList.get(currentClassifyPos).getCateid()));

            if (mRightProgramAdapter != null) {
                mRightProgramAdapter.notifyDataSetChanged((now_video != null) ? now_video.getSeq() : "");
            }
            if (rightProList != null) {
                // Wraps at both ends. Example: in a category of 5, pressing up at position 4 goes
                // to 0, and pressing down at position 0 goes to 4.
                if (isPressKeyUp) {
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

                // now_video changes at once, but playback waits for the debounce. Several quick
                // presses move through channels and play only the last one.
                now_video = rightProList.get(currentChannelPos);
                selectCurrentChannelPos = currentChannelPos;
                getEpgIfNoneCacheRequest();
            }

            // Restarts the countdown, so the switch happens at the first tick after the last
            // press.
            changtime = defaulttime;
            switchPlay(); //显示当前状态
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置数字切台
    private void setNumber(String number) {
        String txt = mNumberText.getText().toString();
        if (txt != null) {
            // Keeps at most four digits; a fifth digit starts a new number. Example: "1234" then
            // "5" gives "5".
            if (txt.length() >= 4) {
                mNumberText.setText(number);
            } else {
                mNumberText.setText(mNumberText.getText() + number);
            }
        }
        // Each digit restarts the three-second window before NUMBER_TO_SWITCH reads the number.
        setNumberClock();
    }

    private void setNumberClock() {
        if (mNumberTimer != null) {
            mNumberTimer.cancel();
        }
        TimerTask numberTask = new TimerTask() {
            @Override
            public void run() {
                aPlayerHandler.sendEmptyMessage(NUMBER_TO_SWITCH);
            }
        };
        mNumberTimer = new Timer();
        mNumberTimer.schedule(numberTask, 1000 * 3);
    }

    private void setNoChannelClock() {
        if (mNoChannelTimer != null) {
            mNoChannelTimer.cancel();
        }
        TimerTask noChannelTask = new TimerTask() {
            @Override
            public void run() {
                aPlayerHandler.sendEmptyMessage(NUMBER_TO_SWITCH_NOCHANNEL);
            }
        };
        mNoChannelTimer = new Timer();
        mNoChannelTimer.schedule(noChannelTask, 1000 * 2);
    }

    //频道定位
    private void programLocation() {
        // Opens the list at the playing channel. It needs the adapter, so it does nothing before
        // INITDATA_COMPLETE.
        if (now_video == null || TextUtils.isEmpty(now_video.getSeq()) || mRightProgramAdapter == null) {
            return;
        }
        // An out-of-range category position falls back to the default index.
        if (currentClassifyPos >= classifyList.size() || currentClassifyPos == -1) {
            currentClassifyPos = DEFAULT_CLASSIFY_INDEX;
        }
        logger.i("programLocation currentClassifyPos =" + currentClassifyPos);
        mTitle = classifyList.get(currentClassifyPos).getClassify();
        setTitleTxt(mTitle);
        mLeftMenuListView.setSelection(currentClassifyPos);
        mLeftMenuAdapter.setmSelected(currentClassifyPos); //选中
        mRightProgramAdapter.notifyDataSetChanged(now_video.getSeq()); //更新为选中节目
        mRightProgramListView.setFocusable(true);
        mRightProgramListView.setFocusableInTouchMode(true);
        mRightProgramListView.requestFocus();
        mRightProgramListView.setSelection(currentChannelPos);
    }

    //按频道号定位频道
    private LiveChannelInfo findVideoByOrder(String orderStr) {
        logger.i("order=" + orderStr);
        // Searches every channel in the application by seq. A match whose seq has a channel
        // password counts as not found, so protected channels cannot be reached by number.
        if (MyApplication.allChannelInfo.isEmpty()) return null;
        for (LiveChannelInfo liveChannelInfo : MyApplication.allChannelInfo) {
            LiveChannelInfo video = liveChannelInfo;
            if (video.getSeq().equals(orderStr)) {
                if (MyApplication.channelPwdMap.containsKey(orderStr)) {
                    return null;
                }
                // Positions the lists on the found channel before it is returned and played.
                findListPositionByChannel(video);
                return video;
            }
        }
        return null;
    }

    private void findListPositionByChannel(LiveChannelInfo channelInfo) {
        logger.i("channelInfo.getClassifyId()=" + channelInfo.getClassifyId());
        // If no category has the channel's id, currentClassifyPos keeps its value and the list
        // shows that category instead.
        for (int i = 0; i < classifyList.size(); i++) {
            if (channelInfo.getClassifyId() == classifyList.get(i).getCateid()) {
                currentClassifyPos = i;
                break;
            }
        }
        logger.i("currentClassifyPos=" + currentClassifyPos);
        rightProList.clear();
        rightProList.addAll(allTvListProMap.get(classifyList.get(currentClassifyPos).getCateid()));

        if (mRightProgramAdapter != null) {
            mRightProgramAdapter.notifyDataSetChanged((now_video != null) ? now_video.getSeq() : "");
        }
        // Matching is by seq; if the channel is not in the list, currentChannelPos keeps its old
        // value.
        for (int i = 0; i < rightProList.size(); i++) {
            if (rightProList.get(i).getSeq().equals(channelInfo.getSeq())) {
                currentChannelPos = i;
                break;
            }
        }
    }

    private void setChannelStateClock() {
        if (mChannelStateTimer != null) {
            mChannelStateTimer.cancel();
        }
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                aPlayerHandler.sendEmptyMessage(HIDE_CHANNEL_STATE);
            }
        };
        mChannelStateTimer = new Timer();
        // The channel info bar hides six seconds after it was last shown.
        mChannelStateTimer.schedule(mTimerTask, 1000 * 6);
    }

    /**
     * Time-of-day formats used for all EPG comparisons; sDateFormat adds the date for the clock
     * text on the bar.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    private EpgItem forwardEpgInfo = null;
    private EpgItem epgInfo = new EpgItem();
    /**
     * Set before a lookup, read by CacheCallBack when the response arrives. A second lookup
     * started in between changes which list the earlier response fills.
     */
    private Boolean getForwardEpgInfo = false;
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private Handler epgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first shows the EPG panel and date strip and closes the detail popup;
            // each case then hides what it does not need.
            mEpgRela.setVisibility(View.VISIBLE);
            mEpgDate.setVisibility(View.VISIBLE);
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            switch (msg.what) {
                case MSG_EPG_HIDDEN:
                    mEpgRela.setVisibility(View.GONE);
                    mEpgDate.setVisibility(View.GONE);
                    mRightEpgInfo.setVisibility(View.GONE);
                    mRightEpgDateListView.setVisibility(View.GONE);
                    break;
                case MSG_EPG_SHOW:
                    mRightEpgAdapter.notifyDataSetChanged(epgList);
                    mTvEpg1.setVisibility(View.GONE);
                    mTvEpg2.setVisibility(View.GONE);
                    mRightEpgInfo.setVisibility(View.VISIBLE);
                    // The current programme is highlighted only when today (index 6) is selected;
                    // other dates scroll to the top with no highlight.
                    if (mRightEpgDateListView.getSelectedItemPosition() != 6 && mRightEpgDateListViewAdapter.getmSelected() != 6) {
                        mRightEpgInfo.setSelection(0);
                        mRightEpgAdapter.notifyDataSetChanged(epgList, -1);
                    } else {
                        mRightEpgInfo.setSelection(epgCurrentPos);
                        mRightEpgAdapter.notifyDataSetChanged(epgList, epgCurrentPos);
                    }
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
                // Used when today's first programme has not started; the bar then shows the
                // previous day's last programme.
                case MSG_EPG_INITFORWARD_CHANNELBAR:
                    mEpgRela.setVisibility(View.GONE);
                    mEpgDate.setVisibility(View.GONE);
                    initForwardChannelBar();
                    break;
                default:
                    mEpgRela.setVisibility(View.GONE);
                    mEpgDate.setVisibility(View.GONE);
                    mRightEpgInfo.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private int percentNum = 0;
    Date cTime = null;
    String epgLtime = "";
    Date lTime = null;
    long forwardEpgLastTime = 0;

    //用前一天最后一个节目显示当前节目信息
    private void initForwardChannelBar() {
        try {
            if (forwardEpgList != null && forwardEpgList.size() > 0) {
                // Only the last programme of the previous day is used, as the one running over
                // midnight.
                int forwardPos = forwardEpgList.size() - 1;
                forwardEpgInfo = forwardEpgList.get(forwardPos);
                String epgTime = forwardEpgInfo.getTime();

                String[] epg_times = epgTime.split("-");
                if (epg_times != null && epg_times.length > 2) {
                    // Each time text must contain at least two dashes. Part 0 is the start and
                    // part 2 the end, each cut at its last colon. Example: "20:00:00 -- 21:30:00"
                    // gives "20:00" and "21:30".
                    epgFtime = epg_times[0].trim().substring(0, epg_times[0].trim().lastIndexOf(":"));
                    epgLtime = epg_times[2].trim().substring(0, epg_times[2].trim().lastIndexOf(":"));
                    firstTime = dateFormat.parse(epgFtime).getTime();
                    forwardEpgLastTime = dateFormat.parse(epgLtime).getTime();
                }
                // If the previous day's last programme has already ended by the current time of
                // day, the bar is left unchanged.
                if (currentTime > forwardEpgLastTime) {
                    return;
                }
                mEpgdTitle.setText(forwardEpgInfo.getTitle());
                mEpgfTime.setText(epgFtime);
                mEpgeTime.setText(epgLtime);
                mEpgnTitle.setText("");
                totalTime = forwardEpgLastTime - firstTime;
                diffTime = currentTime - firstTime;
                // Percentage rounded to the nearest whole number. Example: from 20:00 to 21:30
                // with now 20:45 gives 45/90×100 = 50.
                double f = diffTime / (float) totalTime * 100;
                percentNum = (int) (f + 0.5);
                bar.setProgress(percentNum);
                // Highlights the previous day's last item in the EPG adapter's list.
                mRightEpgAdapter.notifyDataSetChanged(forwardEpgList, forwardPos);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the programme airing now in epgList and shows its times, title, the next title and a
     * progress bar. If today's list starts after now, it falls back to the previous day's list.
     */
    private void initChannelBar() {
        try {
            Date date = new Date();
            String today = sDateFormat.format(date);
            boolean flags = false;
            // The formatted "yyyy-MM-dd HH:mm" text is split to keep only "HH:mm", so cTime is a
            // time of day comparable with the parsed programme times.
            cTime = dateFormat.parse(today.split(" ")[1]);
            // With no programmes, the bar shows only the clock.
            if (epgList == null || epgList.size() <= 0) {
                mEpgfTime.setText("");
                mEpgeTime.setText("");
                mEpgdTitle.setText("");
                mEpgnTitle.setText("");
                mEpgdTime.setText(today);
                return;
            }
            //取第一個節目的開始時間
            currentTime = cTime.getTime();

            String epgTime = epgList.get(0).getTime();
            firstEpgTitle = epgList.get(0).getTitle();

            String[] epg_times = epgTime.split("-");
            if (epg_times != null && epg_times.length > 2) {
                epgFtime = epg_times[0].trim().substring(0, epg_times[0].trim().lastIndexOf(":"));
                epgLtime = epg_times[2].trim().substring(0, epg_times[2].trim().lastIndexOf(":"));
                firstTime = dateFormat.parse(epgFtime).getTime();
                lastTime = dateFormat.parse(epgLtime).getTime();
                // This branch runs only when the first programme starts after now and the overlay
                // is hidden; with the list open, the loop below runs instead.
                if (firstTime >= currentTime && mListLinearLayout.getVisibility() == View.GONE && !mRightEpgDateListView.isFocused()) {
                    mEpgdTime.setText(today);
                    // After a previous-day programme has ended, the bar shows today's first
                    // programme as upcoming, with progress 0, instead of looking up the previous
                    // day again.
                    if (forwardEpgLastTime != 0 && currentTime >= forwardEpgLastTime) {
                        forwardEpgLastTime = 0;
                        mEpgfTime.setText(epgFtime);
                        mEpgeTime.setText(epgLtime);
                        mEpgdTitle.setText("");
                        mEpgnTitle.setText(firstEpgTitle);
                        epgCurrentPos = 0;
                        totalTime = Math.abs(lastTime - firstTime);
                        diffTime = Math.abs(currentTime - firstTime);

                        double f = diffTime / (float) totalTime * 100;

                        percentNum = (int) (f + 0.5);
                        bar.setProgress(0);
                        getForwardEpgInfo = false;
                        return;
                    }
                    //当天第一个节目尚未开始，取前一天的节目单
                    getForwardEpgInfo = true;
                    getEpgIfNoneCacheRequest(getPastDate(1, 0));
                    return;
                }
            }
            // 判断是否当前时间所在节目，并显示；
            int i = 0;
            // Walks the list until a programme is found, then takes the following item as "next"
            // and stops. If nothing matches, the previous texts stay.
            while (i < (epgList.size())) {
                epgInfo = epgList.get(i);
                if (!flags) {
                    epgTime = epgInfo.getTime();
                    String[] epg_time = epgTime.split("-");
                    if (epg_time != null && epg_time.length > 2) {
                        epgFtime = epg_time[0].trim().substring(0, epg_time[0].trim().lastIndexOf(":"));
                        epgLtime = epg_time[2].trim().substring(0, epg_time[2].trim().lastIndexOf(":"));

                        firstTime = dateFormat.parse(epgFtime).getTime();
                        lastTime = dateFormat.parse(epgLtime).getTime();
                        // An end earlier than the start, such as 23:30 to 00:30, is taken as the
                        // current programme as soon as the loop reaches it, with its progress
                        // computed from absolute differences.
                        if ((lastTime - firstTime) < 0) {
                            mEpgfTime.setText(epgFtime);
                            mEpgeTime.setText(epgLtime);

                            epgTime = epgInfo.getTitle();

                            mEpgdTitle.setText(epgTime);
                            flags = true;
                            epgCurrentPos = i;
                            totalTime = Math.abs(lastTime - firstTime);
                            diffTime = Math.abs(currentTime - firstTime);
                            double f = diffTime / (float) totalTime * 100;
                            percentNum = (int) (f + 0.5);
                            bar.setProgress(percentNum);
                        } else if (firstTime < currentTime && lastTime > currentTime) {
                            mEpgfTime.setText(epgFtime);
                            mEpgeTime.setText(epgLtime);

                            epgTime = epgInfo.getTitle();

                            mEpgdTitle.setText(epgTime);
                            flags = true;
                            epgCurrentPos = i;
                            totalTime = lastTime - firstTime;
                            diffTime = currentTime - firstTime;
                            double f = diffTime / (float) totalTime * 100;
                            percentNum = (int) (f + 0.5);
                            bar.setProgress(percentNum);
                        }
                    }
                    i++;
                } else {
                    epgTime = epgInfo.getTitle();

                    mEpgnTitle.setText(epgTime);
                    break;
                }
            }
            mEpgdTime.setText(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //显示当前状态
    private void showVideoState(boolean show) {
        if (now_video == null) {
            return;
        }
        if (show) {
            // Showing the bar refetches today's EPG, which redraws the bar again when it returns,
            // and draws it now from whatever list is already loaded.
            getEpgIfNoneCacheRequest();
            initChannelBar();
            relaMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.channal_display_bg));
            mChannelOrder.setText(now_video.getSeq());
            mChannelName.setText(now_video.getDname());
            mChannelStateLinear.setVisibility(View.VISIBLE);
            //设置节目单消失时钟
            setChannelStateClock();
        } else {
            relaMain.setBackgroundDrawable(null);
            mChannelStateLinear.setVisibility(View.GONE);
            if (mChannelStateTimer != null) {
                mChannelStateTimer.cancel();
            }
        }
    }

    //显示Toast
    private void showToast(String txt) {
        // Custom toast from R.layout.toast, placed at the right edge, 50 px in and 500 px down.
        Toast toast = new Toast(MyPlayerActivity.this);
        View view = View.inflate(this, R.layout.toast, null);
        TextView showTxt = (TextView) view.findViewById(R.id.showTxt);
        showTxt.setText(txt);
        toast.setView(view);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    /**
     * Cleared by commitAdvice and restored five minutes later by setAdviceClock, limiting feedback
     * to one report per five minutes.
     */
    private boolean canCommitAdvice = true;
    private Timer mAdviceTimer = new Timer();

    //5分钟后允许再次提交建议
    private void setAdviceClock() {
        // Each report replaces the earlier pending reset with a fresh five-minute one.
        if (mAdviceTimer != null) {
            mAdviceTimer.cancel();
        }
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                canCommitAdvice = true;
            }
        };

        mAdviceTimer = new Timer();
        mAdviceTimer.schedule(mTimerTask, 1000 * 60 * 5);
    }

    /**
     * Cancels its timer and clears time0KBTimer, so a next source that is silent too starts a new
     * countdown.
     */
    class Timer0KBTask extends TimerTask {

        @Override
        public void run() {
            if (resourceHandler != null) {
                resourceHandler.sendEmptyMessage(MSG_CHANNEL_0KB);
            }
            if (time0KBTimer != null) {
                time0KBTimer.cancel();
                time0KBTimer = null;
            }
        }
    }

    /**
     * Runs on the main looper. Both the 0 KB timeout and TVCore error stops lead to the next
     * source; MSG_CHANNEL_NOT0KB needs no action.
     */
    private Handler resourceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinish) {
                return;
            }
            switch (msg.what) {
                case MSG_CHANNEL_0KB: //播放下一个源
                    autoChangeResource();
                    break;
                case MSG_CHANNEL_ERROR: //播放下一个源
                    autoChangeResource();
                    break;

                case MSG_CHANNEL_NOT0KB:
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //0kb opd定时器
    private void start0KBTimer() {
        // Only one countdown at a time. Example: zero speed at 0 s and again at 1.5 s and 3 s
        // still fires once, at 15 s, unless a non-zero speed cancels it first.
        if (time0KBTimer == null) {
            time0KBTimer = new Timer();
            time0KBTimer.schedule(new Timer0KBTask(), 15 * 1000);
        }
    }

    private void stop0KBTimer() {
        if (time0KBTimer != null) {
            time0KBTimer.cancel();
            time0KBTimer = null;
            // The not-0 KB message is sent only when a countdown was actually cancelled.
            resourceHandler.sendEmptyMessage(MSG_CHANNEL_NOT0KB);
        }
    }

    //自动切换源
    private void autoChangeResource() {
        // Sources are tried in order, once each. Example: with three URLs at pathPos 0, failures
        // move to 1, then 2; a third failure makes pathPos 3, which disables auto change without
        // playing anything. A channel with one URL is never switched.
        if (!isAutoChangeResource) return;
        if (now_video.getUrl().size() == 1) return;
        pathPos++;
        mBuffer = 0;
        if (pathPos >= now_video.getUrl().size()) {
            isAutoChangeResource = false;
        } else {
            String url = now_video.getUrl().get(pathPos).getPath();
            doChangePath(url);
        }
    }

    private SearchChannelDialog searchChannelDialog;

    private void showSearchDialog() {
        // A new dialog each time; it is kept in a field so that doClick can forward layout click
        // events to it.
        searchChannelDialog = new SearchChannelDialog(mContext, DIALOG_SEARCH_CHANNEL_REQID);
        searchChannelDialog.setOnDismissListener(onDismissListener);
        searchChannelDialog.showDialog();
    }

    private void showResourceSelectDialog() {
        ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog(mContext, DIALOG_RESOURCE_SELECT_REQID);
        resourceSelectDialog.setOnDismissListener(onDismissListener);
        // The dialog starts on the current source; the dismiss listener switches only if a
        // different index was chosen.
        resourceSelectDialog.showDialog(now_video.getUrl(), pathPos);
    }

    /**
     * Entry point for android:onClick in a layout; it acts only when a search dialog has been
     * created.
     */
    public void doClick(View view) {
        if (searchChannelDialog != null) {
            searchChannelDialog.doClick(view);
        }
    }

    private String todayStr = "";
    public void getEpgIfNoneCacheRequest() {
        // Every fetch through this overload is a list or bar fetch for today, so a pending
        // previous-day state is cleared first.
        getForwardEpgInfo = false; // today's list is never the previous day's
        // Dates go into the request as yyyyMMdd in the default locale; todayStr is also kept for
        // the playback date checks in getEpgUrlByInfo.
        todayStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()); //获取当前日期
        getEpgIfNoneCacheRequest(todayStr);
    }

    /**
     * With the list open, EPG is fetched for the highlighted row (currentChannelPos), which is not
     * necessarily the playing channel; with it hidden, for the channel bar of now_video. A channel
     * with no alias has no EPG: the list is cleared and the bar blanked.
     */
    public void getEpgIfNoneCacheRequest(String dateStr) {
        // Returns silently when the highlighted position is past the list, for example right after
        // a category change to a shorter list.
        if (currentChannelPos >= rightProList.size()) return;
        LiveChannelInfo info = mListLinearLayout.getVisibility() == View.VISIBLE ? rightProList.get(currentChannelPos) : now_video;
        String alias = info.getAlias();
        mEpgMenuTitle.setText(info.getDname());
        if (TextUtils.isEmpty(alias)) {
            epgList.clear();
            if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused() && mEpgRela.getVisibility() != View.VISIBLE) {
                epgHandler.sendEmptyMessage(MSG_EPG_LOADING_FAILED);
            }
            initChannelBar();
            return;
        }
        // The alias and date form both the URL suffix and the cache key. Example: alias "abc" and
        // date D give "abc/D.json", so each channel and day is cached separately.
        String cacheKey = alias + "/" + dateStr + ".json";
        String url = CommonConstant.URL.epgUrl + cacheKey;
        String getOrder = now_video.getSeq();
        logger.i("getOrder=" + getOrder);
        logger.i("epgUrl=" + url);
        // The activity is the request tag. With IF_NONE_CACHE_REQUEST and a 1,800,000 ms
        // (30-minute) cache time, a cached list is reused for half an hour before the network is
        // asked again.
        OkGo.<EpgInfo>get(url)
                .tag(this)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheKey(cacheKey)
                .cacheTime(1800000L)
                .execute(new CacheCallBack());
    }

    //修改硬解or 软解
    private void showDecodeDialog() {
        DecodeSelectDialog decodeSelectDialog = new DecodeSelectDialog(mContext, DIALOG_SELECT_REQID);
        decodeSelectDialog.setOnDismissListener(onDismissListener);
        decodeSelectDialog.showDialog(decodPos);
    }

    private class MyDialogDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Every dialog here is a BaseDialog, and its request id picks which result to read
            // back.
            if (dialog == null) return;
            BaseDialog baseDialog = (BaseDialog) dialog;
            logger.i("getRequestId" + baseDialog.getRequestId());
            switch (baseDialog.getRequestId()) {
                case DIALOG_RESOURCE_SELECT_REQID:
                    ResourceSelectDialog resourceSelectDialog = (ResourceSelectDialog) dialog;
                    int getPathPos = resourceSelectDialog.getPathPos();
                    // Choosing a different source by hand turns auto source change off for this
                    // channel, so a failure on the chosen source does not move away from it.
                    if (pathPos != getPathPos) {
                        isAutoChangeResource = false;
                        pathPos = resourceSelectDialog.getPathPos();
                        final String url = now_video.getUrl().get(pathPos).getPath();
                        doChangePath(url);
                    }
                    break;
                case DIALOG_SEARCH_CHANNEL_REQID:
                    SearchChannelDialog searchChannelDialog = (SearchChannelDialog) dialog;
                    LiveChannelInfo listItem = searchChannelDialog.getLiveProgram();
                    if (listItem != null) {
                        // Picking the playing channel only shows its bar.
                        if (TextUtils.equals(now_video.getSeq(), listItem.getSeq())) {
                            showVideoState(true); //显示当前状态
                            return;
                        }
                        now_video = searchChannelDialog.getLiveProgram();
                        //计算currentClassifyPos  rightProList
                        findListPositionByChannel(now_video);
                        // A searched channel starts from its first source. get(0) throws if the
                        // channel has no URLs.
                        pathPos = 0;
                        final String url = now_video.getUrl().get(pathPos).getPath();
                        doChangePath(url);
                    }
                    break;
                case DIALOG_PASSWD_CHANNEL_REQID:
                    NewPwdDialog newPwdDialog = (NewPwdDialog) dialog;
                    // After a correct password the highlighted category is reloaded without the
                    // check.
                    if (newPwdDialog.isTrue) {
                        changeChannelList(mLeftMenuAdapter.getmSelected(), false);
                    }
                    break;
                case DIALOG_SELECT_REQID:
                    DecodeSelectDialog decodeSelectDialog = (DecodeSelectDialog) dialog;
                    // -1 means the dialog closed with no choice. The new choice is saved before
                    // playback restarts.
                    if (decodeSelectDialog.getPos() != -1 && decodPos != decodeSelectDialog.getPos()) {
                        stoPlayback();   //重新播放
                        decodPos = decodeSelectDialog.getPos();
                        new SharedPreferencesUtils(mContext).saveData("channel_decodepos", decodPos + "");
                        changeDecode();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Stops and re-prepares the current playbackUrl on the UI thread queue.
     */
    private void changeDecode() {
        stoPlayback();
        startPlayback();
    }

    /**
     * EventBus delivers TVCore callbacks on the main thread. They are ignored after onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TVBusEvent event) {
        if (isFinish) return;
        switch (event.event) {
            case "onInited":
                parseCallbackInfo(event.event, event.result);
                break;
            case "onPrepared":
                //解析出播放地址后开始播放
                if (parseCallbackInfo(event.event, event.result)) {
                    startPlayback();
                }
                break;
            case "onStart":
            case "onStop":
            case "onQuit":
                parseCallbackInfo(event.event, event.result);
                break;
            case "onInfo":
                parseCallbackInfo(event.event, event.result);
                // Every info report also runs the buffer and deadline checks.
                checkPlayer();
                break;
        }
    }


    /**
     * 提交建议
     */
    private void commitAdvice(int exceptionId) {
        // An id of 0 means no feedback type and sends nothing.
        if (exceptionId == 0 || now_video == null) {
            return;
        }
        showListView(false);
        showVideoState(false); //隐藏当前状态
        // A report within five minutes of the last one only shows the "wait" toast.
        if (!canCommitAdvice) {
            showToast(getResources().getString(R.string.advice2));
            return;
        }
        canCommitAdvice = false;

        AjaxParams ajaxParams = new AjaxParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("exceptionId", exceptionId + "");
            jsonObject.put("programId", now_video.getSeq());
            jsonObject.put("programType", "1");
            jsonObject.put("programName", now_video.getDname());
            jsonObject.put("appName", getResources().getString(com.iplay.iptv.R.string.app_name));
            jsonObject.put("appVersion", DeviceUtil.getVersionCode());
            jsonObject.put("boxModel", Build.MODEL);
            jsonObject.put("mac", MACUtils.getMac());
            jsonObject.put("pathPos", pathPos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        String wkey = "";
        try {
            // The JSON report is encrypted with AESUtil and sent as the form field "JSONObject".
            // If encryption throws, the request is still posted.
            wkey = AESUtil.getInstance().encryptAESURL(jsonStr, "REPLACE_WITH_KEY");
        } catch (Exception e) {
            wkey = "";
            e.printStackTrace();
        }
        try {
            ajaxParams.put("JSONObject", wkey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        showToast(now_video.getDname() + "(" + now_video.getSeq() + ")," + (getResources().getString(R.string.advice1)));
        // The five-minute block starts when the report is sent, whatever the server answers.
        setAdviceClock();
        new AjaxUtil2().post(CommonConstant.URL.adviceUrl, ajaxParams, new advicePostCallback());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo info) {
        // Feedback events carry the type id chosen elsewhere and go straight to commitAdvice.
        int id = info.getId();
        commitAdvice(id);
    }

    /**
     * 初始化EPG日期列表
     */
    private void initEpgDateAdapter() {
        // The month is read from cDar before it is set to the current date, so it reflects the
        // calendar's last setTime (its creation time on first use).
        mDateMonth = cDar.get(Calendar.MONTH) + 1;
        cDar.setTime(new Date());
        String monthStr = CommonConfigs.getMonth(mDateMonth);
        mEpgDateTxt.setText(monthStr);

        epgDateList.clear();
        // Builds the seven past-and-today days first. Example: on the 3rd the list starts
        // "28","29","30","31","01","02","03", with "03" at index 6 in a month after one of 31
        // days.
        for (int i = 6; i >= 0; i--) {
            String date = getPastDate(i, 1);
            epgDateList.add(date);
        }
        if (rightProList != null && !rightProList.isEmpty() && currentChannelPos < rightProList.size() && currentChannelPos >= 0) {
            int classifyId = rightProList.get(currentChannelPos).getClassifyId();
            logger.i("initEpgDateAdapter classifyId =" + classifyId);
            // Channels outside category 1002 also get the next five days, at indexes 7 to 11.
            // Category 1002 shows only past days, the ones with playback.
            if (classifyId != 1002) {
                for (int i = 1; i < 6; i++) {
                    String date = getPastDate(-i, 1);
                    epgDateList.add(date);
                }
            }
        }
        // A new adapter on each rebuild, so its selection returns to the default.
        mRightEpgDateListViewAdapter = new RightEpgDateAdapter(MyPlayerActivity.this, epgDateList);
        mRightEpgDateListView.setAdapter(mRightEpgDateListViewAdapter);

    }

    private Calendar cDar = Calendar.getInstance();	//日历
    private int mDateMonth;	//月数

    /**
     * EPG日期列表选中监听
     */
    private android.widget.AdapterView.OnItemSelectedListener mRightEpgDateSelectedListener = new android.widget.AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            mRightProgramListView.setFocusable(true);
            mRightProgramListView.setFocusableInTouchMode(true);
            mEpgDateTxt.setText(CommonConfigs.getMonth(mDateMonth)); //显示月份
            String date = epgDateList.get(position);
            // Single-digit days are padded, although getPastDate's "dd" format already gives two
            // digits.
            if (date.length() < 2) {
                date = "0" + date;
            }
            cDar.setTime(new Date());
            int year = cDar.get(Calendar.YEAR);
            int month = cDar.get(Calendar.MONTH) + 1;
            // A day number higher than today's, in the past part of the list, belongs to the
            // previous month. Example: today "03", position 0 "28" gives month - 1, wrapping
            // January to December of the previous year.
            if (position < 6) {
                if (Integer.parseInt(date) > Integer.parseInt(epgDateList.get(6))) {
                    month -= 1;
                    if (month == 0) {
                        month = 12;
                        year -= 1;
                    }
                    String monthStr = month + "";
                    mEpgDateTxt.setText(CommonConfigs.getMonth(month));
                }
            }

            // A day number lower than today's, in the future part, belongs to the next month,
            // wrapping December to January of the next year.
            if (position > 6) {
                if (Integer.parseInt(date) < Integer.parseInt(epgDateList.get(6))) {
                    month += 1;
                    if (month == 13) {
                        year += 1;
                        month = 1;
                    }
                    mEpgDateTxt.setText(CommonConfigs.getMonth(month));
                    String monthStr = month + "";
                }
            }

            String monthStr = month + "";
            if (monthStr.length() < 2) {
                monthStr = "0" + month;
            }
            // Builds yyyyMMdd from year, two-digit month and day, then loads that date's EPG.
            // selectDateStr is also what getEpgUrlByInfo and getEpgUrl use as the playback date.
            selectDateStr = year + monthStr + date;
            getEpgIfNoneCacheRequest(selectDateStr);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            mRightProgramListView.setFocusable(true);
            mRightProgramListView.setFocusableInTouchMode(true);
            logger.i("onNothingSelected");
        }
    };

    /**
     * Only category 1002 supports playing a past programme; clicks in other categories do nothing.
     */
    private android.widget.AdapterView.OnItemClickListener mRightEpgInfoClickListener = (parent, view, position, id) -> {
        logger.i("EpgInfo currentChannelPos =" + currentChannelPos);
        if (rightProList == null || rightProList.isEmpty() || currentChannelPos >= rightProList.size() || currentChannelPos < 0) {
            return;
        }
        int classifyId = rightProList.get(currentChannelPos).getClassifyId();
        logger.i("EpgInfo classifyId =" + classifyId);
        if (classifyId == 1002) {
            getEpgUrlByInfo(position);
        }

    };

    private View.OnFocusChangeListener mRightEpgInfoChangeListenerListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Focusing the EPG list makes the channel list unfocusable, so left and right keys do
            // not jump back into it.
            mRightProgramListView.setFocusable(false);
            mRightProgramListView.setFocusableInTouchMode(false);
        }
    };

    private View.OnFocusChangeListener mRightEpgDateChangeListenerListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Focusing the date list makes both the channel list and the EPG list focusable again.
            mRightProgramListView.setFocusable(true);
            mRightProgramListView.setFocusableInTouchMode(true);
            mRightEpgInfo.setFocusable(true);
            mRightEpgInfo.setFocusableInTouchMode(true);
        }
    };

    /**
     * 选择节目监听
     */
    private android.widget.AdapterView.OnItemSelectedListener mRightEpgInfoSelectedListener = new android.widget.AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Assumes the list still matches epgList; the popup shows the highlighted programme's
            // time, title and description.
            EpgItem epgItem = epgList.get(position);
            if (epgItem != null) {
                showPop(view, position, epgList.size(), 0);
                String epgTime = epgItem.getTime();
                String title = epgItem.getTitle();
                String desc = epgItem.getDesc();
                tvEpgTime.setText(epgTime);
                tvEpgChannelName.setText(title);
                tvEpgDesc.setText(desc);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            logger.i("onNothingSelected");
        }
    };

    private android.widget.AdapterView.OnItemClickListener mRightEpgDateClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Same date handling as the selection listener, but it also marks the clicked row,
            // which the selection listener leaves as it is.
            mRightEpgDateListViewAdapter.setmSelected(position);
            mRightProgramListView.setFocusable(true);
            mRightProgramListView.setFocusableInTouchMode(true);
            mEpgDateTxt.setText(CommonConfigs.getMonth(mDateMonth)); //显示月份
            String date = epgDateList.get(position);
            if (date.length() < 2) {
                date = "0" + date;
            }
            cDar.setTime(new Date());
            int year = cDar.get(Calendar.YEAR);
            int month = cDar.get(Calendar.MONTH) + 1;
            if (position < 6) {
                if (Integer.valueOf(date) > Integer.valueOf(epgDateList.get(6))) {
                    month -= 1;
                    if (month == 0) {
                        month = 12;
                        year -= 1;
                    }
                    String monthStr = month + "";
                    mEpgDateTxt.setText(CommonConfigs.getMonth(month));
                }
            }

            if (position > 6) {
                if (Integer.valueOf(date) < Integer.valueOf(epgDateList.get(6))) {
                    month += 1;
                    if (month == 13) {
                        year += 1;
                        month = 1;
                    }
                    mEpgDateTxt.setText(CommonConfigs.getMonth(month));
                    String monthStr = month + "";
                }
            }
            String monthStr = month + "";
            if (monthStr.length() < 2) {
                monthStr = "0" + month;
            }
            selectDateStr = year + monthStr + date;
            getEpgIfNoneCacheRequest(selectDateStr);
        }
    };

    /**
     * 根据正常天数格式，算出相差天数的最终结果
     * amount：相差天数
     * formatType：时间格式  1 ：dd  其他 : yyyyMMdd
     */
    public static String getPastDate(int amount, int formatType) {
        // Negative amounts give future days. Calendar is lenient by default, so stepping past the
        // first or last day of the year rolls into the adjacent year. Example: amount 1 with
        // formatType 0 gives yesterday as yyyyMMdd; amount -2 with formatType 1 gives the day
        // number two days ahead.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)
                - amount);
        Date date = calendar.getTime();
        SimpleDateFormat sFormat;
        if (formatType == 1) {
            sFormat = new SimpleDateFormat("dd");
        } else {
            sFormat = new SimpleDateFormat("yyyyMMdd");
        }
        return sFormat.format(date);
    }

    private void startEPGPlay(PlayBackInfo playPaths) {
        try {
            // A result without a p2p URL opens nothing; the loading animation then stays until
            // another message hides it.
            String p2purl = playPaths.getP2purl();
            String videoname = playPaths.getVideoname();
            if (TextUtils.isEmpty(p2purl)) {
                return;
            }
            Intent intent = new Intent();
            DramaInfo dramaInfo = new DramaInfo(); //影片类别信息
            dramaInfo.setDid(playPaths.getVideoid());
            dramaInfo.setDname(playPaths.getVideoname());
            // The recording is passed to the VOD player as a one-episode drama of media type 5,
            // with the video id and name copied from the lookup result.
            dramaInfo.setMtype(5);
            intent.putExtra("dramaInfo", dramaInfo);
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setSeason(1);
            videoInfo.setEpisode(1);
            videoInfo.setVideoname(playPaths.getVideoname());
            videoInfo.setSubtitle("");
            videoInfo.setP2purl(playPaths.getP2purl());
            videoInfo.setVideoid(playPaths.getVideoid());
            intent.putExtra("videoInfo", videoInfo);

            // The VOD player class comes from DeviceUtil.vodPlayerType: 17 selects
            // VodPlayerActivity and 18 IjkVodPlayerActivity.
            if (DeviceUtil.vodPlayerType == 17) {
                intent.setClass(MyPlayerActivity.this, VodPlayerActivity.class);
            } else if (DeviceUtil.vodPlayerType == 18) {
                intent.setClass(MyPlayerActivity.this, IjkVodPlayerActivity.class);
            }

            startActivity(intent);
            showEpg2playbackHandler.sendEmptyMessage(HIDDEEPGPROGRASS);
        } catch (Exception e) {
            logger.e(e.toString());
        }

    }

    //请求播放网络节目
    private void getEpgUrlByInfo(int position) {
        // Shows the loading animation before the checks; every refusal hides it again one second
        // later.
        showEpg2playbackHandler.sendEmptyMessage(SHOWEPGPROGRASS);
        EpgItem epgItem = new EpgItem();
        String epgtime = "";
        long starttime = 0;
        long endtime = 0;
        long currenttime = 0;
        epgItem = epgList.get(position);
        if (epgItem != null) {
            epgtime = epgItem.getTime();

            String strStartTime = "";
            String strEndTime = "";
            Date dStartTime = null;
            Date dEndTime = null;
            // Same time-text rule as initChannelBar; a time without two dashes leaves both times
            // empty, and the parse error is only logged.
            String[] epg_times = epgtime.split("-");
            if (epg_times.length > 2) {
                String strStartTime2 = epg_times[0].trim();
                String strEndTime2 = epg_times[2].trim();
                strStartTime = strStartTime2.substring(0, strStartTime2.lastIndexOf(":"));
                strEndTime = strEndTime2.substring(0, strEndTime2.lastIndexOf(":"));
            }

            try {
                dStartTime = dateFormat.parse(strStartTime);
                dEndTime = dateFormat.parse(strEndTime);

                String todayStr2 = dateFormat.format(new Date());
                Date currentDate = dateFormat.parse(todayStr2);
                starttime = dStartTime.getTime();
                endtime = dEndTime.getTime();
                currenttime = currentDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Before any date is chosen, playback is checked against today's date.
        if (selectDateStr == null) {
            selectDateStr = todayStr;
        }
        // Both dates are yyyyMMdd numbers, so an integer comparison orders them correctly. A later
        // date means the programme has not been recorded.
        if (Integer.parseInt(todayStr) < Integer.parseInt(selectDateStr)) {
            //未来日期，尚无回看
            logger.i("playBack date");
            showEpg2playbackHandler.sendEmptyMessageDelayed(HIDDEEPGPROGRASS, 1000);
            showToast("The Playback has not been recorded yet.");
            return;
        } else if (Integer.valueOf(todayStr).equals(Integer.valueOf(selectDateStr))) {
            //当天时间
            if ((endtime - starttime) > 0) {
                if (currenttime >= starttime && currenttime <= endtime) {
                    logger.i("playBack today");
                    showEpg2playbackHandler.sendEmptyMessageDelayed(HIDDEEPGPROGRASS, 1000);
                    showToast("The Playback has not been recorded yet.");
                    return;
                }
            }

            if (position > epgCurrentPos) {
                logger.i("playBack position");
                showEpg2playbackHandler.sendEmptyMessageDelayed(HIDDEEPGPROGRASS, 1000);
                showToast("The Playback has not been recorded yet.");
                return;
            }
        }

        logger.i("playBack selectCurrentChannelPos =" + selectCurrentChannelPos);
        // The channel is taken from the highlighted row, not from now_video. A playback id of 0
        // means the channel has no recordings; a positive one starts the lookup on the ForceTV
        // thread.
        LiveChannelInfo liveChannelInfo = rightProList.get(selectCurrentChannelPos);
        logger.i("playBack liveChannelInfo =" + liveChannelInfo.getDname());
        if (liveChannelInfo.getPbid() == 0) {
            //频道无回看
            logger.i("playBack pbid =" + liveChannelInfo.getPbid());
            showEpg2playbackHandler.sendEmptyMessageDelayed(HIDDEEPGPROGRASS, 1000);
            showToast("The Playback has not been recorded yet.");
        } else if (liveChannelInfo.getPbid() > 0) {
            Message msg = new Message();
            msg.what = MSG_GETEPGURL;
            msg.arg1 = liveChannelInfo.getPbid();
            msg.obj = epgtime;
            forceTVHandler.sendMessage(msg);
        }
    }

    private Handler showEpg2playbackHandler;

    private void initPopView() {
        // The popup content is inflated once and reused; only its three text fields change per
        // programme.
        View view = LayoutInflater.from(mContext).inflate(R.layout.epg_desc, null);
        tvEpgTime = (TextView) view.findViewById(R.id.tv_epg_time);
        tvEpgChannelName = (TextView) view.findViewById(R.id.tv_epg_channel_name);
        tvEpgDesc = (TextView) view.findViewById(R.id.tv_epg_desc);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable transpant = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(transpant);
        // The popup does not take focus, so the EPG list keeps receiving key presses while it is
        // shown.
        mPopupWindow.setFocusable(false);
    }

    static boolean isNeedShowUp = false;
    private void showPop(View view, int position, int groupViewCount, int gravity) {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (view == null)
            return;
        // Only the vertical offset from calculatePopWindowPos is used; the popup is anchored to
        // the right of the selected row.
        int[] offsets = calculatePopWindowPos(view, getWindow().getDecorView());
        mPopupWindow.showAsDropDown(view, 0, offsets[1], Gravity.RIGHT);
    }

    /**
     * Decides whether the popup fits below the anchor, measuring the content view passed in.
     * Example: screen height 1080, anchor top 900 and height 60 leave 120 px; content 300 px tall
     * means it shows upward with y offset -500, otherwise -120.
     */
    private static int[] calculatePopWindowPos(View anchorView, View contentView) {
        final int[] windowPos = new int[2];
        final int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = ScreenUtils
                .getScreenHeight(anchorView.getContext());
        final int screenWidth = ScreenUtils.getScreenWidth(anchorView
                .getContext());
        contentView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        // 计算contentView的高宽
        final int epgHeight = contentView.getMeasuredHeight();
        final int epgWidth = contentView.getMeasuredWidth();

        // 判断需要向上弹出还是向下弹出显示
        isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < epgHeight);
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - epgWidth;
            windowPos[1] = -500;
        } else {
            windowPos[0] = screenWidth - epgWidth;
            windowPos[1] = -(400 - 280);
        }
        return windowPos;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<EpgItem> event) {
        List<EpgItem> eventList = new ArrayList<>();
        eventList.addAll(event);
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void showepgLoadAnim(boolean show) {
        if (show) {
            mLoadingAnim.setVisibility(View.VISIBLE);
            // The loading image's background must be an AnimationDrawable, or the cast throws.
            AnimationDrawable anim = (AnimationDrawable) mLoadingAnim.getBackground();
            anim.start(); // 开始动画
        } else {
            mLoadingAnim.setVisibility(View.INVISIBLE);
            AnimationDrawable anim = (AnimationDrawable) mLoadingAnim.getBackground();
            anim.stop(); // 停止动画
        }
    }

    /**
     * Runs on the ForceTV thread because getPlaybackInfo is a blocking call. The result string
     * goes to the UI handler, which parses and opens the VOD player.
     */
    private void getEpgUrl(int cateid, String time) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mtype", DeviceUtil.videoType);
            jsonObject.put("cateid", cateid);
            // The date is the one selected in the date list, or today's if none was chosen.
            jsonObject.put("date", selectDateStr);
            jsonObject.put("time", time);
            logger.i("playback param=" + jsonObject.toString());
            String result = MyApplication.getInstance().getApi().getPlaybackInfo(jsonObject);
            Message msg = new Message();
            msg.what = MSG_GETEPGURLSTR;
            msg.obj = result;
            showEpg2playbackHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void startEPGPlayStr(String cateResp) {
        // A ret_code of 0 means success; any other code, or success with no data, shows the "not
        // recorded" toast and hides the animation after one second.
        PlayBackResp playBackResp = new Gson().fromJson(cateResp, PlayBackResp.class);
        logger.i("playback cateResp = " + cateResp);
        if (playBackResp.getRet_code() != 0) {
            showEpg2playbackHandler.sendEmptyMessageDelayed(HIDDEEPGPROGRASS, 1000);
            showToast("The Playback has not been recorded yet.");
        } else {
            //获取成功
            PlayBackInfo plays = playBackResp.getData();
            if (plays == null) {
                logger.i("playback plays == null");
                showEpg2playbackHandler.sendEmptyMessageDelayed(HIDDEEPGPROGRASS, 1000);
                showToast("The Playback has not been recorded yet.");
                return;
            }
            startEPGPlay(plays);
        }
    }
}
