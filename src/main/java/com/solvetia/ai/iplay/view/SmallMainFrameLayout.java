/*
 * A FrameLayout card, built like HorMainFrameLayout but from the small layout, that shows one
 * drama's name and image loaded through GlideUtils with a placeholder. The two-argument
 * constructor inflates the children into this card, onFinishInflate looks up the image and title
 * views, and the setters write into those views. The setters therefore depend on that lookup
 * having run first.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.iplay.view.roundimage.EasyRoundImageView;
import com.solvetia.ai.livetv.R;

/**
 * Same card as HorMainFrameLayout with its own layout; both constructors inflate the children.
 */
public class SmallMainFrameLayout extends FrameLayout {
    private View view;
    private EasyRoundImageView big_bg_iv;
    private TextView name_tv;
    private DramaInfo dramaInfo;

    public SmallMainFrameLayout(Context context) {
        this(context, null);
        // Views built in code get no framework onFinishInflate call, so the lookup is forced here
        // before any setter can run.
        onFinishInflate();
    }

    public SmallMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this makes the layout's children part of this card, which is why
        // findViewById on this card finds them.
        view = inflater.inflate(R.layout.view_small_main_framelayout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A missing id yields null without throwing; an exception here, such as a wrong view type
        // at the cast, is printed and leaves the fields unset, so setters later throw
        // NullPointerException.
        try {
            big_bg_iv = findViewById(R.id.big_bg_iv);
            name_tv = findViewById(R.id.name_tv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleText(String text) {
        name_tv.setText(text);
    }

    public void setTitleTextColor(int color) {
        name_tv.setTextColor(color);
    }

    public void setTitleTextSize(float size) {
        name_tv.setTextSize(size);
    }

    public void setImageResource(int resId) {
        big_bg_iv.setImageResource(resId);
    }

    public void setImageUrl(String url) {
        // Uses the small placeholder, while setDramaInfo uses the big one.
        GlideUtils.loadImage(getContext(), big_bg_iv, url, R.drawable.default_main_small_bg);
    }

    public void setDramaInfo(DramaInfo info) {
        // Null is ignored, keeping the earlier title, image and stored dramaInfo.
        if (info != null) {
            dramaInfo = info;
            name_tv.setText(info.getDname());
            GlideUtils.loadImage(getContext(), big_bg_iv, dramaInfo.getImage(), R.drawable.default_main_big_bg);
        }
    }

    public DramaInfo getDramaInfo() {
        return dramaInfo;
    }
}
