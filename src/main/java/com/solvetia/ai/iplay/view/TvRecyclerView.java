/*
 * Sends each key event first to an optional listener; if the listener returns true, the event
 * stops there and the list neither moves focus nor scrolls for it.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView for the remote control: a listener may take key events before the list does.
 */
public class TvRecyclerView extends RecyclerView {
    private OnInterceptListener onInterceptListener;

    public interface OnInterceptListener {
        boolean onIntercept(KeyEvent keyEvent);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptListener(OnInterceptListener onInterceptListener) {
        this.onInterceptListener = onInterceptListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener gets both key-down and key-up events, so a listener that consumes only the
        // down lets the matching up reach the list.
        if (onInterceptListener != null && onInterceptListener.onIntercept(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
