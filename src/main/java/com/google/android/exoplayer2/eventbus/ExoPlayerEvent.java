package com.google.android.exoplayer2.eventbus;

/**
 * What the user picked on the ExoPlayer controller: "select_audio_track", "select_subtitle" or
 * "report_issue".
 */
public class ExoPlayerEvent {
    public String event;

    public ExoPlayerEvent(String event) {
        this.event = event;
    }
}
