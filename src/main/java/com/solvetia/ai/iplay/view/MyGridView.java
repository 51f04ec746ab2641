/*
 * A GridView whose measured height covers all of its rows, so it never has anything to scroll.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置不滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, whose top two bits
        // hold the mode; with AT_MOST, GridView grows to the height its rows need.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
