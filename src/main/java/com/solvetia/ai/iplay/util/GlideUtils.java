/*
 * Thin wrappers over Glide's with, load and into chain; loadUrlImage behaves the same as the plain
 * loadImage.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images into views with Glide.
 */
public class GlideUtils {

    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int placeholderRes) {
        // The same drawable shows while the image loads and stays in place if the load fails.
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    public static void loadUrlImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url);
    }
}
