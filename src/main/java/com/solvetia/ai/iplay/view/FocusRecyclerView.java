/*
 * A leanback vertical grid that lets an optional listener swallow key events first, then, after
 * the normal dispatch, moves focus itself on key-down D-pad up, left and right. When FocusFinder
 * finds no next view in that direction, it scrolls instead: up by one child's height, or sideways
 * by one child's width plus a divider dimension. Both constructors add a scroll listener that
 * records the latest scroll state for getScrollState.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.solvetia.ai.livetv.R;

public class FocusRecyclerView extends VerticalGridView {

    private OnInterceptListener mInterceptLister;
    private int                 scrollState;

    public FocusRecyclerView(Context context) {
        super(context);
        addScrollStateListener();
    }

    public FocusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addScrollStateListener();
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        mInterceptLister = listener;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // A listener that returns true consumes the event entirely, so super never sees it and
        // none of the focus moves below run.
        if (mInterceptLister != null && mInterceptLister.onIntercept(event))
            return true;
        boolean res = super.dispatchKeyEvent(event);
        View current = findFocus();
        if (current == null) {
            return res;
        }
        // The first attached child sets the scroll step for every cell; with no children both stay
        // 0, so the up scroll moves nothing and sideways scrolls move by the divider width alone.
        int currentHeight = 0;
        int currentWidth = 0;
        if (getChildCount() > 0) {
            View firstView = getChildAt(0);
            currentHeight = firstView.getHeight();
            currentWidth = firstView.getWidth();
        }
        // Key-up gives super's result (Back acts on key-up); only key-down moves focus below.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return res;
        }
        // Super has already handled the key, and these three cases replace its result with true;
        // DOWN and all other keys fall through to return res.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                View nextFocus = FocusFinder.getInstance().findNextFocus(this, current, View.FOCUS_UP);
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                if (nextFocus != null) {
                    nextFocus.requestFocus();
                } else {
                    // Scrolls up one row, e.g. children 200px tall give smoothScrollBy(0, -200).
                    smoothScrollBy(0, -currentHeight);
                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                View nextFocus = FocusFinder.getInstance().findNextFocus(this, current, View.FOCUS_LEFT);
                if (nextFocus != null) {
                    nextFocus.requestFocus();
                } else {
                    // Step is one cell plus its divider, e.g. width 300 and divider 20 give
                    // smoothScrollBy(-320, 0); the right case mirrors this with +320.
                    smoothScrollBy((int) (-currentWidth - getResources().getDimension(R.dimen.home_app_list_divider_width)), 0);
                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                View nextFocus = FocusFinder.getInstance().findNextFocus(this, current, View.FOCUS_RIGHT);
                if (nextFocus != null) {
                    nextFocus.requestFocus();
                } else {
                    smoothScrollBy(
                            (int) (currentWidth + getResources().getDimension(R.dimen.home_app_list_divider_width)),
                            0);
                }
                return true;
            }
        }

        return res;
    }

    private void addScrollStateListener() {
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starts at 0, RecyclerView's idle value, until the first state change arrives.
                scrollState = newState;
            }
        });
    }

    public int getScrollState() {
        return scrollState;
    }

    public interface OnInterceptListener {
        boolean onIntercept(KeyEvent event);
    }
}
