/*
 * Moves a single focus-frame view inside this RelativeLayout over whichever FrameLayout gains
 * focus, enlarged by borderWidth on every side. As a global focus listener, it hides the frame
 * when focus goes to any other view. Otherwise reSetPosition places the frame at once through
 * layout(), or animates its position and size over 150 ms after setUseAnime(true). The listener
 * must be registered on a ViewTreeObserver elsewhere, since this class does not add itself.
 */
package com.solvetia.ai.iplay.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solvetia.ai.livetv.R;

public class FocusLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * The frame view, added once in init; all focus movement changes only this child.
     */
    private View focusView;
    /**
     * The frame's own layout params: init hands them to addView, and the hide path sets its
     * replacement on focusView, so setFocusLocation always edits the params the frame really uses.
     */
    private RelativeLayout.LayoutParams mFocusLayoutParams;
    private View newFocusView;
    /**
     * Pixel size of the _12px_in720p dimension, added on each side so the frame surrounds the
     * focused view.
     */
    private int borderWidth = 0;//焦点在view周围扩张的边框线
    /**
     * Last animated size; each size animator writes both fields into the params, so the width and
     * height animations don't undo each other.
     */
    private int mFocusWidth, mFocusHeight;
    private boolean isUseAnime = false;

    public FocusLayout(Context context) {
        super(context);
        init(context);
    }

    public FocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setUseAnime(boolean useAnime) {
        isUseAnime = useAnime;
    }

    private void init(Context context) {
        borderWidth = getContext().getResources().getDimensionPixelSize(R.dimen._12px_in720p);
        mFocusLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        focusView = new View(context);
        focusView.setBackgroundResource(R.drawable.focus);
        this.addView(focusView, mFocusLayoutParams);

    }

    @Override
    public void onGlobalFocusChanged(View view, View newFocus) {
        // Only FrameLayout targets get a frame; focus moving to another view type, or leaving
        // entirely (null fails instanceof), shrinks the frame to 0x0 and hides it.
        if (newFocus instanceof FrameLayout) {
            focusView.setVisibility(VISIBLE);
            newFocusView = newFocus;
            reSetPosition();
        } else {
            newFocusView = null;
            mFocusLayoutParams = new RelativeLayout.LayoutParams(0, 0);
            focusView.setLayoutParams(mFocusLayoutParams);
            focusView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Re-places the frame over newFocusView in the way isUseAnime picks; both paths do nothing
     * when no FrameLayout holds focus.
     */
    public void reSetPosition() {
        if (isUseAnime)
            focusAnimator();
        else
            onGlobalFocusChanged();
    }

    private void onGlobalFocusChanged() {
        if (newFocusView == null) return;
        try {
            Rect rect = new Rect();
            // The global visible rect covers only the visible part, so a clipped view gets a
            // smaller frame; it is in window coordinates until correctLocation shifts it.
            newFocusView.getGlobalVisibleRect(rect);
            // Subtracts this layout's own origin to get coordinates relative to it: a view at left
            // 300, this layout at left 100 and borderWidth 12 give a frame left of 300 - 100 - 12
            // = 188.
            correctLocation(rect);
            setFocusLocation(rect.left - borderWidth, rect.top - borderWidth, rect.right + borderWidth,
                    rect.bottom + borderWidth);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void correctLocation(Rect rect) {
        Rect frameRect = new Rect();
        this.getGlobalVisibleRect(frameRect);
        rect.left -= frameRect.left;
        rect.right -= frameRect.left;
        rect.top -= frameRect.top;
        rect.bottom -= frameRect.top;
    }

    /**
     * layout() moves the frame at once, and the params are updated too, so a later layout pass
     * keeps the frame in the same place.
     */
    protected void setFocusLocation(int left, int top, int right, int bottom) {
        mFocusLayoutParams.width = right - left;
        mFocusLayoutParams.height = bottom - top;
        mFocusLayoutParams.leftMargin = left;
        mFocusLayoutParams.topMargin = top;
        focusView.layout(left, top, right, bottom);
    }

    public void focusAnimator() {
        // Flag -1 with zero offsets: the frame matches the view plus borderWidth on each side, and
        // a GONE frame is shown first.
        focusAnimator(newFocusView, -1, 0, 0);
    }

    /**
     * Offsets enlarge the target and are split evenly to both sides: a view 200 wide at screen x
     * 400, with widthOffSet 20 and borderWidth 12, gives width 200 + 20 + 24 = 244 and start x 400
     * - 10 - 12 = 378.
     */
    private void focusAnimator(View newFocusView, int flag, int widthOffSet, int heightOffSet) {
        if (newFocusView == null) return;
        int[] location = new int[2];
        focusView.getLocationOnScreen(location);
        int toolWidth = focusView.getWidth();
        int toolHeight = focusView.getHeight();
        float fromLeftX = (float) location[0];
        float fromTopY = (float) location[1];
        int[] newFocusViewLocation = new int[2];
        newFocusView.getLocationOnScreen(newFocusViewLocation);
        int newViewWidth = newFocusView.getWidth() + widthOffSet + 2 * borderWidth;
        int newViewHeight = newFocusView.getHeight() + heightOffSet + 2 * borderWidth;
        float toLeftX = (float) newFocusViewLocation[0] - widthOffSet / 2 - borderWidth;
        float toTopY = (float) newFocusViewLocation[1] - heightOffSet / 2 - borderWidth;
        if (flag == -1 && focusView.getVisibility() == View.GONE) {
            focusView.setVisibility(View.VISIBLE);
        }
        AnimatorSet mAnimatorSet = new AnimatorSet();
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(focusView, "x", fromLeftX, toLeftX);
        // Only the x animator carries this listener, since all four animations share one duration;
        // a GONE frame is shown again when it ends or is cancelled.
        xAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (focusView.getVisibility() == View.GONE){
                    focusView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (focusView.getVisibility() == View.GONE){
                    focusView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(focusView, "y", fromTopY, toTopY);
        // The resize is applied by the update listeners, which write the animated value into the
        // frame's layout params together with the other dimension's last value.
        ValueAnimator xWidthAnim = ObjectAnimator.ofFloat(focusView, "width", toolWidth, newViewWidth);
        xWidthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                mFocusWidth = (int) cVal;
                ViewGroup.LayoutParams params = focusView.getLayoutParams();
                params.width = mFocusWidth;
                params.height = mFocusHeight;
                focusView.setLayoutParams(params);
            }
        });
        ValueAnimator yHeightAnim = ObjectAnimator.ofFloat(focusView, "height", toolHeight, newViewHeight);
        yHeightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                mFocusHeight = (int) cVal;
                ViewGroup.LayoutParams params = focusView.getLayoutParams();
                params.width = mFocusWidth;
                params.height = mFocusHeight;
                focusView.setLayoutParams(params);
            }
        });
        mAnimatorSet.playTogether(xAnim, yAnim, xWidthAnim, yHeightAnim);
        // All four animations run together for 150 ms, starting from the frame's current on-screen
        // position and size, so a new focus change continues from wherever the frame is.
        mAnimatorSet.setDuration(150);
        mAnimatorSet.start();
    }

}
