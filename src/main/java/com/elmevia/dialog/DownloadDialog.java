/*
 * Progress dialog on the open_dialog style with a title, a bar and one bottom button that cancels
 * it; callers drive it through setTitle, updateProgress and setButtonText.
 */
package com.elmevia.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmevia.R;

public class DownloadDialog extends BaseDialog {

    private TextView titleText, bottomButton;
    private ProgressBar progressBar;

    public DownloadDialog(@NonNull Context context) {
        super(context, R.style.open_dialog);
    }

    @Override
    protected void initViews() {
        titleText = findView(R.id.tv_prompt_dialog_title);
        progressBar = findView(R.id.pb_loading);
        bottomButton = findView(R.id.btn_bottom);

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    /**
     * titleText is found in initViews, so this method, updateProgress and setButtonText work only
     * after the dialog has been created; before that their view fields are null.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    /**
     * Values under 100 update the bar. Values of 100 or more keep the bar visible and fill it.
     */
    public void updateProgress(int progress) {
        if (progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            // Input at or above 100 is drawn as full, e.g. 130 shows the same as 100.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
        }
    }

    public void setButtonText(CharSequence text) {
        bottomButton.setText(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_download;
    }
}
