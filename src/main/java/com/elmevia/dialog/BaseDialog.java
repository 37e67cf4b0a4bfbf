/*
 * Common base for the app's dialogs: on creation it inflates the subclass layout, sizes and
 * centres the window, then lets the subclass find and wire its views. Subclasses supply
 * getLayoutId and initViews and may override applyWindowParams, relying on window and layoutParams
 * already being set when it runs.
 */
package com.elmevia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elmevia.util.ActivityStack;
import com.elmevia.util.ToastUtil;

/**
 * 定义一个对话框基类
 */
public abstract class BaseDialog extends AppCompatDialog {

    protected Window window;
    protected WindowManager.LayoutParams layoutParams;

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable,
                         @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    protected void setup() {
        // The layout must be inflated before initViews, since findView only finds views after
        // setContentView, and the window fields must be read before applyWindowParams uses them.
        setContentView(getLayoutId());
        window = getWindow();
        layoutParams = window.getAttributes();
        applyWindowParams();
        initViews();
    }

    protected void applyWindowParams() {
        //设置dialog显示在中央
        window.setGravity(Gravity.CENTER);
        //设置窗口的宽度
        DisplayMetrics metrics = ToastUtil.getDisplayMetrics(ActivityStack.getInstance().getTopActivity());
        // Width is 85% of the top activity's screen width, truncated to int: 1080 px gives 918.
        layoutParams.width = (int) (0.85 * metrics.widthPixels);
        window.setAttributes(layoutParams);
    }

    /**
     * The cast is unchecked; asking for the wrong view type surfaces as a ClassCastException where
     * the result is assigned.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
