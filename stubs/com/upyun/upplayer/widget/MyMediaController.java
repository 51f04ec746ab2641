// Plain stand-in for the upyun player's controller (the player is a renderer, not rebuilt): a bar
// of buttons that post IjkPlayerEvent for the audio track, the subtitle and a problem report.
package com.upyun.upplayer.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.upyun.upplayer.event.IjkPlayerEvent;

import org.greenrobot.eventbus.EventBus;

public class MyMediaController extends LinearLayout {
    final Button trackButton;
    final Button subtitleButton;

    public MyMediaController(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        trackButton = addButton("Audio", "select_audio_track");
        subtitleButton = addButton("Subtitle", "select_subtitle");
        addButton("Report", "report_issue");
    }

    private Button addButton(String text, final String event) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> EventBus.getDefault().post(new IjkPlayerEvent(event)));
        addView(button);
        return button;
    }
}
