/*
 * Keeps one reusable Toast so repeated messages replace the visible one instead of queueing.
 * showToast and showToastRes create it on first use from ToastUtil's context and afterwards only
 * swap its text and duration. cancel hides that shared toast, while the Now variants bypass it and
 * build a fresh toast on every call.
 */
package com.elmevia.manager;

import android.widget.Toast;

import com.elmevia.util.ToastUtil;

public class ToastHelper {
    /**
     * Shared by showToast, showToastRes and cancel; null until the first show.
     */
    private Toast toast;
    /**
     * 单例
     */
    private static ToastHelper instance;

    /**
     * Double-checked lazy creation, so later calls skip the lock entirely.
     */
    public static ToastHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (ShareHelper.class)
            {
                if (instance == null)
                {
                    instance = new ToastHelper();
                }
            }
        }
        return instance;
    }

    private ToastHelper() {
    }

    public void showToast(String str) {
        // Reusing the toast replaces the text of one already on screen rather than stacking a
        // second toast.
        if (toast != null) {
            toast.setText(str);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(ToastUtil.getContext(), str, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void showToastRes(int resId) {
        if (toast != null) {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(ToastUtil.getContext(), resId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Not tied to the shared toast, so cancel does not hide it and rapid calls queue up.
     */
    public void showToastNow(String str) {
        Toast.makeText(ToastUtil.getContext(), str, Toast.LENGTH_SHORT).show();
    }

    public void showToastResNow(int resId) {
        Toast.makeText(ToastUtil.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
