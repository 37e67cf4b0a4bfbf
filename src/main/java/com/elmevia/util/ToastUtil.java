/*
 * Wraps the application context from ApplicationContext for strings, colours, dp conversion,
 * inflation and the keyboard, and routes toasts through ToastHelper on the main thread. showToast
 * goes through runOnUiThread, which runs inline on the main looper and otherwise hands off to
 * post; post always queues on ApplicationContext's main handler, and postDelayed queues on the
 * same handler.
 */
package com.elmevia.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elmevia.ApplicationContext;
import com.elmevia.manager.ToastHelper;

/**
 * Toasts, resources and main-thread work, all on the application context and its main handler.
 */
public class ToastUtil {

    public static Context getContext() {
        return ApplicationContext.getContext();
    }

    /**
     * Shown on the main thread whichever thread calls.
     */
    public static void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showToast(msg);
            }
        });
    }

    public static void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showToastRes(resId);
            }
        });
    }

    public static void cancelToast(Context context) {
        ToastHelper.getInstance().cancel();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel for positive dp by adding 0.5 before truncation: at density
        // 1.5, 3dp gives 4.5 + 0.5 = 5 and 1dp gives 1.5 + 0.5 = 2.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Falls back to the application's metrics when no activity is given.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return (context != null ? context : getContext()).getResources().getDisplayMetrics();
    }

    public static View inflate(int layoutRes) {
        return View.inflate(getContext(), layoutRes, null);
    }

    public static void hideKeyboard(Context context) {
        // The manager comes from the application context, but the window token must come from an
        // activity's focused view; any other context, or an activity with nothing focused, leaves
        // the keyboard as it is.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread; there the runnable
        // finishes before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * Always deferred to the main handler, even on the main thread.
     */
    public static void post(Runnable runnable) {
        ApplicationContext.getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        ApplicationContext.getMainHandler().postDelayed(runnable, delayMillis);
    }
}
