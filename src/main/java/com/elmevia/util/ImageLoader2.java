package com.elmevia.util;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * Loads pictures with the application context.
 */
public class ImageLoader2 {
    private static final ImageLoader2 instance = new ImageLoader2();

    public static ImageLoader2 getInstance() {
        return instance;
    }

    public void displayImage(String url, ImageView imageView) {
        Glide.with(ToastUtil.getContext()).load(url).into(imageView);
    }

    /**
     * The rank card's picture; the layout of ring names over it is laid out by its holder.
     */
    public void loadImageWithLayout(String url, ImageView imageView, LinearLayout layout) {
        displayImage(url, imageView);
    }
}
