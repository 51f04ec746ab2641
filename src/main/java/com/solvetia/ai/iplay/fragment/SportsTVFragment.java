/*
 * Plays the channels of category 13 inside a fragment and lists them in a side list. Each channel
 * URL goes to one of three engines by its prefix: ForceTV for "force" or "p2p", TVCore for
 * "tvbus", and a direct video view for anything else. onStart restores the saved category, channel
 * and decoder choice and builds the list from the application's shared maps. lazyLoad then posts a
 * delayed start, which SwitchstartPlay carries out. TVCore reports back through EventBus events
 * parsed in parseCallbackInfo, while ForceTV calls run on a private HandlerThread and hand their
 * results to the main-thread aPlayerHandler. Zero download speed or stop errors reach
 * resourceHandler, which moves to the channel's next URL, and touches open the full-screen player.
 */
package com.solvetia.ai.iplay.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.adapter.LiveTVProgramAdapter;
import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.livetv.R;
import com.drarilin.android.ForceTV;
import com.lzy.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.base.Request;
import com.tvbus.engine.TVCore;
import com.upyun.upplayer.widget.UpVideoView;

import ev.player.MyPlayerActivity;
import ev.player.model.EpgInfo;
import ev.player.model.TVBusEvent;
import ev.player.util.Configs;
import ev.player.util.SharedPreferencesUtils;
import ev.player.view.MyVideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@SuppressWarnings("unchecked")
public class SportsTVFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {


    /**
     * Preference keys under which saveHistory stores the category position and channel index as
     * strings; fetchSharedData reads them back.
     */
    private final String SAVE_CHANNEL_CLASSIFYID = "channel_classifyid";
    private final String SAVE_CHANNEL_INDEX = "channel_index";

    private RelativeLayout vodLoadAnimView;
    private Context mContext;
    private ForceTV forceTV = null;
    private List<LiveCateInfo> classifyList = null;
    /**
     * Channel lists keyed by category id. initData replaces this map with
     * MyApplication.tvListProMap, and only key 13 is read in this class.
     */
    private Map<Integer, List<LiveChannelInfo>> allTvListProMap = new HashMap<Integer, List<LiveChannelInfo>>();
    private List<EpgItem> epgList = new ArrayList<EpgItem>();

    /**
     * Fallback category position. fetchSharedData overwrites historyClassifyIndex with the saved
     * value, or with 0 when none is stored.
     */
    private final int DEFAULT_CLASSIFY_INDEX = 2;
    private int historyClassifyIndex = DEFAULT_CLASSIFY_INDEX;//体育频道
    private int historyChannelIndex = 0;
    private LiveChannelInfo now_video = null;
    /**
     * What codes for aPlayerHandler. INITDATA_COMPLETE (1) is the delayed start that lazyLoad
     * posts and removes.
     */
    private final int INITDATA_COMPLETE = 0x01;
    private final int FORCE_UDP_FIRSTPLAY = 1000;//force1和force播放播放
    private final int FORCE_UDP_SWITCHPLAY = 1001;//force1和force切播放
    private final int HTTP_SUCCESS = 101;
    private final int SWITCH_CHAN_CHANNEL = 110;
    /**
     * Seconds of zero download speed that Timer0KBTask waits before a source switch, and also the
     * count of zero-buffer checks in check0BufferPlayer.
     */
    public static final int PLAYER_0_BUFFER_SECONDS = 15;
    private ListView mRightProgramListView;
    private LiveTVProgramAdapter mRightProgramAdapter;
    private List<LiveChannelInfo> rightProList = new ArrayList<LiveChannelInfo>();
    private ImageView imgFullscreen;
    /**
     * currentClassifyPos and currentChannelPos are what saveHistory persists.
     * selectCurrentChannelPos is the rightProList index whose alias keys the EPG request.
     */
    private int currentClassifyPos = 1;
    private int currentChannelPos = 0;
    private int selectCurrentChannelPos = 0;
    private UpVideoView upVideoView;
    private MyVideoView mVideoView;
    /**
     * Index into now_video's URL list of the source in use. It is reset to 0 on each channel start
     * and advanced by autoChangeResource.
     */
    private int pathPos = 0;
    /**
     * 0 selects mVideoView with MediaPlayer callbacks, and 1 selects upVideoView with IJK
     * callbacks. startPlayback plays nothing for any other value.
     */
    private int decodPos = 0;
    private TVCore mTVCore = null;
    /**
     * Deadline in System.nanoTime units after which checkPlayer may restart a stopped player.
     */
    private long mMPCheckTime = 0;
    /**
     * 10 × 1000 × 1000 × 1000 ns = 10 s. The long cast on the first operand makes the whole
     * product long, so the 10^10 result does not overflow int.
     */
    private final long MP_START_CHECK_INTERVAL = (long) 10 * 1000 * 1000 * 1000;
    private Timer time0KBTimer = null;
    private TextView lvTitle;
    private boolean isFinish = false;
    /**
     * Cleared once every URL of the channel has been tried; SwitchPlay sets it back to true.
     */
    private boolean isAutoChangeResource = true;
    private int mBuffer0Count;
    /**
     * What codes for resourceHandler. They share values 10001 to 10003 with the MSG_FORCETV_*
     * codes, but those go to forceTVHandler, so the two sets never meet in one handler.
     */
    private final int MSG_CHANNEL_0KB = 10001;
    private final int MSG_CHANNEL_NOT0KB = 10002;
    private final int MSG_CHANNEL_ERROR = 10003;
    private final int MSG_RESTART_CHANNEL = 10009;
    private final int MSG_FORCETV_PLAY = 10001;
    private final int MSG_FORCETV_STOP = 10002;
    private final int MSG_FORCETV_INFO = 10003;
    private final int MSG_FORCETV_SHOWINFO = 10004;
    /**
     * Buffer percentage and HLS reconnect count from the latest TVCore onInfo event, read by
     * checkPlayer and check0BufferPlayer.
     */
    private int mBuffer;
    private int mTmPlayerConn;
    private String playbackUrl;
    private TextView mTextBufferPrompt;
    private String programTitle = "";
    private HandlerThread handlerThread;
    private ForceTVHandler forceTVHandler;
    /**
     * Set once the views exist. Until then lazyLoad, onInvisible and onEventMainThread do nothing.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        view = LayoutInflater.from(mContext).inflate(R.layout.fragment_sports_tv, null);
        EventBus.getDefault().register(this);
        initView();
        initListener();

        isPrepared = true;
        // The TVCore instance comes from the application object rather than being created in this
        // fragment.
        mTVCore = MyApplication.getInstance().getTVCore();

        forceTV = new ForceTV();
        // ForceTV calls run on this dedicated looper so they stay off the main thread.
        handlerThread = new HandlerThread("ForceTV_Handler");
        handlerThread.start();
        forceTVHandler = new ForceTVHandler(handlerThread.getLooper());

        // Broadcasts the music-service pause action with command=stop so a music player stops
        // before the live stream plays.
        stopSysMusic();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call and the handler thread in onCreateView.
        EventBus.getDefault().unregister(this);
        handlerThread.quitSafely();
    }

    private void initView() {
        upVideoView = (UpVideoView) view.findViewById(R.id.uvv_vido);
        mVideoView = (MyVideoView) view.findViewById(R.id.video_view);
        mRightProgramListView = view.findViewById(R.id.sportChannelList);
        lvTitle = (TextView) view.findViewById(R.id.lv_title);
        mTextBufferPrompt = (TextView) view.findViewById(R.id.buffer_prompts);
        mVideoView.setVisibility(View.VISIBLE);
        vodLoadAnimView = (RelativeLayout) view.findViewById(R.id.load_anim);
        imgFullscreen = (ImageView) view.findViewById(R.id.img_fullscreen);
    }

    private void initListener() {
        mRightProgramListView.setOnItemClickListener(mRightProgramClickListener);
        upVideoView.setOnClickListener(this);
        upVideoView.setOnTouchListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnTouchListener(this);
        imgFullscreen.setOnClickListener(this);
        imgFullscreen.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A touch on the player views or the button opens the full-screen player when the finger
        // lifts. Returning true consumes the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            gotoMyPlayerActivity();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uvv_vido:
            case R.id.video_view:
            case R.id.img_fullscreen:
                gotoMyPlayerActivity();
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        logger.i("LiveTVFragment  lazyLoad ");
        // Drops any pending delayed start first, so repeated calls leave at most one start queued.
        aPlayerHandler.removeMessages(1);
        if (!isPrepared || !isVisible) {
            return;
        }
        logger.i("LiveTVFragment  lazyLoad2........." + (now_video != null));
        changeVideoView();
        if (now_video != null) {
            // After 2 s aPlayerHandler runs SwitchstartPlay. When no channel was loaded (now_video
            // is null), nothing is scheduled.
            aPlayerHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        logger.i("LiveTVFragment  onInvisible ");
        // Cancels a pending start, so a fragment hidden within 2 s of becoming visible does not
        // begin playback.
        aPlayerHandler.removeMessages(1);
        if (isPrepared) {
            stopPlay();
        }
    }

    /**
     * Stops all three engines: the current video view, TVCore, and ForceTV on its own thread. It
     * then drops any queued ForceTV speed poll.
     */
    private void stopPlay() {
        stoPlayback();
        mTVCore.stop();
        forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
        forceTVHandler.removeMessages(MSG_FORCETV_INFO);
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.i("LiveTVFragment  onStart ");
        // Order matters here. fetchSharedData supplies the saved indices, initData resolves them
        // into now_video, and lazyLoad needs now_video before it schedules a start.
        updateStatusView("initing...\n" + "0");
        fetchSharedData();
        initData();
        lazyLoad();
    }

    private void changeVideoView() {
        // The IJK player setting forces decodPos to 1 whatever the saved preference says.
        if (DeviceUtil.playerType == CommonConstant.PlayerType.IJK_PLAYER) {
            decodPos = 1;
        }
        if (decodPos == 0) {
            // Keeping mVideoView's surface on top lets its video show above the rest of the
            // layout.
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
     * Moves the current channel to another source URL using the same prefix routing as
     * SwitchstartPlay, but without saving history, reloading the EPG or resetting pathPos. An
     * empty path leaves the player stopped with the loading view shown.
     */
    private void doChangePath(String path) {
        stoPlayback();
        showLoadAnim(true);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // indexOf(...) == 0 means the path starts with that prefix.
        if (path.indexOf("force") == 0 || path.indexOf("p2p") == 0) {
            mTVCore.stop();
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
        } else if (path.indexOf("tvbus") == 0) {
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
            // TVCore plays asynchronously: the player starts only when its onPrepared event
            // delivers an HLS URL.
            startChannel(path, null);
        } else {
            mTVCore.stop();
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
            //使用android-system播放HTTP流，使用androidMediaPlayer播放HLS流
            playbackUrl = path;
            Message msg = new Message();
            // HTTP_SUCCESS makes aPlayerHandler call startPlayback, which reads playbackUrl;
            // msg.obj is not used there.
            msg.what = HTTP_SUCCESS;
            msg.obj = path;
            aPlayerHandler.sendMessage(msg);
        }
        // Clears the speed prompt for the new source.
        initChannelTraffic();
    }

    /**
     * Parses one TVCore event's JSON and updates fields and the prompt. It returns false only for
     * unparseable JSON or an onPrepared without an hls field, and in that case onEventMainThread
     * does not start the player.
     */
    private boolean parseCallbackInfo(String event, String result) {
        JSONObject object = null;
        try {
            object = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            return false;
        }

        String parse = null;
        // Any TVCore event cancels the zero-speed countdown used by the ForceTV path.
        stop0KBTimer();
        if (this.mTextBufferPrompt != null) {
            this.mTextBufferPrompt.setText("");
        }
        if (event.equals("onInited")) {
            // Auth values -203 and -204 post toast messages 13 and 14. A tvcore value other than 0
            // posts message 12, and a missing tvcore key defaults to 1, so it also counts as an
            // init error.
            int auth = object.optInt("auth");
            if (auth == -203) {
                tvBusHandler.sendEmptyMessage(13);
            } else if (auth == -204) {
                tvBusHandler.sendEmptyMessage(14);
            }
            int tvcore = object.optInt("tvcore", 1);
            if (tvcore == 0) {
                parse = "Ready to go!";
            } else {
                tvBusHandler.sendEmptyMessage(12);
                parse = "Init error!";
            }
        }
        if (event.equals("onPrepared")) {
            if (object.optString("hls", null) == null) {
                return false;
            }
            // The HLS URL becomes playbackUrl for the startPlayback call that follows in
            // onEventMainThread.
            playbackUrl = object.optString("hls", null);
        }
        if (event.equals("onInfo")) {
            mTmPlayerConn = object.optInt("hls_last_conn", 0);
            mBuffer = object.optInt("buffer", 0);
            int downSpeed = object.optInt("download_rate", 0);
            // download_rate is scaled by 8/1000 and then shown divided by 8. For example, 250000
            // becomes 2000 here and is displayed as 250.
            downSpeed = (downSpeed * 8) / 1000;

            // The status text is the buffer percentage, a newline, then the speed;
            // updateStatusView appends the kbs suffix.
            parse = "" + mBuffer + "%\n" + (downSpeed / 8);
        }
        if (event.equals("onStop")) {
            // A missing errno defaults to 1, so only negative values are handled. Every negative
            // value except -210 and -208 asks resourceHandler for the next source, and -104 also
            // schedules a full channel restart 4 s later.
            if (object.optInt("errno", 1) < 0) {
                parse = "stop: " + object.optInt("errno", 1) + "\n0";
                if (object.optInt("errno", 1) != -210 && object.optInt("errno", 1) != -208) {
                    resourceHandler.sendEmptyMessage(MSG_CHANNEL_ERROR);
                }
                if (object.optInt("errno", 1) == -104) {
                    aPlayerHandler.sendEmptyMessageDelayed(MSG_RESTART_CHANNEL, 4000);
                }
            }
        }
        if (parse != null) {
            updateStatusView(parse);
        }
        return true;
    }

    /**
     * Posts to the UI thread so any caller can use it. The text shows only while the loading view
     * is visible; otherwise the prompt is cleared.
     */
    private void updateStatusView(final String fStatus) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (mTextBufferPrompt != null && vodLoadAnimView.getVisibility() == View.VISIBLE) {
                    mTextBufferPrompt.setText(fStatus + getString(R.string.kbs));
                } else {
                    mTextBufferPrompt.setText("");
                }
            }
        });
    }

    /**
     * Starts whichever video view decodPos selects on playbackUrl and wires its callbacks. Errors,
     * completion and rendering start set mMPCheckTime to now, so the next checkPlayer call may
     * restart a player that is not playing; otherwise a restart waits the full 10 s.
     */
    private void startPlayback() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                logger.i("decodPos =" + decodPos);
                // Grace period: checkPlayer will not restart the player before this deadline.
                mMPCheckTime = System.nanoTime() + MP_START_CHECK_INTERVAL;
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
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener.
                            mp.reset();
                            mMPCheckTime = System.nanoTime();
                            return true;
                        }
                    });
                    // The info listener is only set on API 17 and above. Below that, buffering
                    // does not toggle the loading view on this path.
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
                                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                        mMPCheckTime = System.nanoTime();
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });
                    }
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mMPCheckTime = System.nanoTime();
                        }
                    });
                    try {
                        // An empty playbackUrl leaves the view idle, and the catch keeps a bad URL
                        // from ending the UI-thread task with an exception.
                        if (!TextUtils.isEmpty(playbackUrl)) {
                            mVideoView.setVideoPath(playbackUrl);
                            mVideoView.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (decodPos == 1) {//使用IJK播放器进行播放
                    upVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer i) {
                            i.start();
                            showLoadAnim(false);
                        }
                    });
                    upVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer mp, int what, int extra) {
                            // The reset player is started again by a later checkPlayer call once
                            // mMPCheckTime has passed.
                            mp.reset();
                            mMPCheckTime = System.nanoTime();
                            return false;
                        }
                    });
                    upVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            logger.i("ijk onInfo =" + what);
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    showLoadAnim(true);
                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    showLoadAnim(false);
                                    break;

                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    mMPCheckTime = System.nanoTime();
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });

                    upVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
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
     * Stops only the view that matches the current decodPos, and does so on the UI thread.
     */
    private void stoPlayback() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (decodPos == 0 && null != mVideoView) {
                    mVideoView.stopPlayback();
                } else if (decodPos == 1 && null != upVideoView) {
                    upVideoView.stopPlayback();
                }
            }
        });
    }

    /**
     * Called after each TVCore onInfo event. For example, 21 reconnects at 60% buffer first stops
     * the player, and if mMPCheckTime has already passed, the same call finds it not playing and
     * starts it again.
     */
    private void checkPlayer() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (mTmPlayerConn > 20 && mBuffer > 50) {//重连20次以上并且缓冲率大于50%时同样重新播放
                    stoPlayback();
                }
                if (System.nanoTime() > mMPCheckTime) {
                    if (decodPos == 1 && !upVideoView.isPlaying()) {
                        startPlayback();
                    } else if (decodPos == 0 && !mVideoView.isPlaying()) {
                        startPlayback();
                    }
                }
            }
        });
    }

    /**
     * Counts consecutive calls that see a 0% buffer, and any nonzero buffer resets the count. The
     * 15th zero in a row clears the count and schedules MSG_RESTART_CHANNEL 4 s later.
     */
    private void check0BufferPlayer() {
        if (mBuffer == 0) {
            mBuffer0Count++;
        } else {
            mBuffer0Count = 0;
        }
        if (mBuffer0Count >= PLAYER_0_BUFFER_SECONDS) {
            mBuffer0Count = 0;
            aPlayerHandler.sendEmptyMessageDelayed(MSG_RESTART_CHANNEL, 4000);
        }
    }

    private void startChannel(String path, String tsUrl) {
        // Long.MAX_VALUE stops checkPlayer from restarting anything until startPlayback, triggered
        // by onPrepared, sets a real deadline.
        mMPCheckTime = Long.MAX_VALUE;
        mBuffer = 0;
        mTmPlayerConn = 0;
        // Only a null tsUrl starts TVCore on the path.
        if (tsUrl == null) {
            mTVCore.start(path);
        }
    }

    /**
     * 这里播放频道
     */
    private void SwitchstartPlay() {
        // Persists the current positions before any early return.
        saveHistory();//保存到缓存
        // The EPG lookup uses selectCurrentChannelPos, so that index must already point at the
        // chosen channel.
        getEpgIfNoneCacheRequest();
        mBuffer = 0;
        // Every channel start begins with its first URL; autoChangeResource moves on from here.
        pathPos = 0;
        stoPlayback();
        showLoadAnim(true);

        if (now_video == null) {
            // With no channel chosen, falls back to the first entry of category 13's list.
            now_video = allTvListProMap.get(13).get(0);
        }
        if (now_video == null) {
            return;
        }
        programTitle = now_video.getDname();
        List<ChannelUrlItem> urlList = now_video.getUrl();
        if (urlList != null && urlList.size() > 0) {
            if (pathPos >= urlList.size()) {
                pathPos = 0;
            }
            String path = urlList.get(pathPos).getPath();
            logger.i("test" + path + "--");
            if (TextUtils.isEmpty(path)) {
                return;
            }

            if (path.indexOf("force") == 0 || path.indexOf("p2p") == 0) {
                mTVCore.stop();
                forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
            } else if (path.indexOf("tvbus") == 0) {
                forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
                startChannel(path, null);
            } else {//直接播放HLS
                mTVCore.stop();
                forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
                //使用android-system播放HTTP流，使用androidMediaPlayer播放HLS流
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
     * Re-enables source switching for the new channel and makes sure a channel is chosen. It is
     * paired with SwitchstartPlay, which does the actual start.
     */
    private void SwitchPlay() {
        logger.i("SwitchPlay...");
        isAutoChangeResource = true;
        if (now_video == null) {
            now_video = allTvListProMap.get(13).get(0);
        }
    }


    //获取需要播放的分类的数据
    private void fetchSharedData() {
        logger.i("LiveTVFragment  fetchSharedData....");
        String id_str = "";
        try {
            // Each value is stored as a string, and a missing or empty entry falls back to 0. A
            // parse failure is caught, and the values after it in this block keep what they held.
            id_str = new SharedPreferencesUtils(mContext).getStringData("channel_decodepos");
            if (id_str != null && (!id_str.equals(""))) {
                decodPos = Integer.parseInt(id_str);
            } else {
                decodPos = 0;
            }
            id_str = new SharedPreferencesUtils(mContext).getStringData(SAVE_CHANNEL_CLASSIFYID);
            if (id_str != null && (!id_str.equals(""))) {
                historyClassifyIndex = Integer.parseInt(id_str);
                // currentClassifyPos follows only a saved value; with none it keeps its field
                // default of 1.
                currentClassifyPos = historyClassifyIndex;
            } else {
                historyClassifyIndex = 0;
            }
            id_str = new SharedPreferencesUtils(mContext).getStringData(SAVE_CHANNEL_INDEX);
            if (id_str != null && (!id_str.equals(""))) {
                historyChannelIndex = Integer.parseInt(id_str);
                currentChannelPos = historyChannelIndex;
                selectCurrentChannelPos = currentChannelPos;
            } else {
                historyChannelIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.i("fetchSharedData....exec.");
        }
    }


    /**
     * Changes visibility only when it differs. updateStatusView and the ForceTV poll read this
     * visibility to decide whether loading is in progress.
     */
    private void showLoadAnim(boolean isShow) {
        if (isShow) {
            if (vodLoadAnimView.getVisibility() == View.GONE) {
                vodLoadAnimView.setVisibility(View.VISIBLE);
            }
        } else {
            if (vodLoadAnimView.getVisibility() == View.VISIBLE) {
                vodLoadAnimView.setVisibility(View.GONE);
            }
        }
    }

    private final String SYS_MUSIC_COMMAND = "com.android.music.musicservicecommand.pause";
    private final String S_COMMAND = "command";
    private final String S_STOP = "stop";

    /**
     * Any exception from the broadcast is printed and ignored.
     */
    private void stopSysMusic() {
        try {
            Intent intent = new Intent();
            intent.setAction(SYS_MUSIC_COMMAND);
            intent.putExtra(S_COMMAND, S_STOP);
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        logger.i("initData....");
        // Takes the shared lists from MyApplication. With no categories, or no channels under key
        // 13, it returns before now_video and the list adapter are set up.
        classifyList = MyApplication.classifyList;
        allTvListProMap = MyApplication.tvListProMap;
        if (classifyList == null || classifyList.size() == 0 || !allTvListProMap.containsKey(13) || allTvListProMap.get(13) == null || allTvListProMap.get(13).isEmpty()) {
            return;
        }

        initDataToMap();
        programLocation();
    }

    private void initDataToMap() {
        logger.i("initDataToMap....");

        // Makes historyClassifyIndex point at the category whose id is 13. A saved in-range
        // position naming another category, or -1, triggers the search. For example, a saved 0
        // whose cateid is 5, with cateid 13 at position 2, gives 2.
        if (allTvListProMap.containsKey(13)) {
            boolean isMapKey = false;
            if (historyClassifyIndex >= 0 && (historyClassifyIndex < classifyList.size())) {
                LiveCateInfo bean = classifyList.get(historyClassifyIndex);
                int id = bean.getCateid();
                if (id != 13) {
                    isMapKey = true;
                }
            }
            if (isMapKey || historyClassifyIndex == -1) {
                for (int i = 0; i < classifyList.size(); i++) {
                    LiveCateInfo info = classifyList.get(i);
                    if (info.getCateid() == 13) {
                        historyClassifyIndex = i;
                        currentClassifyPos = i;
                        break;
                    }
                }
            }
            logger.i("historyClassifyIndex=" + historyClassifyIndex + ",historyChannelIndex=" + historyChannelIndex);
            // Refilled in place, because the adapter built in programLocation holds this same list
            // object.
            rightProList.clear();
            rightProList.addAll(allTvListProMap.get(13));

            // A saved channel index past the end falls back to 0; for example, 7 with 5 channels
            // becomes 0.
            if (historyChannelIndex >= rightProList.size()) {
                historyChannelIndex = currentChannelPos = 0;
            }
            selectCurrentChannelPos = currentChannelPos;
            now_video = rightProList.get(historyChannelIndex);
            logger.i("now_video=" + now_video.getDname() + ",currentChannelPos=" + currentChannelPos);
        }

    }


    /**
     * Stores list positions rather than channel ids, so fetchSharedData restores whatever channel
     * sits at that position next time.
     */
    private void saveHistory() {
        logger.i("sports saveHistory....currentClassifyPos=" + currentClassifyPos);
        new SharedPreferencesUtils(mContext).saveData(SAVE_CHANNEL_CLASSIFYID, "" + currentClassifyPos);
        new SharedPreferencesUtils(mContext).saveData(SAVE_CHANNEL_INDEX, "" + currentChannelPos);
    }

    /**
     * 设置频道节目列表的初始显示位置和初始的选中项
     */
    private void programLocation() {
        logger.i("programLocation....");
        // The adapter highlights by the channel's seq value, while the list scrolls by
        // currentChannelPos.
        mRightProgramAdapter = new LiveTVProgramAdapter(mContext, rightProList, now_video.getSeq());
        mRightProgramListView.setAdapter(mRightProgramAdapter);
        mRightProgramAdapter.notifyDataSetChanged(now_video.getSeq());
        mRightProgramListView.setSelection(currentChannelPos);
        logger.i("programLocation....rightProList.size=" + rightProList.size());
    }

    private AdapterView.OnItemClickListener mRightProgramClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Clicking the channel that is already playing only updates the positions. A different
            // id switches now_video, refreshes the highlight and restarts playback from that
            // channel's first URL.
            if (null == now_video || rightProList == null) {
                return;
            }
            currentChannelPos = position;
            selectCurrentChannelPos = position;
            if (!now_video.getId().equals(rightProList.get(position).getId())) {
                now_video = rightProList.get(position);
                mRightProgramAdapter.notifyDataSetChanged(now_video.getSeq());
                SwitchPlay();
                SwitchstartPlay();
            }
            programTitle = now_video.getDname();
        }
    };


    /**
     * Finds the EPG entry airing now and shows it after the channel name in lvTitle. Both now and
     * the entry times are parsed as HH:mm only, so all comparisons happen on the same epoch day.
     * If nothing matches, lvTitle keeps its previous text.
     */
    private void initChannelBar() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String nowDayStr = sdf.format(new Date());
        Date nowTime = null;
        try {
            nowTime = formatter.parse(nowDayStr.split(" ")[1]);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        if (epgList != null && epgList.size() > 0) {
            EpgItem nextItem = new EpgItem();
            for (int i = 0; i < epgList.size(); i++) {
                EpgItem item = epgList.get(i);
                // An entry needs at least three '-'-separated parts, with the start in part 0 and
                // the end in part 2; other entries are skipped.
                String[] times = item.getTime().split("-");
                if (times == null || times.length <= 2) {
                    continue;
                }

                String startTime = times[0].trim();

                String endTime = times[2].trim();

                // Cuts at the last ':' to drop seconds, so "19:30:00" becomes "19:30" for the
                // HH:mm parser.
                String startPreTime = startTime.substring(0, startTime.lastIndexOf(":"));
                String endPreTime = endTime.substring(0, endTime.lastIndexOf(":"));
                try {
                    Date st = formatter.parse(startPreTime);
                    Date et = formatter.parse(endPreTime);
                    long s = st.getTime();
                    long n = nowTime.getTime();
                    long e = et.getTime();

                    long m = e - s;
                    // An end earlier than its start is taken as a show that crosses midnight, and
                    // that entry is shown at once without checking the current time.
                    if (m < 0) {//说明时间跨天了
                        String title = item.getTitle();
                        String showTitle = programTitle + "  --  " + title;
                        lvTitle.setText(showTitle);
                        return;
                    }
                    // The current time must lie strictly inside the span: with 19:30–20:15, 19:45
                    // matches but exactly 19:30 does not.
                    if (s < n && e > n) {
                        String title = item.getTitle();
                        String showTitle = programTitle + "  --  " + title;
                        lvTitle.setText(showTitle);
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts at most one countdown, and further zero readings do not restart a running one. If it
     * is not stopped within 15 s, Timer0KBTask asks resourceHandler to switch source.
     */
    private void start0KBTimer() {
        if (time0KBTimer == null) {
            time0KBTimer = new Timer();
            time0KBTimer.schedule(new Timer0KBTask(), PLAYER_0_BUFFER_SECONDS * 1000);
        }
    }

    /**
     * Acts only when a countdown is running: it cancels it and posts MSG_CHANNEL_NOT0KB, which
     * resourceHandler ignores.
     */
    private void stop0KBTimer() {
        if (time0KBTimer != null) {
            time0KBTimer.cancel();
            time0KBTimer = null;
            resourceHandler.sendEmptyMessage(MSG_CHANNEL_NOT0KB);
        }
    }


    /**
     * Cancels the timer and clears time0KBTimer, so the next zero rate starts a new countdown.
     */
    class Timer0KBTask extends TimerTask {
        /**
         * Runs on the Timer's own thread; posting through resourceHandler moves the source switch
         * onto that handler's looper.
         */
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
     * 自动切换频道源
     */
    private void autoChangeResource() {
        // Each failure advances one URL. For example, with 3 URLs starting at 0, failures move to
        // 1, then 2, and the third resets pathPos to 0 and disables switching, so each URL is
        // tried once until SwitchPlay re-enables it. A channel with exactly one URL never
        // switches.
        if (!isAutoChangeResource) {
            return;
        }
        if (now_video == null || now_video.getUrl() == null || now_video.getUrl().size() == 1) {
            return;
        }
        pathPos++;
        mBuffer = 0;
        if (pathPos >= now_video.getUrl().size()) {
            pathPos = 0;
            isAutoChangeResource = false;
            return;
        }
        doChangePath(now_video.getUrl().get(pathPos).getPath());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        // Events that arrive while the fragment is hidden, or before its views exist, are dropped.
        // Each named event goes through parseCallbackInfo: onPrepared also starts playback when it
        // yields an HLS URL, and onInfo also runs checkPlayer. Unknown names keep type -1 and are
        // ignored.
        if (!isPrepared || !isVisible) {
            return;
        }
        int type = -1;
        switch (event.event) {
            case "onInited":
                type = 0;
                break;
            case "onPrepared":
                type = 1;
                break;
            case "onStart":
                type = 2;
                break;
            case "onInfo":
                type = 3;
                break;
            case "onStop":
                type = 4;
                break;
            case "onQuit":
                type = 5;
                break;
        }
        switch (type) {
            case 0:
                parseCallbackInfo(event.event, event.result);
                break;
            case 1:
                if (parseCallbackInfo(event.event, event.result)) {
                    startPlayback();
                }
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


    /**
     * 播放异常提示
     */
    private Handler tvBusHandler = new Handler() {
        // Shows a toast per code. parseCallbackInfo posts codes 12, 13 and 14.
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
                case 12:
                    Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_12,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_13,
                            Toast.LENGTH_LONG).show();
                    break;
                case 14:
                    Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_14,
                            Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_15,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_11,
                            Toast.LENGTH_SHORT).show();
                    break;

            }

            super.handleMessage(message);
        }


    };


    /**
     * Main-thread dispatcher bound to the looper of the thread that creates the fragment. It
     * starts playback for direct and ForceTV URLs, runs delayed channel starts and restarts, and
     * shows ForceTV speed reports.
     */
    private Handler aPlayerHandler = new Handler() {
        public void handleMessage(Message msg) {
            logger.i("aPlayerHandler....msg.what=" + msg.what);
            if (isFinish) {
                return;
            }
            switch (msg.what) {
                case INITDATA_COMPLETE:
                    SwitchstartPlay();
                    break;
                case HTTP_SUCCESS:
                    startPlayback();
                    break;
                case SWITCH_CHAN_CHANNEL:
                    // Retries the URL at pathPos: an http URL goes straight to the player, and
                    // anything else goes to ForceTV.
                    List<ChannelUrlItem> urlList = now_video.getUrl();
                    if (urlList == null || urlList.size() <= 0) {
                        return;
                    }
                    String path = urlList.get(pathPos).getPath();
                    if (path.indexOf("http") == 0) {
                        playbackUrl = path;
                        Message msg1 = new Message();
                        msg1.what = HTTP_SUCCESS;
                        msg1.obj = path;
                        aPlayerHandler.sendMessage(msg1);
                    } else {
                        forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
                    }
                    break;
                case MSG_RESTART_CHANNEL:
                    // Restart: stops TVCore, then replays the current channel from its first URL
                    // with source switching re-enabled.
                    mTVCore.stop();
                    SwitchPlay();
                    SwitchstartPlay();
                    break;
                case FORCE_UDP_FIRSTPLAY:
                case FORCE_UDP_SWITCHPLAY:
                    startPlayback();
                    break;
                case MSG_FORCETV_SHOWINFO:
                    forceTvShowInfo((ForceTVChannelInfo) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    class ForceTVHandler extends Handler {
        /**
         * Handlers of this class run on the HandlerThread's looper, so forceTvPlay and
         * forceTvChannelInfo execute off the main thread.
         */
        public ForceTVHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinish) {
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
                case MSG_FORCETV_INFO:
                    // Polls ForceTV every 1.5 s while the loading view is showing; once it hides,
                    // the poll is not scheduled again. removeMessages first keeps a single poll
                    // queued.
                    if (vodLoadAnimView.getVisibility() == View.VISIBLE) {
                        forceTVHandler.removeMessages(MSG_FORCETV_INFO);
                        forceTvChannelInfo();
                        forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1500);
                    }
                    break;
            }
        }
    }

    /**
     * Sends zero-speed timeouts and TVCore stop errors to autoChangeResource.
     */
    private Handler resourceHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinish) {
                return;
            }
            switch (msg.what) {
                case MSG_CHANNEL_0KB:
                case MSG_CHANNEL_ERROR:
                    autoChangeResource();
                    break;
                case MSG_CHANNEL_NOT0KB:
                    break;

            }
            super.handleMessage(msg);
        }
    };


    private String[] getForceTvServerChannelId() {
        List<ChannelUrlItem> urlList = now_video.getUrl();
        if (urlList == null || urlList.size() == 0) {
            return null;
        }
        if (pathPos >= urlList.size()) {
            pathPos = urlList.size() - 1;
        }
        ChannelUrlItem item = urlList.get(pathPos);
        String url = item.getPath();
        if (TextUtils.isEmpty(url) || !url.contains("://")) {
            return null;
        }
        int index = url.indexOf("//");
        url = url.substring(index + 2);

        String tms[] = url.split("/");
        if (tms.length == 2) {
            return tms;
        }
        return null;
    }

    /**
     * Asks ForceTV for a play URL for the two parts. On success the main thread starts the player,
     * and speed polling begins 1.5 s later; an unsplittable path or an empty URL leaves playback
     * stopped.
     */
    private void forceTvPlay() {
        String tms[] = getForceTvServerChannelId();
        if (tms == null) {
            return;
        }
        playbackUrl = forceTV.getPlayUrl(tms[0], tms[1]);
        if (!TextUtils.isEmpty(playbackUrl)) {
            aPlayerHandler.sendEmptyMessage(FORCE_UDP_FIRSTPLAY);
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1500);
        }
    }

    /**
     * Looks up statistics by the channel part alone and forwards them to aPlayerHandler, because
     * this runs on the ForceTV thread and the prompt view must be updated on the main thread.
     */
    private void forceTvChannelInfo() {
        logger.i("forceTvChannelInfo.....");
        String tms[] = getForceTvServerChannelId();
        if (tms == null) {
            return;
        }
        ForceTVChannelInfo item = forceTV.getChannelInfoListener(tms[1]);
        if (item == null) {
            return;
        }
        Message msg = new Message();
        msg.what = MSG_FORCETV_SHOWINFO;
        msg.obj = item;
        aPlayerHandler.sendMessage(msg);
    }

    /**
     * download_flowkbps is divided by 8 for display, so "800" shows 100. Integer division makes 0
     * to 7 all read as 0, which starts the 15 s countdown toward a source switch; any higher value
     * cancels it.
     */
    private void forceTvShowInfo(ForceTVChannelInfo item) {
        String str = item.getDownload_flowkbps();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        long flow = Long.valueOf(str) / 8;
        mTextBufferPrompt.setText((int) flow + getString(R.string.kbs));
        if (flow == 0) {
            start0KBTimer();
        } else {
            stop0KBTimer();
        }
    }

    private void initChannelTraffic() {
        mTextBufferPrompt.setText("");
    }

    /**
     * 跳转播放器页面
     */
    private void gotoMyPlayerActivity() {
        // Stops every engine first, so this fragment's playback does not continue behind the
        // full-screen player. NEW_TASK is set because the activity is started from a Context.
        stopPlay();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("videoType", 0);
        intent.setClass(mContext, MyPlayerActivity.class);
        mContext.startActivity(intent);
    }


    /**
     * 先从缓存中读取，如果缓存不存在或者过期就请求网络
     */
    public void getEpgIfNoneCacheRequest() {
        // Today's date as yyyyMMdd names the EPG file to fetch.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String time = sdf.format(date);
        todayStr = time;
        getEpgIfNoneCacheRequest(time);
    }

    private String todayStr = "";

    public void getEpgIfNoneCacheRequest(final String day) {
        // The alias comes from selectCurrentChannelPos. Without an alias the EPG is cleared, and
        // initChannelBar then finds nothing to show, so the title bar stays as it was.
        String alias = rightProList.get(selectCurrentChannelPos).getAlias();
        if (TextUtils.isEmpty(alias)) {
            epgList.clear();
            initChannelBar();
            return;
        }
        // The cache key alias/day.json is also the URL suffix. With IF_NONE_CACHE_REQUEST, a
        // cached copy younger than 1000×60×30 = 1,800,000 ms (30 minutes) is used instead of the
        // network.
        final String cache_key = alias + "/" + day + ".json";
        final String url = CommonConstant.URL.epgUrl + cache_key;
        logger.i("getOrder=" + now_video.getSeq());
        logger.i("epgUrl=" + url);
        OkGo.<EpgInfo>get(url)
                .tag(this)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheKey(cache_key)
                .cacheTime(1000 * 60 * 30)
                .execute(new CacheCallBack());
    }


    /**
     * Network and cache results are handled alike: the EPG list is replaced or cleared and the
     * title refreshed. On error only the channel name is shown.
     */
    private class CacheCallBack extends JsonCallback<EpgInfo> {
        @Override
        public void onStart(Request<EpgInfo, ? extends Request> request) {
            super.onStart(request);
        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<EpgInfo> response) {
            EpgInfo result = response.body();
            if (result != null && result.getEpgList() != null) {
                epgList = result.getEpgList();
            } else {
                epgList.clear();
            }
            initChannelBar();
        }

        @Override
        public void onCacheSuccess(com.lzy.okgo.model.Response<EpgInfo> response) {
            EpgInfo result = response.body();
            if (result != null && result.getEpgList() != null) {
                epgList = result.getEpgList();
            } else {
                epgList.clear();
            }
            initChannelBar();
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<EpgInfo> response) {
            epgList.clear();
            lvTitle.setText(programTitle);
        }
    }
}
