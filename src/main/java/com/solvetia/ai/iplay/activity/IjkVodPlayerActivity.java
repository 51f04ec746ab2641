/*
 * Plays one on-demand video, or a run of episodes, in an ijk-based video view. The stream address
 * is resolved on a background handler thread, and playback starts on the main thread. onResume
 * calls startPlay, which shows the loading overlay and posts a play request to ForceTVHandler.
 * forceTvPlay turns the item's p2p address into a play URL through ForceTV, or takes an http
 * address as it is, then hands off to mHandler, which restores or starts playback. Position is
 * saved to HistoryDao every 60 seconds and on pause and stop. Feedback reports are encrypted and
 * posted with a five-minute cooldown.
 */
package com.solvetia.ai.iplay.activity;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.dialog.SelectVodTrackDialog;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.MACUtils;
import com.solvetia.ai.iplay.view.EpisodeNumTextView;
import com.solvetia.ai.livetv.R;
import com.drarilin.android.ForceTV;
import com.upyun.upplayer.event.IjkPlayerEvent;
import com.upyun.upplayer.widget.MyMediaController;
import com.upyun.upplayer.widget.UpVideoView;

import ev.player.dialog.ConfirmDialog;
import ev.player.dialog.FeedbackSelectDialog;
import ev.player.model.FeedbackInfo;
import ev.player.util.AESUtil;
import ev.player.util.AjaxUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVodPlayerActivity extends BaseActivity {
    private RelativeLayout rlLoadView;
    private TextView tvBuffer;
    private UpVideoView ijkPlayer;
    private ImageView loadingAnim;
    private TextView tv_subtitle;
    private String playbackUrl;
    private DramaInfo dramaInfo;
    private VideoInfo videoInfo;
    private EpisodeNumTextView tv_episode_num;
    /**
     * forceTVHandler handles PLAY, STOP and INFO, and mHandler handles SHOW_INFO, UDP_FIRST_PLAY
     * and SAVE_HISTORY. A code sent to the other handler matches no case and is ignored.
     */
    private final int MSG_FORCE_TV_PLAY = 10002;
    private final int MSG_FORCE_TV_STOP = 10003;
    private final int MSG_FORCE_TV_INFO = 10004;
    private final int MSG_FORCE_TV_SHOW_INFO = 10005;
    private final int MSG_FORCE_UDP_FIRST_PLAY = 10006;
    private final int MSG_SAVE_HISTORY = 10007;
    /**
     * Bound to the "ForceTV_Handler" looper created in initData. showLoadAnim and stopPlay use it,
     * so it must exist before the first onResume.
     */
    private ForceTVHandler forceTVHandler;
    private ForceTV forceTV = null;
    /**
     * Index into VideoInfoList of the episode now playing. It starts at 0 whatever videoInfo was
     * passed in, and only the completion listener advances it.
     */
    private int mCurPlayIndex;
    /**
     * Episode list from the "series_season" extra; it may be null, and then completion simply
     * finishes the activity.
     */
    private ArrayList<VideoInfo> VideoInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_vod_player);
        // initView must run first because initPlayer attaches listeners to ijkPlayer. initData
        // comes last; the listeners that use its handler only fire after playback starts in
        // onResume.
        initView();
        initPlayer();
        initData();
    }

    private void initView() {
        rlLoadView = (RelativeLayout) findViewById(R.id.rl_load);
        tvBuffer = (TextView) findViewById(R.id.tv_Buffer);
        ijkPlayer = (UpVideoView) findViewById(R.id.ijkPlayer);
        loadingAnim = (ImageView) findViewById(R.id.loading_iv);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        tv_episode_num = (EpisodeNumTextView) findViewById(R.id.tv_episode_num);
    }

    private void initData() {
        dramaInfo = getIntent().getParcelableExtra("dramaInfo");
        videoInfo = getIntent().getParcelableExtra("videoInfo");
        VideoInfoList = getIntent().getParcelableArrayListExtra("series_season");
        forceTV = new ForceTV();
        HandlerThread forceTVThread = new HandlerThread("ForceTV_Handler");
        forceTVThread.start();//创建一个HandlerThread并启动它
        forceTVHandler = new ForceTVHandler(forceTVThread.getLooper());//使用HandlerThread的looper对象创建Handler，避免阻塞UI线程
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop stops both the player and all ForceTV channels, so every return to the foreground
        // goes through the full resolve-and-play path again.
        startPlay();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume, which always follows, starts playback again.
    }

    private void startPlay() {
        // Showing the overlay also schedules the first download-speed poll on the ForceTV thread.
        showLoadAnim(true);
        forceTVHandler.sendEmptyMessage(MSG_FORCE_TV_PLAY);
    }


    private void showLoadAnim(boolean isShow) {
        if (isShow) {
            // MSG_FORCE_TV_INFO reposts itself every second only while rlLoadView is visible.
            // Removing pending copies when hiding the overlay ends the loop.
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCE_TV_INFO, 1000);
            rlLoadView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingAnim.getBackground()).start();
        } else {
            forceTVHandler.removeMessages(MSG_FORCE_TV_INFO);
            rlLoadView.setVisibility(View.GONE);
            ((AnimationDrawable) loadingAnim.getBackground()).stop();
        }
    }

    private List<String> subtitleList = new ArrayList<>();
    private List<String> audioTrackList = new ArrayList<>();

    /**
     * Rebuilds both language lists from the player's current track array. List positions are not
     * player track indices: with tracks [video, audio "eng", audio "spa", text "eng"],
     * audioTrackList becomes ["eng","spa"] and subtitleList becomes ["eng"]. showSelectTrackDialog
     * maps a chosen language back to an index by scanning the array again.
     */
    private void getTrack() {
        subtitleList.clear();
        audioTrackList.clear();
        ITrackInfo[] mIjkTrackInfo = ijkPlayer.getTrackInfo();
        if (mIjkTrackInfo != null) {
            logger.i("mIjkTrackInfo size=" + mIjkTrackInfo.length);
            ITrackInfo trackInfo;
            for (int i = 0; i < mIjkTrackInfo.length; i++) {
                trackInfo = mIjkTrackInfo[i];
                logger.i("mIjkTrackInfo index=" + i);
                if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    logger.i("ijk checkAudio: " + trackInfo.getInfoInline());
                    audioTrackList.add(trackInfo.getLanguage());
                } else if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    logger.i("ijk checkSubTitle: " + trackInfo.getLanguage());
                    subtitleList.add(trackInfo.getLanguage());
                } else if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    logger.i("ijk checkVideo: " + trackInfo.getInfoInline());
                }
            }
        }

        // Shows the controller's subtitle and audio-track buttons only when such tracks exist.
        if (subtitleList.size() < 1) {
            ijkPlayer.setSubtitleVisibility(View.GONE);
        } else {
            ijkPlayer.setSubtitleVisibility(View.VISIBLE);
        }

        if (audioTrackList.size() < 1) {
            ijkPlayer.setTrackVisibility(View.GONE);
        } else {
            ijkPlayer.setTrackVisibility(View.VISIBLE);
        }
        // 还没有轨道信息时，2秒后再取
        if (subtitleList.size() == 0 && audioTrackList.size() == 0) {
            // The retry keeps repeating every 2 seconds for as long as both lists stay empty and
            // the player is not released.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ijkPlayer != null) {
                        getTrack();
                    }
                }
            }, 2 * 1000);
        }
    }

    private void initPlayer() {
        MyMediaController mediaController = new MyMediaController(context);
        ijkPlayer.setMediaController(mediaController);
        // The cue text is applied through runOnUiThread before it touches tv_subtitle.
        ijkPlayer.setOnTimedTextListener((iMediaPlayer, ijkTimedText) -> runOnUiThread(() -> {
            logger.i("subtitle=" + ijkTimedText.getText());
            tv_subtitle.setText(ijkTimedText.getText());
        }));
        ijkPlayer.setOnPreparedListener(iMediaPlayer -> {
            logger.i("onPrepared");
        });
        ijkPlayer.setOnInfoListener((iMediaPlayer, what, extra) -> {
            logger.i("OnInfo what=" + what + ",extra =" + extra);
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLoadAnim(true);
                    break;
                // On component open, the overlay is hidden, the 60-second history save loop is
                // started and tracks are read. A repeated open adds a second SAVE_HISTORY message,
                // but the handler removes pending copies before reposting, so only one loop
                // survives.
                case IMediaPlayer.MEDIA_INFO_COMPONENT_OPEN:
                    showLoadAnim(false);
                    mHandler.sendEmptyMessageDelayed(MSG_SAVE_HISTORY, 60 * 1000);
                    getTrack();
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    showLoadAnim(false);
                    break;
                default:
                    break;
            }
            // Returning false leaves the info event unconsumed for the video view.
            return false;
        });
        ijkPlayer.setOnCompletionListener(mp -> {
            logger.i("onCompletion");
            // With mtype 1, a single item is played: it is released, its channels are stopped, its
            // saved position is reset to 0 and the activity finishes. Other types advance through
            // VideoInfoList.
            if (dramaInfo.getMtype() == 1) {
                releasePlayer();
                stopPlay();
                resetHistory();
                finish();
            } else {
                if (VideoInfoList != null) {
                    // With a list of 3, the first completion plays VideoInfoList[1] and the second
                    // plays [2]. The third raises the index to 3 ≥ 3, so history is reset and the
                    // activity finishes.
                    mCurPlayIndex++;
                    if (mCurPlayIndex >= VideoInfoList.size()) {
                        releasePlayer();
                        resetHistory();
                        finish();
                    } else {
                        // Stopping first and then swapping videoInfo lets startPlay resolve the
                        // next episode's p2purl from scratch, overlay included.
                        ijkPlayer.stopPlayback();
                        videoInfo = VideoInfoList.get(mCurPlayIndex);
                        ijkPlayer.removeMediaController();
                        startPlay();
                    }
                } else {
                    finish();
                }
            }
        });
        ijkPlayer.setOnErrorListener((mp, what, extra) -> {
            logger.i("OnError what=" + what + ",extra =" + extra);
            return false;
        });

    }


    /*销毁播放器*/
    private void releasePlayer() {
        // Nulling ijkPlayer is what the null checks in getTrack's retry, saveHistory and stopPlay
        // rely on after release.
        runOnUiThread(() -> {
            if (ijkPlayer != null) {
                ijkPlayer.stopPlayback();
                ijkPlayer.release(true);
                ijkPlayer = null;
            }
        });
    }

    private boolean isFinish = false;

    private String[] getForceTvServerChannelId() {
        String[] forceTvInfo = null;
        String p2purl = videoInfo.getP2purl();
        if (!TextUtils.isEmpty(p2purl) && p2purl.contains("p2p://")) {
            p2purl = p2purl.substring(p2purl.indexOf("//") + 2);
            forceTvInfo = p2purl.split("/");
        }
        if (forceTvInfo != null && forceTvInfo.length == 2) {
            return forceTvInfo;
        }
        return null;
    }


    /**
     * Runs on the background looper, so the ForceTV calls for play URL, channel info and stopping
     * channels stay off the UI thread.
     */
    class ForceTVHandler extends Handler {
        ForceTVHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinish) return;
            switch (msg.what) {
                case MSG_FORCE_TV_PLAY:
                    forceTvPlay();
                    break;
                case MSG_FORCE_TV_STOP:
                    forceTVHandler.removeMessages(MSG_FORCE_TV_INFO);
                    ForceTV.stopAllChannels();
                    break;
                case MSG_FORCE_TV_INFO:
                    // The overlay's visibility is read from the background thread to decide
                    // whether polling continues.
                    if (rlLoadView.getVisibility() == View.VISIBLE) {
                        forceTvChannelInfo();
                        forceTVHandler.sendEmptyMessageDelayed(MSG_FORCE_TV_INFO, 1000);
                    } else {
                        forceTVHandler.removeMessages(MSG_FORCE_TV_INFO);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the ForceTV thread. With no channel (and no http path) or an empty play URL nothing is
     * started and the loading overlay stays up.
     */
    private void forceTvPlay() {
        String[] forceTvInfo = getForceTvServerChannelId();
        if (forceTvInfo == null) {
            // An http path (e.g. catch-up) is played as it is.
            if (videoInfo.getP2purl().startsWith("http")) {
                playbackUrl = videoInfo.getP2purl();
                mHandler.sendEmptyMessage(MSG_FORCE_UDP_FIRST_PLAY);
            }
            return;
        }
        // The first segment and the second segment of the p2p address are both passed to get a
        // local play URL; an empty result leaves playback unstarted.
        playbackUrl = forceTV.getPlayUrl(forceTvInfo[0], forceTvInfo[1]);
        if (!TextUtils.isEmpty(playbackUrl)) {
            mHandler.sendEmptyMessage(MSG_FORCE_UDP_FIRST_PLAY);
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCE_TV_INFO, 1000);
        }
    }

    private void forceTvChannelInfo() {
        String[] forceTvInfo = getForceTvServerChannelId();
        if (forceTvInfo == null) return;
        // Only the second segment is used for the channel lookup. A null result becomes a speed of
        // "0", so the overlay still refreshes.
        ForceTVChannelInfo channelInfo = forceTV.getChannelInfoListener(forceTvInfo[1]);//获取频道信息
        if (channelInfo == null) {
            channelInfo = new ForceTVChannelInfo();
            channelInfo.setDownload_flowkbps("0");
        }
        Message msg = new Message();
        msg.what = MSG_FORCE_TV_SHOW_INFO;
        msg.obj = channelInfo;
        mHandler.sendMessage(msg);
    }


    /**
     * Created with the no-argument constructor during activity construction, so it uses the main
     * looper. Playback, history saving and speed display therefore run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinish) return;
            switch (msg.what) {
                case MSG_FORCE_TV_SHOW_INFO:
                    forceTvShowInfo((ForceTVChannelInfo) msg.obj);
                    break;
                case MSG_FORCE_UDP_FIRST_PLAY:
                    forceTV.setBandWidth();
                    startPlayBack();
                    break;
                case MSG_SAVE_HISTORY:
                    saveHistory();
                    // Dropping pending copies before reposting keeps exactly one save scheduled 60
                    // seconds ahead.
                    mHandler.removeMessages(MSG_SAVE_HISTORY);
                    mHandler.sendEmptyMessageDelayed(MSG_SAVE_HISTORY, 60 * 1000);//每60秒保存一次数据
                    break;
            }
        }
    };

    private void forceTvShowInfo(ForceTVChannelInfo info) {
        String speed = info.getDownload_flowkbps();
        speed = TextUtils.isEmpty(speed) ? "0" : speed;
        // The reported figure is divided by 8: "2000" becomes 250 and is shown with the
        // R.string.kbs suffix. A non-numeric string would throw NumberFormatException.
        long kbSpeed = Long.parseLong(speed) / 8;// 网速
        tvBuffer.setText((int) kbSpeed + getString(R.string.kbs));
    }

    private void startPlayBack() {
        DramaHistory history = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaInfo.getDid());
        if (history != null) {
            // Restore is offered only for the same season and episode with more than 10 saved
            // seconds. Saved season 2, episode 5 at 600 s opens the dialog; a seek of 8 starts
            // from the beginning.
            if (history.getSeason() == videoInfo.getSeason() && history.getNum() == videoInfo.getEpisode() && history.getSeek() > 10) {
                showRestorePlayBackDialog(history);
            } else {
                ijkPlayer.setVideoPath(playbackUrl);
                ijkPlayer.start();
            }
        } else {
            ijkPlayer.setVideoPath(playbackUrl);
            ijkPlayer.start();
        }
        if (dramaInfo.getMtype() != 1) {
            tv_episode_num.setVisibility(View.VISIBLE);
            // The label reads "season - episode", for example "2 - 5".
            tv_episode_num.setText(videoInfo.getSeason() + " - " + videoInfo.getEpisode());
        } else {
            tv_episode_num.setVisibility(View.GONE);
        }
    }

    /**
     * 还原播放进度对话框
     */
    private void showRestorePlayBackDialog(final DramaHistory history) {
        logger.i("Restore seekTo =" + history.getSeek());
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(IjkVodPlayerActivity.this);
        builder.setMessage(getString(R.string.restore_the_playback));
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int seekTo = history.getSeek();
                ijkPlayer.setVideoPath(playbackUrl);
                // History stores whole seconds while the player seeks in milliseconds, so 600
                // becomes 600000.
                ijkPlayer.seekTo(seekTo * 1000);
                ijkPlayer.start();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ijkPlayer.setVideoPath(playbackUrl);
                ijkPlayer.start();
                dialog.dismiss();
            }
        });
        ConfirmDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * 停止播放
     */
    private void stopPlay() {
        // Channel stopping runs on the ForceTV thread, which also cancels speed polling; the view
        // is stopped only if it has not been released.
        forceTVHandler.sendEmptyMessage(MSG_FORCE_TV_STOP);
        if (ijkPlayer != null) {
            ijkPlayer.stopPlayback();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回
                showExitActivityDialog();
                return true;
            case KeyEvent.KEYCODE_MENU://菜单
                showFeedbackDialog();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (ijkPlayer.isPlaying()) {
                    ijkPlayer.pause();
                } else {
                    ijkPlayer.start();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * trackInfos is captured when the dialog opens. On dismiss, the chosen language is matched
     * against tracks of the requested type, 1 for audio and 3 for text, and the matching array
     * index is passed to the player. The first match wins when languages repeat.
     */
    private void showSelectTrackDialog(String eventType) {
        logger.i("当前track=" + ijkPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
        SelectVodTrackDialog dialog = new SelectVodTrackDialog(this, -1);
        ITrackInfo[] trackInfos = ijkPlayer.getTrackInfo();
        dialog.setOnDismissListener(dialog1 -> {
            // An empty selection means the dialog closed without a choice.
            if (TextUtils.isEmpty(dialog.getSelectTrack())) return;
            logger.i("track=" + dialog.getSelectTrack() + ",type=" + dialog.getTrackType());
            if (trackInfos != null) {
                // Choosing the "clear" entry only hides the subtitle view; the selected text track
                // stays active.
                if (dialog.getSelectTrack().equals(getResources().getString(R.string.clear))) {
                    tv_subtitle.setVisibility(View.GONE);
                    return;
                }
                for (int i = 0; i < trackInfos.length; i++) {
                    ITrackInfo trackInfo = trackInfos[i];
                    if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        if (dialog.getTrackType() == 1 && TextUtils.equals(trackInfo.getLanguage(), dialog.getSelectTrack())) {
                            ijkPlayer.changeAudioTrack(i);
                            break;
                        }
                    } else if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        if (dialog.getTrackType() == 3 && TextUtils.equals(trackInfo.getLanguage(), dialog.getSelectTrack())) {
                            ijkPlayer.changeTextTrack(i);
                            tv_subtitle.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        });
        if (TextUtils.equals(eventType, "select_audio_track") && audioTrackList.size() > 0) {
            int audio = ijkPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            // getSelectedTrack returns an index into the same track array, or a negative value
            // when none is selected, which becomes an empty current choice.
            dialog.showDialog(1, audioTrackList, audio < 0 ? "" : trackInfos[audio].getLanguage(), false);
        }
        if (TextUtils.equals(eventType, "select_subtitle") && subtitleList.size() > 0) {
            // No subtitle track is selected (-1) until the user picks one.
            int text = ijkPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            dialog.showDialog(3, subtitleList, text < 0 ? "" : trackInfos[text].getLanguage(), tv_subtitle.getVisibility() == View.VISIBLE);
        }
    }

    private void showFeedbackDialog() {
        FeedbackSelectDialog dialog = new FeedbackSelectDialog(this, -1);
        dialog.setOnDismissListener(dialog1 -> {
            // getPos() is null when the dialog closed without a selection, and then nothing is
            // sent.
            if (dialog.getPos() != null) {
                commitAdvice(dialog.getPos().getId());
            }
        });
        dialog.showDialog(-1);
    }


    /**
     * Receives control-bar events on the main thread; audio and subtitle requests share one
     * dialog, told apart by the event string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IjkPlayerEvent event) {
        switch (event.event) {
            case "select_audio_track":
                showSelectTrackDialog(event.event);
                break;
            case "select_subtitle":
                showSelectTrackDialog(event.event);
                break;
            case "report_issue":
                showFeedbackDialog();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo info) {
        commitAdvice(info.getId());
    }

    private boolean canCommitAdvice = true;

    /**
     * Id 0 or a missing dramaInfo is ignored. Otherwise the report is built as JSON, encrypted
     * with AESUtil, and posted under the "JSONObject" parameter. The callback does nothing, so the
     * cooldown applies whether or not the post succeeds.
     */
    private void commitAdvice(int id) {
        // Stays empty if encryption throws, and in that case an empty value is posted.
        String param = "";
        if (id == 0 || dramaInfo == null) {
            return;
        }
        if (!canCommitAdvice) {
            showToast(getResources().getString(R.string.advice2));
            return;
        }
        // Cleared before sending; only setAdviceClock's timer sets it back to true, 1000 × 60 × 5
        // = 300000 ms later.
        canCommitAdvice = false;
        AjaxParams ajaxParams = new AjaxParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("exceptionId", "" + id);
            jsonObject.put("programId", dramaInfo.getDid());
            jsonObject.put("programType", "2");
            jsonObject.put("programName", dramaInfo.getDname());
            jsonObject.put("season", videoInfo.getSeason());
            jsonObject.put("episode", videoInfo.getEpisode());
            jsonObject.put("appName", getResources().getString(com.iplay.iptv.R.string.app_name));
            jsonObject.put("appVersion", DeviceUtil.getVersionCode());
            jsonObject.put("boxModel", android.os.Build.MODEL);
            jsonObject.put("mac", MACUtils.getMac());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String paramStr = jsonObject.toString();
        try {
            param = AESUtil.getInstance().encryptAESURL(paramStr, "YOUR_AES_KEY_16B");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ajaxParams.put("JSONObject", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(dramaInfo.getDname() + "(" + dramaInfo.getDid() + ")," + getResources().getString(R.string.advice1));
        setAdviceClock();
        new AjaxUtil2().post(CommonConstant.URL.adviceUrl, ajaxParams, new advicePostCallback());
    }

    private void showToast(String text) {
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.toast, null);
        TextView textView = (TextView) view.findViewById(R.id.showTxt);
        textView.setText(text);
        toast.setView(view);
        // Places the custom toast on the right edge, offset 50 px horizontally and 500 px
        // vertically.
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();

    }

    static class advicePostCallback implements AjaxUtil2.PostCallback {

        @Override
        public void Failure(String strMsg, int errorNo) {

        }

        @Override
        public void Success(String t) {

        }
    }

    /**
     * Holds the latest cooldown timer so a new report or onDestroy can cancel the pending one.
     */
    private Timer mAdviceTimer = new Timer();

    /**
     * 提交建议后，5分钟才能提交
     */
    private void setAdviceClock() {
        if (mAdviceTimer != null) {
            mAdviceTimer.cancel();
        }
        TimerTask tt = new TimerTask() {
            public void run() {
                canCommitAdvice = true;
            }
        };
        // A fresh Timer is needed each time because a cancelled java.util.Timer rejects new tasks
        // with IllegalStateException.
        Timer timer = new Timer();
        timer.schedule(tt, 1000 * 60 * 5);
        mAdviceTimer = timer;
    }


    /**
     * The activity finishes only on the positive button; cancel just closes the dialog.
     */
    public void showExitActivityDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(IjkVodPlayerActivity.this);
        builder.setMessage(getString(R.string.vodlist_text10));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ConfirmDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * 保存播放历史
     */
    private void saveHistory() {
        logger.i("saveHistory.... ");
        // Skipped once the player is released or nulled, so a finished or completed item is not
        // overwritten with a stale position.
        if (ijkPlayer != null && !ijkPlayer.isreleasePlayer()) {
            logger.i("saveHistory....1111 ");
            DramaHistory history = new DramaHistory();
            history.setDramaname(dramaInfo.getDname()); // 节目名称
            history.setDramaid(dramaInfo.getDid()); // 节目ID
            history.setVideotype(dramaInfo.getMtype());
            history.setSeason(videoInfo.getSeason());
            history.setNum(videoInfo.getEpisode());
            history.setDate(DeviceUtil.DEFAULT_SDF.format(new Date(System.currentTimeMillis())));
            long position = ijkPlayer.getCurrentPosition();
            logger.i("UpVideoView saveHistory duration =...." + position);
            // Milliseconds are truncated to whole seconds, so 125400 becomes 125.
            int seek = (int) (position / 1000);
            logger.i("UpVideoView saveHistory seek =...." + seek);
            history.setSeek(seek);
            HistoryDao.getInstance().saveOrUpdateDramaHistory(history);
        }
    }

    /**
     * 重置播放历史
     */
    private void resetHistory() {
        // Writes a record with seek 0, and startPlayBack only offers a restore above 10 seconds,
        // so a completed item starts from the beginning next time.
        DramaHistory history = new DramaHistory();
        history.setDramaname(dramaInfo.getDname()); // 节目名称
        history.setDramaid(dramaInfo.getDid()); // 节目ID
        history.setVideotype(dramaInfo.getMtype());
        history.setSeason(videoInfo.getSeason());
        if (!TextUtils.isEmpty(dramaInfo.getRtval())) {
            // rtval must parse as a float; a non-numeric value throws NumberFormatException, and
            // an empty one becomes a score of 0.
            history.setScore(Float.parseFloat(dramaInfo.getRtval()));
        } else {
            history.setScore(0);
        }
        history.setNum(videoInfo.getEpisode());
        history.setImage(dramaInfo.getImage()); // 节目图片
        history.setDate(com.solvetia.ai.iplay.util.DeviceUtil.DEFAULT_SDF.format(new Date(System.currentTimeMillis())));
        history.setSeek(0);
        logger.e("重置数据了");
        HistoryDao.getInstance().saveOrUpdateDramaHistory(history);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // History is saved before stopPlay stops the player, while a position can still be read;
        // onPause has already saved once before this.
        saveHistory();
        stopPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveHistory();
    }

    @Override
    protected void onDestroy() {
        // Clearing mHandler drops the save loop and any pending getTrack retries. quitSafely lets
        // messages already due on the ForceTV thread run but discards delayed ones such as the
        // speed poll.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        forceTVHandler.getLooper().quitSafely();
        super.onDestroy();
        // Cancelling the timer also means a pending cooldown never resets canCommitAdvice.
        if (mAdviceTimer != null) {
            mAdviceTimer.cancel();
        }
    }
}
