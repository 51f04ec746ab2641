package com.solvetia.ai.iplay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.popupwindow.PlayMenuWindow;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.LauncherUtils;
import com.solvetia.ai.iplay.util.MACUtils;
import com.solvetia.ai.iplay.util.ToastUtils;
import com.solvetia.ai.iplay.view.EpisodeNumTextView;
import com.solvetia.ai.livetv.R;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.drarilin.android.ForceTV;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.eventbus.ExoPlayerEvent;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import ev.player.dialog.ConfirmDialog;
import ev.player.dialog.FeedbackSelectDialog;
import ev.player.model.FeedbackInfo;
import ev.player.model.TimeReport;
import ev.player.util.AESUtil;
import ev.player.util.AjaxUtil2;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on playerView as both its playback preparer and its controller visibility listener,
 * in startPlayback and initWidget.
 */
public class VodPlayerActivity extends BaseActivity implements PlaybackPreparer
        , PlayerControlView.VisibilityListener {

    /**
     * Set to this in initWidget; used to build the player and to read strings inside the menu
     * listener.
     */
    private Context context;
    /**
     * Created with each new player in startPlayback and set to null in releasePlayer, so track
     * code must check for null while no player exists.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Built on the first showPlayMenu call and reused afterwards, so its click listener is created
     * only once.
     */
    private PlayMenuWindow playMenuWindow;

    /**
     * One static manager shared by every instance of the activity; initWidget installs it as the
     * process-wide default CookieHandler.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private DramaInfo dramaInfo;

    /**
     * Whether a new player starts by itself: initWidget sets it true, releasePlayer copies the old
     * player's playWhenReady into it, and onNewIntent forces it true again.
     */
    private boolean shouldAutoPlay;
    private DataSource.Factory dataSourceFactory;
    private VideoInfo videoInfo;
    /**
     * Episodes from the "series_season" extra; mCurPlayIndex walks through it when an episode
     * ends, and a null list closes the activity after the current episode.
     */
    private List<VideoInfo> VideoInfoList;
    private String playbackUrl;
    private PlayerEventListener playerEventListener;
    private TextView txt_Buffer;
    private ImageView loadingAnim;
    private RelativeLayout rl_load;
    /**
     * The last track groups seen by onTracksChanged, compared by reference so the
     * unsupported-track toasts appear once per new set; reset to null with each new player.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    private ForceTVHandler forceTVHandler;
    private ForceTV forceTV = null;
    private AnalyticsListener analyticsListener;
    private EpisodeNumTextView tv_episode_num;
    /**
     * Index into VideoInfoList of the episode now playing; it starts at 0 and grows by one at each
     * STATE_ENDED.
     */
    private int mCurPlayIndex;
    /**
     * Read by both mHandler and ForceTVHandler. It is true from onStop or onDestroy until
     * onResume, and while it is true both ignore every message except MSG_FORCETV_STOP.
     */
    private boolean isFinish = false;
    private final int MSG_FORCETV_PLAY = 10002;
    private final int MSG_FORCETV_STOP = 10003;
    private final int MSG_FORCETV_INFO = 10004;
    private final int MSG_FORCETV_SHOWINFO = 10005;
    private final int MSG_FORCE_UDP_FIRSTPLAY = 10006;
    private final int MSG_SAVE_HISTORY = 10009;
    /**
     * Request id handed to FeedbackSelectDialog.
     */
    private final int DIALOG_SELECT_REQID = 104;
    /**
     * Step in milliseconds, 10 s, used for both rewind and fast forward.
     */
    private final int FAST_FORWARD_MS = 10000;
    private final int MSG_TIME_REPORT = 1001;

    /**
     * 5 * 60 * 1000 = 300000 ms, the delay before the time report message.
     */
    private final int reportTime = 5 * 60 * 1000;
    /**
     * Time of the last back press that only showed the exit hint. It is 0 until then, so the first
     * press can never exit.
     */
    long firstPressedTime;

    /**
     * Cleared when a report is sent and set true again by the timer from setAdviceClock five
     * minutes later.
     */
    private boolean canCommitAdvice = true;
    /**
     * Holds the pending five-minute reset; setAdviceClock replaces it and exit cancels it.
     */
    private Timer mAdviceTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initData so the ForceTV thread can use it as soon as messages arrive.
        forceTV = new ForceTV();
        setContentView(R.layout.activity_exo_vod_player);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Views must be found before initData, which writes to txt_Buffer.
        initWidget();
        initData();
    }

    private void initData() {
        txt_Buffer.setText("");
        dramaInfo = getIntent().getParcelableExtra("dramaInfo");
        videoInfo = getIntent().getParcelableExtra("videoInfo");
        VideoInfoList = getIntent().getParcelableArrayListExtra("series_season");
        // ForceTV calls run on their own looper so they do not block the main thread; onDestroy
        // quits it.
        HandlerThread handlerThread = new HandlerThread("ForceTV_Handler");
        handlerThread.start();
        forceTVHandler = new ForceTVHandler(handlerThread.getLooper());
        // videoInfo must carry a non-null P2purl here, because startsWith is called on it
        // directly.
        if (videoInfo != null && videoInfo.getP2purl().startsWith("http")) {
            playbackUrl = videoInfo.getP2purl();
            mHandler.sendEmptyMessage(MSG_FORCE_UDP_FIRSTPLAY);
        }
        // One report is queued five minutes after creation, to be handled by timeReportHandler.
        timeReportHandler.sendEmptyMessageDelayed(MSG_TIME_REPORT, reportTime);
    }

    /**
     * Shows the loading overlay, which also starts the one-second speed poll, and asks the ForceTV
     * thread to resolve the address. The player itself is started later through mHandler.
     */
    private void startPlay() {
        showLoadAnim(true);
        forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
    }

    private void startPlayback() {
        // A player is built only when none exists: after creation, after releasePlayer in onPause
        // or onStop, or after an episode ends.
        if (player == null) {
            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(factory);
            lastSeenTrackGroupArray = null;
            // EXTENSION_RENDERER_MODE_ON lets extension decoders be used when they are present,
            // alongside the platform ones.
            DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(this,
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            player = new SimpleExoPlayer.Builder(context, defaultRenderersFactory).setTrackSelector(trackSelector).build();
            playerEventListener = new PlayerEventListener();
            player.addListener(playerEventListener);
            analyticsListener = new EventLogger(trackSelector);
            player.addAnalyticsListener(analyticsListener);
            player.setPlayWhenReady(shouldAutoPlay);
            // White text with no background, window or edge, so subtitles are drawn straight onto
            // the picture.
            CaptionStyleCompat captionStyle = new CaptionStyleCompat(Color.WHITE,
                    Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE,
                    Color.WHITE, null);
            playerView.getSubtitleView().setStyle(captionStyle);
            playerView.getSubtitleView().setVisibility(View.VISIBLE);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            // Rewind and fast forward from the controller both step by FAST_FORWARD_MS.
            playerView.setRewindIncrementMs(FAST_FORWARD_MS);
            playerView.setFastForwardIncrementMs(FAST_FORWARD_MS);
        }
        logger.i("dramaInfo.getMtype()=" + dramaInfo.getMtype());
        // Mtype 1 is treated as a film with no episode label. Any other value shows "season -
        // episode", for example "2 - 5".
        if (dramaInfo.getMtype() != 1) {
            tv_episode_num.setVisibility(View.VISIBLE);
            tv_episode_num.setText(videoInfo.getSeason() + " - " + videoInfo.getEpisode());
        } else {
            tv_episode_num.setVisibility(View.GONE);
        }
        Uri uri = Uri.parse(playbackUrl);
        // A fresh data source factory is taken from the application for each start, before
        // buildMediaSource uses it.
        dataSourceFactory = MyApplication.getInstance().buildDataSourceFactory();
        MediaSource mediaSource = buildMediaSource(uri);
        DramaHistory playHistory = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaInfo.getDid());
        logger.i("forceTvPlay playbackUrl =" + videoInfo.getP2purl());
        // Saved progress is used only when the history row matches this title's season and
        // episode. A different episode, or no row at all, starts at zero with resetPosition true.
        if (playHistory == null || playHistory.getSeason() != videoInfo.getSeason() || playHistory.getNum() != videoInfo.getEpisode()) {
            logger.i("\u4ece\u5934\u5f00\u59cb");
            player.seekTo(0);
            player.prepare(mediaSource, true, false);
        } else {
            logger.i("\u6062\u590d\u4e0a\u4e00\u6b21\u7684\u8fdb\u5ea6 playHistory.getSeek()=" + playHistory.getSeek());
            // The seek is stored in seconds, so 754 becomes 754000 ms; resetPosition false keeps
            // that seek when prepare runs.
            long seekToTimer = playHistory.getSeek() * 1000;
            player.seekTo(seekToTimer);
            player.prepare(mediaSource, false, false);
        }
    }

    /**
     * Logs the first format of every audio, text and video track group in the current mapping; it
     * changes no selection.
     */
    private void getVodTrack() {
        logger.i("getVodTrack");
        if (trackSelector != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                    if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(i)) {
                        for (int j = 0; j < trackGroupArray.length; j++) {
                            TrackGroup trackGroup = trackGroupArray.get(j);
                            logger.i("checkAudio" + trackGroup.getFormat(0).toString());
                        }
                    } else if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {
                        for (int j = 0; j < trackGroupArray.length; j++) {
                            TrackGroup trackGroup = trackGroupArray.get(j);
                            logger.i("checkSubTitle" + trackGroup.getFormat(0).toString());
                        }
                    }else if(C.TRACK_TYPE_VIDEO==mappedTrackInfo.getRendererType(i)){
                        for (int j = 0; j < trackGroupArray.length; j++) {
                            TrackGroup trackGroup = trackGroupArray.get(j);
                            logger.i("checkVideo" + trackGroup.getFormat(0).toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks a default subtitle language only when none is preferred yet, so a choice already made
     * in the menu is not overwritten.
     */
    private void loadVodSub() {
        if (trackSelector != null) {
            if (trackSelector.getParameters() != null && !TextUtils.isEmpty(first(trackSelector.getParameters().preferredTextLanguages))) {
                return;
            }
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // Language codes from LauncherUtils. An exact, case-sensitive match with a track's
                // language wins over English.
                Set<String> targetStringSet = LauncherUtils.getSysLauncherFitSub();
                String subLanguage = "";
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                    if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {
                        for (int j = 0; j < trackGroupArray.length; j++) {
                            TrackGroup trackGroup = trackGroupArray.get(j);
                            // A track without a language tag can match none of the languages.
                            if (trackGroup.getFormat(0).language == null) continue;
                            if (trackSelector.getParameters() != null) {
                                // English tracks tagged eng, en, en-us or en-gb all map to "eng",
                                // but the scan goes on in case a launcher language appears later.
                                if (trackGroup.getFormat(0).language.toLowerCase().equals("eng")
                                        || trackGroup.getFormat(0).language.toLowerCase().equals("en")
                                        || trackGroup.getFormat(0).language.toLowerCase().equals("en-us")
                                        || trackGroup.getFormat(0).language.toLowerCase().equals("en-gb")) {
                                    subLanguage = "eng";
                                    logger.e("subLanguage=" + "eng");
                                }
                                // Example: with tracks [en, fr] and the set holding "fr", the scan
                                // first gives "eng" and then "fr". Setting i to the renderer count
                                // and breaking ends both loops.
                                if (targetStringSet != null && targetStringSet.size() > 0 && targetStringSet.contains(trackGroup.getFormat(0).language)) {
                                    subLanguage = trackGroup.getFormat(0).language;
                                    i = mappedTrackInfo.getRendererCount();
                                    logger.e("subLanguage=" + subLanguage);
                                    break;
                                }
                            }
                        }
                    }
                }
                // With no English or listed track, subLanguage stays empty and the parameters are
                // left unchanged.
                if (!TextUtils.isEmpty(subLanguage)) {
                    logger.e("subLanguage2=" + subLanguage);
                    trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredTextLanguage(subLanguage));
                }
            }
        }
    }

    /**
     * Returns the first locale of the configuration as language-country, for example "en-US";
     * below API 24 the single legacy locale is used.
     */
    private String getCurSysLauncher() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = getResources().getConfiguration().locale;
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Asks whether to continue from the saved position. The dialog cannot be cancelled, so the
     * player is prepared only through one of its two buttons.
     */
    private void showRestorePlayBackDialog(final DramaHistory playHistory, final MediaSource mediaSource) {
        logger.i("Restore seek =" + playHistory.getSeek());
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(getString(R.string.restore_the_playback));
        builder.setPositiveButton(getString(R.string.sure),
                (dialog, which) -> {
                    // Converts seconds to milliseconds, then prepares without a reset so the seek
                    // holds.
                    long seekToTimer = playHistory.getSeek() * 1000;
                    player.seekTo(seekToTimer);
                    player.prepare(mediaSource, false, false);
                    dialog.dismiss();
                });
        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> {
                    // resetPosition true starts the media from its default position.
                    player.prepare(mediaSource, true, false);
                    dialog.dismiss();
                });
        ConfirmDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows or hides the loading indicator.
     *
     * @param show true to show it
     */
    private void showLoadAnim(boolean show) {
        // Showing also schedules the first speed poll one second later; ForceTVHandler keeps
        // posting it again while rl_load is visible.
        if (show) {
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1000);
            rl_load.setVisibility(View.VISIBLE);
            // loadingAnim's background must be an AnimationDrawable, or this cast fails.
            final AnimationDrawable animationDrawable = (AnimationDrawable) loadingAnim.getBackground();
            animationDrawable.start();
        } else {
            // Hiding cancels the pending poll, so the speed readout stops updating.
            forceTVHandler.removeMessages(MSG_FORCETV_INFO);
            rl_load.setVisibility(View.GONE);
            final AnimationDrawable animationDrawable = (AnimationDrawable) loadingAnim.getBackground();
            animationDrawable.stop();
        }
    }

    /**
     * Finds the overlay, buffer text, episode label and player view, and installs the shared
     * cookie manager.
     */
    private void initWidget() {
        context = this;
        rl_load = findViewById(R.id.rl_load);
        rl_load.setVisibility(View.GONE);
        loadingAnim = findViewById(R.id.loading_iv);
        txt_Buffer = findViewById(R.id.txt_Buffer);
        tv_episode_num = findViewById(R.id.tv_episode_num);
        shouldAutoPlay = true;
        // Replaces the default only when another handler is set, so repeated launches keep the one
        // manager.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        // Puts focus on the player view so remote keys reach it first.
        playerView.requestFocus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume, which always follows, starts playback again.
    }

    @Override
    protected void onResume() {
        // Cleared before startPlay so the handlers accept the new play messages.
        isFinish = false;
        startPlay();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Set first so any message still arriving on either handler is ignored.
        isFinish = true;
        if (forceTVHandler != null) {
            forceTVHandler.removeCallbacks(null);
            // quitSafely lets messages that are already due run, drops later ones, then ends the
            // ForceTV thread.
            forceTVHandler.getLooper().quitSafely();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
        }
        if (player != null) {
            player.removeListener(playerEventListener);
            player.removeAnalyticsListener(analyticsListener);
        }
        if (timeReportHandler != null) {
            // Drops the pending time report so it does not fire after destruction.
            timeReportHandler.removeMessages(MSG_TIME_REPORT);
        }
        exit();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.i("onStop..onStop");
        // onPause has already run stopPlay, so here saveHistory finds no player. The flag ends the
        // mHandler save chain, while ForceTVHandler still lets the stop message through.
        isFinish = true;
        stopPlay();
    }

    /**
     * The order matters: saveHistory reads the position before releasePlayer sets the player to
     * null, and the ForceTV channels are stopped on their own thread afterwards.
     */
    private void stopPlay() {
        saveHistory();
        // Called on the main thread, so releasePlayer's runOnUiThread body runs at once and the
        // player is null after this line.
        releasePlayer();
        forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
        forceTVHandler.removeMessages(MSG_FORCETV_INFO);
    }

    /**
     * Writes one history row for the current title and episode with the position in whole seconds.
     * It does nothing without a player.
     */
    private void saveHistory() {
        logger.i("saveHistory.... " + (player == null));
        if (player != null) {
            DramaHistory history = new DramaHistory();
            history.setDramaname(dramaInfo.getDname());
            history.setDramaid(dramaInfo.getDid());
            history.setVideotype(dramaInfo.getMtype());
            history.setSeason(videoInfo.getSeason());
            // An empty rating is stored as 0; a non-empty one must parse as a float.
            if (!TextUtils.isEmpty(dramaInfo.getRtval())) {
                history.setScore(Float.parseFloat(dramaInfo.getRtval()));
            } else {
                history.setScore(0);
            }
            history.setNum(videoInfo.getEpisode());
            history.setImage(dramaInfo.getImage());
            history.setDate(DeviceUtil.DEFAULT_SDF.format(new Date(System.currentTimeMillis())));
            long duration = player.getCurrentPosition();
            logger.i("saveHistory duration =...." + duration);
            // The position is truncated to seconds: 754900 ms is stored as 754.
            history.setSeek((int) (duration / 1000));
            HistoryDao.getInstance().saveOrUpdateDramaHistory(history);
        }
    }

    /**
     * Writes the same row as saveHistory but with seek 0 and no player needed. It runs when a film
     * or the last episode ends, so the next start of that episode begins at zero.
     */
    private void resetHistory(){
        DramaHistory history = new DramaHistory();
        history.setDramaname(dramaInfo.getDname());
        history.setDramaid(dramaInfo.getDid());
        history.setVideotype(dramaInfo.getMtype());
        history.setSeason(videoInfo.getSeason());
        if (!TextUtils.isEmpty(dramaInfo.getRtval())) {
            history.setScore(Float.parseFloat(dramaInfo.getRtval()));
        } else {
            history.setScore(0);
        }
        history.setNum(videoInfo.getEpisode());
        history.setImage(dramaInfo.getImage());
        history.setDate(DeviceUtil.DEFAULT_SDF.format(new Date(System.currentTimeMillis())));
        history.setSeek(0);
        HistoryDao.getInstance().saveOrUpdateDramaHistory(history);
    }

    /**
     * Cancels the advice timer so a pending reset of canCommitAdvice does not run after
     * destruction.
     */
    private void exit() {
        if (mAdviceTimer != null) {
            mAdviceTimer.cancel();
        }
    }

    /**
     * Builds a toast from a custom layout, placed at the right edge with offsets of 50 and 500
     * pixels.
     */
    private void showToast(String text) {
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.toast, null);
        TextView txt = view.findViewById(R.id.showTxt);
        txt.setText(text);
        toast.setView(view);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    /**
     * Replaces the reset timer: the old one is cancelled, and a new Timer runs a task that sets
     * canCommitAdvice back to true after 300000 ms.
     */
    private void setAdviceClock() {
        if (mAdviceTimer != null) {
            mAdviceTimer.cancel();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not on the main thread.
                canCommitAdvice = true;
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 5 * 60 * 1000);

        mAdviceTimer = timer;
    }


    /**
     * Created on the main thread, so it uses the main looper. It runs the steps that touch the
     * player or views, for messages from the ForceTV thread and from itself, and drops them all
     * while isFinish is set.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinish) {
                return;
            }
            switch (msg.what) {
                case MSG_FORCETV_SHOWINFO:
                    // Speed info gathered on the ForceTV thread is shown here because views may
                    // only be changed on the main thread.
                    forceTvShowInfo((ForceTVChannelInfo) msg.obj);
                    break;
                case MSG_FORCE_UDP_FIRSTPLAY:
                    startPlayback();
                    break;
                case MSG_SAVE_HISTORY:
                    saveHistory();
                    // Each READY state queues another save, so pending saves are removed before
                    // the next one is queued a minute out, keeping a single chain.
                    mHandler.removeMessages(MSG_SAVE_HISTORY);
                    mHandler.sendEmptyMessageDelayed(MSG_SAVE_HISTORY, 1 * 60 * 1000);
                    break;
            }
        }
    };

    private String[] getForceTvServerChannelId() {
        String p2pUrl = videoInfo.getP2purl();
        logger.i("p2pUrl=" + p2pUrl);
        if (TextUtils.isEmpty(p2pUrl) || !p2pUrl.contains("p2p://")) {
            return null;
        }
        String serverChannelId = p2pUrl.substring(p2pUrl.indexOf("//") + 2);
        String[] str = serverChannelId.split("/");
        logger.i("str.length=" + str.length);
        if (str.length != 2) {
            return null;
        }
        logger.i("str[0]=" + str[0] + ",str[1]=" + str[1]);
        return str;
    }

    /**
     * Runs on the ForceTV thread. It only fills playbackUrl and leaves starting the player to
     * mHandler.
     */
    private void forceTvPlay() {
        String[] str = getForceTvServerChannelId();
        if (str == null) {
            // An http path is played as it is, also on a restart and for the next episode.
            if (videoInfo.getP2purl().startsWith("http")) {
                playbackUrl = videoInfo.getP2purl();
                mHandler.sendEmptyMessage(MSG_FORCE_UDP_FIRSTPLAY);
            }
            return;
        }
        logger.i("serverChannelId=" + str.length);
        // The two parts go to getPlayUrl as server and channel. An empty result starts nothing,
        // and the loading overlay stays up.
        playbackUrl = forceTV.getPlayUrl(str[0], str[1]);
        logger.i("forceTvPlay playbackUrl =" + playbackUrl);
        if (!TextUtils.isEmpty(playbackUrl)) {
            mHandler.sendEmptyMessage(MSG_FORCE_UDP_FIRSTPLAY);
            // Also restarts the one-second speed poll for the new channel.
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1000);
        }

    }

    /**
     * Gets the ForceTVChannelInfo for the channel id, the second part, and posts it to mHandler. A
     * null answer is replaced by a record with "0" kbps, so the readout still updates.
     */
    private void forceTvChannelInfo() {
        String[] str = getForceTvServerChannelId();
        if (str == null) {
            return;
        }
        logger.i("serverChannelId[1]=" + str[1]);
        ForceTVChannelInfo forceTVChannelInfo = forceTV.getChannelInfoListener(str[1]);
        if (forceTVChannelInfo == null) {
            forceTVChannelInfo = new ForceTVChannelInfo();
            forceTVChannelInfo.setDownload_flowkbps("0");
        }
        Message message = new Message();
        message.what = MSG_FORCETV_SHOWINFO;
        message.obj = forceTVChannelInfo;
        mHandler.sendMessage(message);
    }

    /**
     * Divides the reported figure by 8 before display, so "1600" shows as 200 followed by the kbs
     * string. An empty or null value reads as 0, and a non-numeric one makes parseLong throw.
     */
    private void forceTvShowInfo(ForceTVChannelInfo channelInfo) {
        String downloadFlowStr = channelInfo.getDownload_flowkbps();
        long downloadFlow = Long.parseLong(TextUtils.isEmpty(downloadFlowStr) ? "0" : downloadFlowStr) / 8;
        txt_Buffer.setText((int) downloadFlow + getString(R.string.kbs));
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Stops playback while the old intent's data is still set, so the history is saved under
        // the title that was playing.
        stopPlay();
        // The player is stopped and the new intent and its title are stored. Autoplay is forced
        // for the next start.
        shouldAutoPlay = true;
        setIntent(intent);
        dramaInfo = intent.getParcelableExtra("dramaInfo");
        videoInfo = intent.getParcelableExtra("videoInfo");
        // Playback starts again in onResume, which follows onNewIntent.
        VideoInfoList = intent.getParcelableArrayListExtra("series_season");
    }

    @Override
    public void preparePlayback() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved and the player released on every pause, so coming back always goes
        // through startPlay again.
        stopPlay();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // playerView gets each key first; only keys it does not consume reach super and, through
        // it, onKeyDown.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    private MediaSource buildMediaSource(Uri uri) {
        return buildMediaSource(uri, null);
    }

    /**
     * Util.inferContentType picks the source type from the path or from overrideExtension when
     * given: .mpd is DASH, .m3u8 is HLS, .ism is Smooth Streaming and anything else is
     * progressive.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Keeps playWhenReady for the next player, frees the player and drops the track selector; both
     * fields stay null until startPlayback builds new ones.
     */
    private void releasePlayer() {
        runOnUiThread(() -> {
            if (player != null) {
                shouldAutoPlay = player.getPlayWhenReady();
                player.release();
                player = null;
                trackSelector = null;
            }
        });
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Sends a report when the dialog closes, but only if an item was picked; commitAdvice applies
     * the five-minute limit.
     */
    private void showFeedbackDialog() {
        FeedbackSelectDialog dialog = new FeedbackSelectDialog(this, DIALOG_SELECT_REQID);
        dialog.setOnDismissListener(dialog1 -> {
            if (dialog.getPos() != null) {
                commitAdvice(dialog.getPos().getId());
            }
        });
        dialog.showDialog(-1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Menu opens the play menu only when a player exists and is not idle; otherwise the
            // key falls through to the default handling.
            case KeyEvent.KEYCODE_MENU:
                if (player == null) break;
                logger.i("\u5f53\u524d\u64ad\u653e\u72b6\u6001=" + player.getPlaybackState());
                if (player.getPlaybackState() != Player.STATE_IDLE) {
                    showPlayMenu();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down is consumed even with no player, so it never reaches the default handling.
                if (player == null) return true;
                logger.i("\u5f53\u524d\u64ad\u653e\u72b6\u6001=" + player.getPlaybackState());
                if (player.getPlaybackState() != Player.STATE_IDLE) {
                    showPlayMenu();
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back first hides the controls if they are visible; otherwise it goes to the
                // double-press exit check. The key is always consumed.
                if (playerView.isControllerVisible()) {
                    playerView.hideController();
                } else {
                    showExitActivityDialog();
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the subtitle and audio lists shown by PlayMenuWindow from the current track mapping,
     * marking the active language with "_cur".
     */
    private void showPlayMenu() {
        if (playMenuWindow == null) {
            playMenuWindow = new PlayMenuWindow(this, new PlayMenuWindow.PlayMenuItemClickLis() {
                @Override
                public void itemClick(int style, String lanuage) {

                    // Style 0 is subtitles, 1 is audio language, 2 is playback speed and 3 is
                    // feedback; the string carries the chosen label.
                    if (style == 0) {
                        if (lanuage.equals(context.getString(R.string.close))) {
                            // The close label hides subtitles and clears the preferred text
                            // language, which lets loadVodSub choose a language again the next
                            // time it runs.
                            playerView.getSubtitleView().setVisibility(View.GONE);
                            trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredTextLanguage(""));
                        } else {
                            playerView.getSubtitleView().setVisibility(View.VISIBLE);
                            logger.e("subLanguage3=" + lanuage);
                            trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredTextLanguage(lanuage));
                        }

                    } else if (style == 1) {
                        trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredAudioLanguage(lanuage));
                    } else if (style == 2) {
                        // The label's last character is cut off before parsing, so a label such as
                        // "1.5x" gives 1.5f. The label must therefore be a number plus one
                        // character.
                        PlaybackParameters parameters = new PlaybackParameters(Float.parseFloat(lanuage.substring(0, lanuage.length() - 1)));
                        player.setPlaybackParameters(parameters);

                    } else if (style == 3) {
                        showFeedbackDialog();
                    }

                }
            });
        }
        // Runs the default subtitle choice first so the "_cur" marks below reflect it.
        loadVodSub();
        // trackSelector is not null here because onKeyDown opens the menu only while a player
        // exists.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        List<String> audios = new ArrayList<>();
        List<String> subtitles = new ArrayList<>();

        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {

                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {

                    for (int j = 0; j < trackGroupArray.length; j++) {
                        TrackGroup trackGroup = trackGroupArray.get(j);
                        // A text track is marked current only when a preferred language is set,
                        // subtitles are visible and LauncherUtils returns non-null for the two
                        // codes.
                        if (!TextUtils.isEmpty(first(trackSelector.getParameters().preferredTextLanguages)) && playerView.getSubtitleView().getVisibility() == View.VISIBLE && LauncherUtils.getVideoSubFitSub(first(trackSelector.getParameters().preferredTextLanguages), trackGroup.getFormat(0).language) != null) {
                            subtitles.add(trackGroup.getFormat(0).language + "_cur");
                        } else {
                            // A track without a language tag is listed as undetermined ("und").
                            subtitles.add(trackGroup.getFormat(0).language == null ? C.LANGUAGE_UNDETERMINED : trackGroup.getFormat(0).language);
                        }
                    }
                } else if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(i)) {

                    for (int j = 0; j < trackGroupArray.length; j++) {
                        TrackGroup trackGroup = trackGroupArray.get(j);

                        String mineType = trackGroup.getFormat(0).sampleMimeType;
                        // AC-3 family tracks get an extra "<language>_Dolby" entry besides their
                        // normal one, so such a track is listed twice, for example "en_Dolby" and
                        // "en_cur".
                        if (!TextUtils.isEmpty(mineType) && (mineType.toLowerCase().contains("ac3") || mineType.toLowerCase().contains("eac3") || mineType.toLowerCase().contains("ea3"))) {
                            audios.add(trackGroup.getFormat(0).language + "_Dolby");
                        }
                        // Marks the current audio language the same way as subtitles, without the
                        // visibility check.
                        if (!TextUtils.isEmpty(first(trackSelector.getParameters().preferredAudioLanguages)) && LauncherUtils.getVideoSubFitSub(first(trackSelector.getParameters().preferredAudioLanguages), trackGroup.getFormat(0).language) != null) {
                            audios.add(trackGroup.getFormat(0).language + "_cur");
                        } else {
                            // A track without a language tag is listed as undetermined ("und").
                            audios.add(trackGroup.getFormat(0).language == null ? C.LANGUAGE_UNDETERMINED : trackGroup.getFormat(0).language);
                        }
                    }
                }
            }
        }

        // The lists are shown even when empty, for example when no mapping exists yet.
        playMenuWindow.showAtLocation(playerView, Gravity.BOTTOM, subtitles, audios);
    }

    /**
     * Leaves only on a second back press within 2000 ms of the first. Pressing at t and again at
     * t+1500 exits, while a press at t+2500 shows the hint again and restarts the window.
     */
    public void showExitActivityDialog() {

        long currentSystemTime = System.currentTimeMillis();
        if (currentSystemTime - firstPressedTime < 2000) {
            super.onBackPressed();
        } else {
            ToastUtils.showToast(R.string.back_txt);
            firstPressedTime = System.currentTimeMillis();
        }

    }

    private void showSelectTrackDialog(String event) {}

    /** ExoPlayer 2.14 keeps the preferred languages as a list; the code reads the first one. */
    private static String first(List<String> languages) {
        return languages.isEmpty() ? null : languages.get(0);
    }

    /**
     * Receives player callbacks and turns state changes into overlay, history and next-episode
     * actions.
     */
    private class PlayerEventListener implements Player.EventListener, AudioListener, VideoListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            logger.i("playbackState =" + playbackState);
            switch (playbackState) {
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                    // Idle and buffering both show the loading overlay and start the speed poll.
                    showLoadAnim(true);
                    break;
                case Player.STATE_READY:
                    showLoadAnim(false);
                    // The first history save comes one minute after the player is ready; mHandler
                    // then repeats it every minute.
                    mHandler.sendEmptyMessageDelayed(MSG_SAVE_HISTORY, 1 * 60 * 1000);
                    // Subtitle tracks are known once the player is ready, so the default language
                    // is chosen here.
                    loadVodSub();
                    break;
                case Player.STATE_ENDED:
                    logger.i("\u64ad\u653e\u5b8c\u6bd5\u4e86 videoInfo.getVideoid()=" + dramaInfo.getDid());
                    // The player is released first so that startPlay for the next episode builds a
                    // fresh one in startPlayback.
                    releasePlayer();
                    // A film (Mtype 1) resets its history to 0 and closes. For a series of three
                    // episodes where index 2 finishes, the index becomes 3, past the end, so the
                    // history is reset and the activity closes.
                    if (dramaInfo.getMtype() == 1) {
                        resetHistory();
                        finish();
                    } else {
                        if (VideoInfoList != null) {
                            mCurPlayIndex++;
                            if (mCurPlayIndex >= VideoInfoList.size()) {
                                resetHistory();
                                finish();
                                return;
                            }
                            // Otherwise the next episode becomes videoInfo and goes through the
                            // ForceTV path again.
                            videoInfo = VideoInfoList.get(mCurPlayIndex);
                            startPlay();
                        } else {
                            finish();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are only logged by type; nothing here retries or leaves the screen.
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    logger.i("ExoPlaybackException TYPE_SOURCE=" + error.getSourceException());
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    logger.i("ExoPlaybackException TYPE_RENDERER=" + error.getRendererException());
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    logger.i("ExoPlaybackException TYPE_UNEXPECTED=" + error.getUnexpectedException());
                    break;
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            logger.i("onTracksChanged");
            // A reference check: the same array delivered again skips the support checks.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Warns when the mapping has video or audio tracks that no renderer can play.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }

        @Override
        public void onVolumeChanged(float volume) {

        }
    }

    /**
     * Runs on the "ForceTV_Handler" thread created in initData, so ForceTV calls and the
     * one-second speed poll stay off the main thread.
     */
    class ForceTVHandler extends Handler {

        ForceTVHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The same isFinish gate as mHandler applies here, on the ForceTV thread, but a stop
            // is still carried out.
            if (isFinish && msg.what != MSG_FORCETV_STOP) {
                return;
            }
            switch (msg.what) {
                case MSG_FORCETV_STOP:
                    logger.i("FORCETV_STOP");
                    forceTVHandler.removeMessages(MSG_FORCETV_INFO);
                    // A static call, so every channel is stopped, not only this title's.
                    ForceTV.stopAllChannels();
                    break;
                case MSG_FORCETV_PLAY:
                    forceTvPlay();
                    break;
                case MSG_FORCETV_INFO:
                    // The poll continues only while the loading overlay is visible; once it is
                    // hidden, the chain ends.
                    if (rl_load.getVisibility() == View.VISIBLE) {
                        forceTvChannelInfo();
                        forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1000);
                    } else {
                        forceTVHandler.removeMessages(MSG_FORCETV_INFO);
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ExoPlayerEvent ev) {
        switch (ev.event) {
            case "select_audio_track":
            case "select_subtitle":
                showSelectTrackDialog(ev.event);
                break;
            case "report_issue":
                showFeedbackDialog();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final FeedbackInfo info) {
        commitAdvice(info.getId());
    }

    /**
     * Handles the single report queued by initData by posting a new TimeReport on the default
     * EventBus.
     */
    public Handler timeReportHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_REPORT) {
                TimeReport report = new TimeReport();
                Log.e("1111", "MSG_TIME_REPORT: " );
                EventBus.getDefault().post(report);
            }
        }
    };

    /**
     * Sends a playback problem report for the current program.
     *
     * @param exceptionId id of the reported problem
     */
    private void commitAdvice(int exceptionId) {
        String params = "";
        if (exceptionId != 0 && dramaInfo != null) {
            // A second report within five minutes is refused with a toast.
            if (!canCommitAdvice) {
                showToast(getResources().getString(R.string.advice2));
                return;
            }
            // Cleared before sending, so a post that fails still counts toward the five-minute
            // limit.
            canCommitAdvice = false;
            AjaxParams ajaxParams = new AjaxParams();
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("exceptionId", exceptionId+"");
                jsonObject1.put("programId", dramaInfo.getDid());
                jsonObject1.put("programType", "2");
                jsonObject1.put("programName", dramaInfo.getDname());
                jsonObject1.put("season", videoInfo.getSeason());
                jsonObject1.put("episode", videoInfo.getEpisode());
                jsonObject1.put("appName", getResources().getString(com.iplay.iptv.R.string.app_name));
                jsonObject1.put("appVersion", DeviceUtil.getVersionCode());

                jsonObject1.put("boxModel", android.os.Build.MODEL);
                jsonObject1.put("mac", MACUtils.getMac());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String toWho = jsonObject1.toString();
            try {
                // If encryption throws, params stays the empty string and that value is still
                // posted.
                params = AESUtil.getInstance().encryptAESURL(toWho, "AES_KEY_16_BYTES");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ajaxParams.put("JSONObject", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showToast(dramaInfo.getDname() + "(" + dramaInfo.getDid() + ")," + getResources().getString(R.string.advice1));
            // Starts the five-minute window after which canCommitAdvice becomes true again.
            setAdviceClock();
            // The post result is not used, because advicePostCallback ignores both outcomes.
            new AjaxUtil2().post(CommonConstant.URL.adviceUrl, ajaxParams, new advicePostCallback());
        }
    }

    /**
     * Callback for the report post; both methods are empty, so neither outcome changes state or
     * shows anything.
     */
    class advicePostCallback implements AjaxUtil2.PostCallback {

        @Override
        public void Success(String data) {


        }

        @Override
        public void Failure(String error, int errorNo) {

        }
    }
}
