package com.elmevia.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture tied to the activity's life, so a load still running when it finishes is
 * dropped.
 */
public class ImageLoader {

    public static void load(Activity activity, String url, ImageView target) {
        Glide.with(activity).load(url).into(target);
    }
}
