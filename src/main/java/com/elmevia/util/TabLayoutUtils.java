/*
 * Sets left and right margins, given in dp and turned into pixels by ToastUtil.dp2px, on every tab
 * view of a TabLayout, which narrows each tab and the indicator drawn under it.
 */
package com.elmevia.util;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Narrows the tabs, and with them the indicator, by margins on each tab view.
 */
public class TabLayoutUtils {

    public static void setTabMargins(final TabLayout tabLayout, final int leftDp, final int rightDp) {
        // Posted, so the change runs on the view's thread after work already queued; only tabs
        // present when it runs get the margins.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Child 0 is taken as the strip holding the tab views, and each tab's params must
                // be LinearLayout.LayoutParams or the cast throws.
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    params.leftMargin = ToastUtil.dp2px(leftDp);
                    params.rightMargin = ToastUtil.dp2px(rightDp);
                    tab.setLayoutParams(params);
                }
                tabLayout.invalidate();
            }
        });
    }
}
