// Plain stand-in for the upyun/ijk video view (a native renderer, not rebuilt). It decodes
// nothing: it takes the path, keeps the play state and the position (which runs on the clock while
// playing), and calls the listeners that the code sets: on start it reports the stream opened
// (info 10007), prepared and rendering start; a path it cannot open (empty) reports an error. The
// track list is one video track plus the languages that the path's query names, e.g.
// "...?audio=eng,por&sub=eng" gives two audio tracks and one subtitle track; "duration=<ms>" there
// gives the length after which the stream completes.
package com.upyun.upplayer.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class UpVideoView extends FrameLayout implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean playing;
    private boolean released;
    private long position;
    private long playingSince;
    private ITrackInfo[] tracks;
    private long duration;
    private final Runnable completion = () -> {
        pause();
        if (this.onCompletionListener != null) {
            this.onCompletionListener.onCompletion(this);
        }
    };
    private final int[] selected = new int[6];
    private MyMediaController controller;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public UpVideoView(Context context) {
        super(context);
    }

    public UpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.path = path;
        position = 0;
        playing = false;
        released = false;
        tracks = readTracks(path);
    }

    @Override
    public void start() {
        if (playing) {
            return;
        }
        final String opening = path;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.post(() -> {
            if (!playing || !TextUtils.equals(opening, path)) {
                return;
            }
            if (TextUtils.isEmpty(opening)) {
                playing = false;
                if (onErrorListener != null) {
                    onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            }
            info(MEDIA_INFO_COMPONENT_OPEN);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            info(MEDIA_INFO_VIDEO_RENDERING_START);
            if (duration > 0) {
                handler.postDelayed(completion, Math.max(0, duration - getCurrentPosition()));
            }
        });
    }

    private void info(int what) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, what, 0);
        }
    }

    @Override
    public void reset() {
        stopPlayback();
        path = null;
    }

    public void pause() {
        handler.removeCallbacks(completion);
        position = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlayback() {
        handler.removeCallbacks(completion);
        playing = false;
        position = 0;
    }

    public void seekTo(int msec) {
        position = msec;
        playingSince = SystemClock.uptimeMillis();
        if (playing && duration > 0) {
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, Math.max(0, duration - msec));
        }
    }

    public int getCurrentPosition() {
        return (int) (playing ? position + SystemClock.uptimeMillis() - playingSince : position);
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        released = true;
    }

    public boolean isreleasePlayer() {
        return released;
    }

    public void setMediaController(MyMediaController controller) {
        removeMediaController();
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void removeMediaController() {
        if (controller != null) {
            removeView(controller);
            controller = null;
        }
    }

    public void setSubtitleVisibility(int visibility) {
        if (controller != null) {
            controller.subtitleButton.setVisibility(visibility);
        }
    }

    public void setTrackVisibility(int visibility) {
        if (controller != null) {
            controller.trackButton.setVisibility(visibility);
        }
    }

    public ITrackInfo[] getTrackInfo() {
        return tracks;
    }

    public int getSelectedTrack(int trackType) {
        return tracks == null || trackType >= selected.length ? -1 : selected[trackType];
    }

    /**
     * Only the index is stored, for getSelectedTrack to report back; no sound changes, whereas a
     * real player switches playback to that audio track.
     */
    public void changeAudioTrack(int index) {
        selected[ITrackInfo.MEDIA_TRACK_TYPE_AUDIO] = index;
    }

    /**
     * As with the audio track, only the index is stored; no subtitle is shown, whereas a real
     * player would render that text track.
     */
    public void changeTextTrack(int index) {
        selected[ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT] = index;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnTimedTextListener(OnTimedTextListener l) {
        // no subtitle text is decoded here
    }

    private ITrackInfo[] readTracks(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        List<ITrackInfo> list = new ArrayList<>();
        list.add(new Track(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"));
        Uri uri = Uri.parse(path);
        String length = uri.isHierarchical() ? uri.getQueryParameter("duration") : null;
        duration = TextUtils.isEmpty(length) ? 0 : Long.parseLong(length);
        selected[ITrackInfo.MEDIA_TRACK_TYPE_VIDEO] = 0;
        selected[ITrackInfo.MEDIA_TRACK_TYPE_AUDIO] = -1;
        selected[ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT] = -1;
        addTracks(list, uri, "audio", ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        addTracks(list, uri, "sub", ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        return list.toArray(new ITrackInfo[0]);
    }

    private void addTracks(List<ITrackInfo> list, Uri uri, String key, int type) {
        String languages = uri.isHierarchical() ? uri.getQueryParameter(key) : null;
        if (TextUtils.isEmpty(languages)) {
            return;
        }
        if (type == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            selected[type] = list.size();
        }
        for (String language : languages.split(",")) {
            list.add(new Track(type, language));
        }
    }

    private static class Track implements ITrackInfo {
        private final int type;
        private final String language;

        Track(int type, String language) {
            this.type = type;
            this.language = language;
        }

        @Override
        public int getTrackType() {
            return type;
        }

        @Override
        public String getLanguage() {
            return language;
        }

        @Override
        public String getInfoInline() {
            return type + ", " + language;
        }
    }
}
