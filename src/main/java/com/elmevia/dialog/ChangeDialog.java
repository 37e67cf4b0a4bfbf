/*
 * Dialog with three text actions on the open_dialog style; it reuses the base window setup and
 * then moves the window to the bottom edge and widens it.
 */
package com.elmevia.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.util.ActivityStack;
import com.elmevia.util.ToastUtil;

public class ChangeDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private TextView photoText, takeText, cancelText;
    /**
     * Static, so one value is shared by all instances and outlives any single dialog.
     */
    public static String defaultText = "";

    public ChangeDialog(@NonNull Context context, Activity activity) {
        super(context, R.style.open_dialog);
        this.activity = activity;
    }

    @Override
    protected void applyWindowParams() {
        // The base call first centres the window at 85% width; the lines after it replace both, so
        // the final result is bottom gravity at 95% width, e.g. 1080 px gives 1026.
        super.applyWindowParams();
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics metrics = ToastUtil.getDisplayMetrics(ActivityStack.getInstance().getTopActivity());
        layoutParams.width = (int) (metrics.widthPixels * 0.95);
        window.setAttributes(layoutParams);
    }

    @Override
    protected void initViews() {
        photoText = findView(R.id.tv_photo);
        takeText = findView(R.id.tv_take);
        cancelText = findView(R.id.tv_cancel);
        cancelText.setOnClickListener(this);
        photoText.setOnClickListener(this);
        takeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_cancel) {
            cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_change;
    }
}
