// Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry here serves: a picture
// attached to a share, by its address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
