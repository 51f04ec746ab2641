/*
 * A FrameLayout card that inflates its own layout into itself and shows one drama's name and
 * image, loading images through GlideUtils with a placeholder drawable. The two-argument
 * constructor inflates, onFinishInflate looks up the image and title views, and every setter
 * writes into those views, so setters work only after that lookup has run.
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
 * Card showing a DramaInfo title and image; both constructors inflate the children.
 */
public class HorMainFrameLayout extends FrameLayout {
    private View view;
    private EasyRoundImageView big_bg_iv;
    private TextView name_tv;
    private DramaInfo dramaInfo;

    public HorMainFrameLayout(Context context) {
        this(context, null);
        // A view built in code gets no framework onFinishInflate call, so it is made here;
        // otherwise big_bg_iv and name_tv stay null and every setter throws.
        onFinishInflate();
    }

    public HorMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's root becomes a child of this card and inflate
        // returns this card itself, which is what view holds.
        view = inflater.inflate(R.layout.view_hor_main_framelayout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        big_bg_iv = findViewById(R.id.big_bg_iv);
        name_tv = findViewById(R.id.name_tv);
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
        // A null info is ignored, keeping the previous title, image and stored dramaInfo.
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
