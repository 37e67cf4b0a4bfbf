package com.elmevia.util;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * Loads pictures with Glide: load ties one to the activity's life, so a load still running when it
 * finishes is dropped; the instance's methods load with the application context.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public static void load(Activity activity, String url, ImageView target) {
        Glide.with(activity).load(url).into(target);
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
