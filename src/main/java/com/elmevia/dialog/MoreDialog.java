/*
 * Shows a bottom sheet of actions for one ring and reports that it was opened. Tapping set-ring
 * opens a SetRingDialog, cut reports a download event and hands the ring to RingtoneSetter, and
 * share opens a ShareDialog carrying the share URL, picture and singer. Any tap on a listened
 * view, including cancel, ends by dismissing the sheet.
 */
package com.elmevia.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.elmevia.R;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.RingtoneSetter;
import com.elmevia.util.ActivityStack;
import com.elmevia.util.ToastUtil;

/**
 * Bottom sheet of what else can be done with one ring: set it as phone ring, cut it (downloaded
 * first, then opened in the editor) or share it.
 */
public class MoreDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Copied from the constructor and passed unchanged to the follow-up dialogs, the setter and
     * the event reports.
     */
    private String ringId, ringName, pageName, shareUrl, singer, sharePic;

    /**
     * kind 0 is an online ring, the only kind the app passes; sharePic may be empty.
     */
    public MoreDialog(@NonNull Context context, String ringId, String ringName, String pageName, int kind, String shareUrl, String singer, String sharePic) {
        super(context, R.style.open_dialog);
        this.ringId = ringId;
        this.ringName = ringName;
        this.pageName = pageName;
        this.shareUrl = shareUrl;
        this.singer = singer;
        this.sharePic = sharePic;
    }

    @Override
    protected void applyWindowParams() {
        // The base parameters are applied first; gravity and width are then overridden and written
        // back with setAttributes.
        super.applyWindowParams();
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics dm = ToastUtil.getDisplayMetrics(ActivityStack.getInstance().getTopActivity());
        // The width is 95% of the top activity's screen width, so a 1080 px wide screen gives 1026
        // px.
        layoutParams.width = (int) (dm.widthPixels * 0.95);
        window.setAttributes(layoutParams);
    }

    @Override
    protected void initViews() {
        findView(R.id.tv_more_set_ring).setOnClickListener(this);
        findView(R.id.tv_more_cut).setOnClickListener(this);
        findView(R.id.tv_more_share).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
        // Reported once each time the views are set up, with ring id, name and singer joined by
        // "|".
        EventReporter.getInstance().reportEventWithDetails("click_more_button", pageName, ringId + "|" + ringName + "|" + singer);
    }

    @Override
    public void onClick(View v) {
        // Cancel has no case of its own, so it falls straight through to the dismiss below.
        switch (v.getId()) {
            case R.id.tv_more_set_ring:
                new SetRingDialog(getContext(), ringId, ringName, pageName).show();
                break;
            case R.id.tv_more_cut:
                EventReporter.getInstance().reportEventWithDetails("doDown", pageName, ringId + "|" + ringName + "|" + singer);
                RingtoneSetter.getInstance().downloadAndSetRing(getContext(), ringId, ringName, pageName, 4, true);
                break;
            case R.id.tv_more_share:
                new ShareDialog(getContext(), shareUrl, ringName, singer, sharePic, pageName, ringId, "click_single_share",
                        EventReporter.joinFields("", ringId, ringName, singer, "", "")).show();
                break;
        }
        // Runs after every branch, so each action replaces this sheet rather than stacking on it.
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_more;
    }
}
