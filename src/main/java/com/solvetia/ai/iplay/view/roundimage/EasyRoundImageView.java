/*
 * Clips the view to a rounded rectangle through its outline, so the image and background are cut
 * at the corners without changing the bitmap.
 */
package com.solvetia.ai.iplay.view.roundimage;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An image with rounded corners (posters and tiles).
 */
public class EasyRoundImageView extends ImageView {

    public EasyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 6 dp in pixels: at density 2.0 the radius is 12 px.
        final float radius = 6 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The size is read from the view at each outline request, so the rectangle follows
                // any resize.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
