/*
 * Text view that always reports itself as focused. Focus-dependent TextView behaviour, such as a
 * marquee set in the layout, therefore acts as if the view held focus.
 */
package com.elmevia.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 跑马灯文本
 */

public class MarqueenTextView extends AppCompatTextView {
    public MarqueenTextView(Context context) {
        super(context);
    }

    public MarqueenTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueenTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true no matter where real focus is.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
