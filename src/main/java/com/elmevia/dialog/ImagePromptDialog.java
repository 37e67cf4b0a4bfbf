/*
 * Prompt dialog with an image, title, content and left and right buttons, configured through its
 * Builder and shown on the prompt_dialog style. The constructor only stores the settings; they
 * reach the views in initViews, which BaseDialog calls after inflating the layout, so changing a
 * field after creation has no visible effect. Empty title or button texts fall back to string
 * resources, and hideButtons removes the left button and spacer while the right button stays. Each
 * button click optionally cancels the dialog and then calls its listener if one was set.
 */
package com.elmevia.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.util.ToastUtil;

public class ImagePromptDialog extends BaseDialog implements View.OnClickListener {
    private ImageView imageView;
    private TextView titleView, contentView, leftButton, rightButton;
    private View emptyView;
    private CharSequence title;
    private CharSequence content;
    private CharSequence leftText;
    private CharSequence rightText;
    private LeftClickListener leftListener;
    private RightClickListener rightListener;
    /**
     * When true, the matching button cancels the dialog before its listener runs.
     */
    private boolean cancelOnLeft;
    private boolean cancelOnRight;
    /**
     * When true, only the left button and empty_view are hidden; the right button always stays
     * visible.
     */
    private boolean hideButtons;
    /**
     * Applied through Dialog.setCancelable in initViews, not in the constructor.
     */
    private boolean cancelable;
    /**
     * Defaults to 0 when Builder.setImageRes is never called.
     */
    private int imageRes;

    @Override
    protected void initViews() {

        imageView = findView(R.id.iv_prompt_dialog_image);
        titleView = findView(R.id.tv_prompt_dialog_title);
        contentView = findView(R.id.tv_prompt_dialog_content);
        leftButton = findView(R.id.btn_left);
        rightButton = findView(R.id.btn_right);
        emptyView = findView(R.id.empty_view);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // TextUtils.isEmpty treats null and zero-length text alike, so a title that was never set
        // and a zero-length one both show dialog_title; the two button labels below follow the
        // same rule.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.dialog_title);
        } else {
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(leftText)) {
            leftButton.setText(R.string.dialog_btn_left);
        } else {
            leftButton.setText(leftText);
        }
        if (TextUtils.isEmpty(rightText)) {
            rightButton.setText(R.string.dialog_btn_right);
        } else {
            rightButton.setText(rightText);
        }
        imageView.setImageResource(imageRes);
        // Content gets no default text, unlike the title and button labels.
        contentView.setText(content);
        leftButton.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
        // The builder default is true, so unless setCancelable(false) was chosen, back and outside
        // touches can cancel the dialog.
        setCancelable(cancelable);
    }

    /**
     * Stores the builder's settings without touching views, which do not exist until onCreate
     * inflates the layout.
     */
    public ImagePromptDialog(@NonNull Context context, CharSequence title, CharSequence content,
                              CharSequence leftText, CharSequence rightText, int imageRes, LeftClickListener leftListener,
                              RightClickListener rightListener, boolean cancelOnLeft, boolean cancelOnRight, boolean cancelable, boolean hideButtons) {
        super(context, R.style.prompt_dialog);
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.imageRes = imageRes;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        this.cancelOnLeft = cancelOnLeft;
        this.cancelOnRight = cancelOnRight;
        this.cancelable = cancelable;
        this.hideButtons = hideButtons;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // cancel() runs before the listener, so a listener may open another dialog after
                // this one has already been asked to close.
                if (cancelOnLeft) {
                    ImagePromptDialog.this.cancel();
                }
                if (leftListener != null) {
                    leftListener.onLeftClick(v);
                }
                break;
            case R.id.btn_right:
                if (cancelOnRight) {
                    ImagePromptDialog.this.cancel();
                }
                if (rightListener != null) {
                    rightListener.onRightClick(v);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_prompt_dialog_view;
    }

    /**
     * Collects settings with cancel-on-left, cancel-on-right and cancelable all true and buttons
     * shown by default; each setter returns this for chaining, and build() passes every field to a
     * new dialog without showing it.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence leftText;
        private CharSequence rightText;
        private LeftClickListener leftListener;
        private RightClickListener rightListener;
        private boolean cancelOnLeft = true;
        private boolean cancelOnRight = true;
        private boolean cancelable = true;
        private boolean hideButtons = false;
        private int imageRes;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * This private constructor copies every field. Nothing calls it.
         */
        private Builder(CharSequence title, CharSequence content, CharSequence leftText,
                        CharSequence rightText, int imageRes, LeftClickListener leftListener, RightClickListener rightListener,
                        boolean cancelOnLeft, boolean cancelOnRight, boolean cancelable, boolean hideButtons) {
            this.title = title;
            this.content = content;
            this.leftText = leftText;
            this.rightText = rightText;
            this.imageRes = imageRes;
            this.leftListener = leftListener;
            this.rightListener = rightListener;
            this.cancelOnLeft = cancelOnLeft;
            this.cancelOnRight = cancelOnRight;
            this.cancelable = cancelable;
            this.hideButtons = hideButtons;
        }

        /**
         * The title and button-text setters take String while setContent takes any CharSequence;
         * the *Res variants resolve the text at once through ToastUtil.getString, and a later
         * setter for the same field replaces it.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleRes(int resId) {
            this.title = ToastUtil.getString(resId);
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setContentRes(int resId) {
            this.content = ToastUtil.getString(resId);
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setLeftTextRes(int resId) {
            this.leftText = ToastUtil.getString(resId);
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setRightTextRes(int resId) {
            this.rightText = ToastUtil.getString(resId);
            return this;
        }

        public Builder setImageRes(int resId) {
            this.imageRes = resId;
            return this;
        }

        public Builder setLeftListener(LeftClickListener leftListener) {
            this.leftListener = leftListener;
            return this;
        }

        public Builder setRightListener(RightClickListener rightListener) {
            this.rightListener = rightListener;
            return this;
        }

        public Builder setCancelOnLeft(boolean cancel) {
            this.cancelOnLeft = cancel;
            return this;
        }

        public Builder setCancelOnRight(boolean cancel) {
            this.cancelOnRight = cancel;
            return this;
        }

        /**
         * Sets whether back or outside touches can cancel the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setHideButtons(boolean hideButtons) {
            this.hideButtons = hideButtons;
            return this;
        }

        /**
         * Each call creates a new dialog from the current settings; the caller must still call
         * show(), which triggers onCreate and so initViews.
         */
        public ImagePromptDialog build() {
            return new ImagePromptDialog(context, title, content, leftText, rightText, imageRes,
                    leftListener, rightListener, cancelOnLeft, cancelOnRight, cancelable, hideButtons);
        }
    }

    /**
     * Two single-method interfaces, so each button's handler is set independently; both receive
     * the clicked view.
     */
    public interface LeftClickListener {
        void onLeftClick(View v);
    }

    public interface RightClickListener {
        void onRightClick(View v);
    }
}
