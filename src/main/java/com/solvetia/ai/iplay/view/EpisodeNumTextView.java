package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "season - episode" label over the VOD players.
 */
public class EpisodeNumTextView extends TextView {

    public EpisodeNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
