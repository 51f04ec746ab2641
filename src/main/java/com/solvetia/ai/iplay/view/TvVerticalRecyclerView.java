/*
 * A vertical list for D-pad use that moves focus itself on up and down key presses, and scrolls by
 * one row when no focusable view lies in that direction, retrying the focus search shortly after
 * the scroll. The focused child is drawn last so it can overlap its neighbours. The scroll state
 * is tracked by a listener and returned by the getScrollState override.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvetia.ai.iplay.view.FocusRecyclerView.OnInterceptListener;
import com.solvetia.ai.livetv.R;

public class TvVerticalRecyclerView extends RecyclerView {
    private String TAG = "FocusRecyclerView";

    private int scrollState;

    private int mPosition;

    public TvVerticalRecyclerView(Context context) {
        super(context);
        addScrollStateListener();
    }

    public TvVerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addScrollStateListener();
    }

    private OnInterceptListener mInterceptLister;


    public void setOnInterceptListener(OnInterceptListener mInterceptLister) {
        this.mInterceptLister = mInterceptLister;
    }

    /**
     * Layout position of the focused view, or 0 when nothing inside has focus.
     */
    public int getCurFocusViewIndex() {
        View focusView = findFocus();
        if (focusView == null) return 0;
        return this.getChildLayoutPosition(focusView);
    }

    /**
     * True for positions divisible by 5, such as 0, 5 and 10, while 7 gives false; with no focus
     * the index is 0, so this returns true, and any exception from the lookup gives false.
     */
    public boolean isInLeft() {
        try {
            if (getCurFocusViewIndex() % 5 == 0)
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Swaps the focused child with the last drawing slot so it is drawn on top; the framework
     * calls this only when custom child drawing order is enabled. With 5 children and focus at
     * index 2, slot 4 maps to 2 and slot 2 to 4, and the others are unchanged; a focus index past
     * the last slot is clamped to it.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        View focusView = getFocusedChild();
        if (focusView == null) return drawingPosition;

        mPosition = getChildAdapterPosition(focusView) - getFirstVisiblePosition();
        if (mPosition < 0) return drawingPosition;

        int lastPosition = childCount - 1;
        if (drawingPosition == lastPosition) {
            if (mPosition > drawingPosition) {
                mPosition = drawingPosition;
            }
            drawingPosition = mPosition;
        } else if (drawingPosition == mPosition) {
            drawingPosition = lastPosition;
        }

        return drawingPosition;
    }

    /**
     * Adapter position of child 0, or 0 when there are no children.
     */
    public int getFirstVisiblePosition() {
        if (getChildCount() == 0) return 0;

        View firstView = getChildAt(0);
        return getChildAdapterPosition(firstView);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The default dispatch runs first; its result is returned for key-up, for keys other than
        // up and down, and when up finds nothing above and cannot scroll.
        boolean consum = super.dispatchKeyEvent(event);

        final View focusView = findFocus();

        if (focusView == null)
            return consum;

        int scrollY = 0;
        int pixel = 0;
        if (getChildCount() > 0) {
            View item = getChildAt(0);
            pixel = (int) getResources().getDimension(R.dimen._15px_in720p);
            // One row step is the first child's height plus the gap dimension, e.g. 120 + 15 = 135
            // px; it stays 0 with no children.
            scrollY = item.getHeight() + pixel;

        }

        // A key-up goes on with the default dispatch's result (Back acts on key-up), so the switch
        // below only handles key-down.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return consum;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                View upView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_UP);
                Log.i(TAG, "upView is null:" + (upView == null));
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                Log.e(TAG, "tvrecyclerview KEYCODE_DPAD_UP: " + upView);

                if (upView != null) {
                    upView.requestFocus();
                    return true;
                } else {
                    // -1 asks whether the list can still scroll toward its top.
                    if (canScrollVertically(-1)) {
                        smoothScrollBy(0, -scrollY);
                        // The delayed search runs 20 ms later from the old focused view, giving
                        // the scroll time to bring new rows in; if nothing is found then, focus
                        // stays where it was.
                        postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        View upView = FocusFinder.getInstance()
                                                .findNextFocus(
                                                        TvVerticalRecyclerView.this,
                                                        focusView,
                                                        FOCUS_UP);
                                        if (upView != null) {
                                            upView.requestFocus();
                                        }
                                    }
                                },
                                20);
                        return true;
                    }

                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                View downView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_DOWN);
                Log.i(TAG, " downView is null:" + (downView == null));

                if (downView != null) {
                    downView.requestFocus();
                } else {

                    smoothScrollBy(0, scrollY);
                    postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    View downView = FocusFinder.getInstance()
                                            .findNextFocus(
                                                    TvVerticalRecyclerView.this,
                                                    focusView,
                                                    FOCUS_DOWN);
                                    if (downView != null) {
                                        downView.requestFocus();
                                    }
                                }
                            },
                            20);
                }
                // Down is consumed in every case, so focus never leaves the list downward through
                // default navigation.
                return true;
            default:
                break;
        }
        return consum;
    }

    private void addScrollStateListener() {
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Keeps its own copy of the state, which is 0 (SCROLL_STATE_IDLE) until the first
                // change arrives.
                scrollState = newState;
            }
        });
    }

    @Override
    public int getScrollState() {
        return scrollState;
    }

}
