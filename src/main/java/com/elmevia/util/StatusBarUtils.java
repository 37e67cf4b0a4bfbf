/*
 * Sets the status bar's transparency and icon colour, taking a different path depending on the API
 * level.
 */
package com.elmevia.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * translucent lays the page under a transparent status bar; darkIcons draws the bar's icons
     * dark, for light pages (API 23 and up). Works before setContentView.
     */
    public static void setStatusBarStyle(Activity activity, boolean translucent, boolean darkIcons) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The current flags are read and ORed into, so visibility flags that are already set
            // survive.
            int flags = window.getDecorView().getSystemUiVisibility();
            if (translucent) {
                // LAYOUT_STABLE plus LAYOUT_FULLSCREEN lays the page's content out beneath the
                // status bar.
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                // Clearing the translucent flag and asking to draw the bar backgrounds lets
                // setStatusBarColor take effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            // The light-status-bar flag only exists from API 23, so below that darkIcons is
            // ignored.
            if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        } else if (translucent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 the only option is the translucent flag, which lays the page under a
            // system scrim rather than a fully clear bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
