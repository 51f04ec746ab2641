/*
 * A TextView that reports itself focused at all times, so a marquee set on it keeps running.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NewMarqueeTextView extends TextView {
    public NewMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewMarqueeTextView(Context context) {
        super(context);
    }

    public NewMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        //强制获取焦点，让该textview运行跑马灯效果
        return true;
    }
}
