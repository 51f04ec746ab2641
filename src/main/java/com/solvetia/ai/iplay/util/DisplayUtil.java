/*
 * Runs short scale and fade animations on a View. Each scale entry point funnels into the varargs
 * setViewAnimator, which animates scaleX and scaleY together between 1.0 and a target scale over
 * 400 ms on a decelerating curve: zooming in goes from 1.0 to the target, and zooming out goes
 * back to 1.0. Fades run on their own through setViewAlphaAnimator.
 */
package com.solvetia.ai.iplay.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class DisplayUtil {

    public static final float ZOOM_SCALE = 1.1f;
    private static final float ORIGIN_SCALE = 1.0f;

    // scale: zoom in or out
    public static void setViewAnimator(View targetView, boolean zoomIn) {
        setViewAnimator(targetView, zoomIn, ZOOM_SCALE);
    }

    // scale: zoom in or out
    public static void setViewAnimator2(View targetView, boolean zoomIn) {
        // Gentler variant: setViewAnimator2(v, true) scales from 1.0 to 1.05 rather than to
        // ZOOM_SCALE's 1.1.
        setViewAnimator(targetView, zoomIn, 1.05f);
    }

    // scale: customize
    public static void setViewAnimator2(View targetView, boolean zoomIn, float scale) {
        setViewAnimator(targetView, zoomIn, scale);
    }

    /**
     * 设置View动画
     *
     * @param mView   操作的View
     * @param zoomIn  是否放大（等比例）
     * @param params 动画方法参数列表
     */
    public static void setViewAnimator(View mView, boolean zoomIn, float... params) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator, scaleYAnimator;

        if (zoomIn) {
            scaleXAnimator = ObjectAnimator.ofFloat(mView, "scaleX", ORIGIN_SCALE, params[0]);
            scaleYAnimator = ObjectAnimator.ofFloat(mView, "scaleY", ORIGIN_SCALE, params[0]);
        } else {
            scaleXAnimator = ObjectAnimator.ofFloat(mView, "scaleX", params[0], ORIGIN_SCALE);
            scaleYAnimator = ObjectAnimator.ofFloat(mView, "scaleY", params[0], ORIGIN_SCALE);
        }

        // 设置缩放中心（view原点为0,0）
        if (params.length > 1) {
            mView.setPivotX(params[1]);
            mView.setPivotY(params[2]);
        }

        animatorSet.setDuration(400L);
        animatorSet.setInterpolator(new DecelerateInterpolator());

        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }

    // alpha: fade out when hide is true, otherwise fade in
    public static void setViewAlphaAnimator(View mView, boolean hide) {
        if (hide) {
            ObjectAnimator.ofFloat(mView, "alpha", 1.0f, 0.0f).start();
        } else {
            ObjectAnimator.ofFloat(mView, "alpha", 0.0f, 1.0f).start();
        }
    }
}
