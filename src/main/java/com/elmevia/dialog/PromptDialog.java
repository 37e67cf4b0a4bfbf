/*
 * Builds and shows a two-button prompt. Builder collects the title, content, button labels,
 * listeners and flags, and build() passes them to the private constructor. When the views are set
 * up, empty texts fall back to string resources, short content is centred, and the flags decide
 * the highlighted style, whether the left button shows and whether the dialog can be cancelled.
 * Each button click can first cancel the dialog and then calls that button's listener.
 */
package com.elmevia.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.util.ToastUtil;

public class PromptDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleText;
  private TextView contentText;
    private TextView leftButton;
  private TextView rightButton;
    private View emptyView;
  private View divider;
    private View lineView;
    
    private String title;
    private CharSequence content;
    private String leftText, rightText;
    private OnLeftClickListener leftListener;
    private OnRightClickListener rightListener;
  /**
   * Whether a click on each button cancels the dialog before its listener runs; Builder defaults
   * both to true.
   */
  private boolean dismissOnLeft, dismissOnRight;
    private boolean cancelable;
    /**
     * Hides only the left button and its spacer; the right button always stays.
     */
    private boolean hideButtons;
    private boolean highlightTitle;

  /**
   * Private, so instances come only from Builder.build(); the values are stored here and applied
   * in initViews.
   */
  private PromptDialog(@NonNull Context context, String title, CharSequence content,
            String leftText, String rightText, OnLeftClickListener leftListenerPara, OnRightClickListener rightListenerPara,
            boolean dismissOnLeft, boolean dismissOnRight, boolean cancelable, boolean hideButtons, boolean highlightTitle) {
    super(context, R.style.prompt_dialog);
    this.title = title;
    this.content = content;
    this.leftText = leftText;
    this.rightText = rightText;
    this.leftListener = leftListenerPara;
    this.rightListener = rightListenerPara;
    this.dismissOnLeft = dismissOnLeft;
    this.dismissOnRight = dismissOnRight;
    this.cancelable = cancelable;
    this.hideButtons = hideButtons;
    this.highlightTitle = highlightTitle;
  }

  @Override
  protected void initViews() {
    titleText = findView(R.id.tv_prompt_dialog_title);
    contentText = findView(R.id.tv_prompt_dialog_content);
    leftButton = findView(R.id.btn_left);
    rightButton = findView(R.id.btn_right);
    emptyView = findView(R.id.empty_view);
    divider = findView(R.id.line);
        lineView = findView(R.id.line_view);
    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);

    // A null or empty title, left text or right text falls back to the dialog_title,
    // dialog_btn_left or dialog_btn_right resource.
    if (TextUtils.isEmpty(title)) {
      titleText.setText(R.string.dialog_title);
    } else {
      titleText.setText(title);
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

    // Content shorter than 15 characters, such as a 6-character message, is centred. Longer or
    // empty content keeps the layout's gravity. Both branches set the same text.
    if (!TextUtils.isEmpty(content) && content.length() < 15) {
      contentText.setText(content);
      contentText.setGravity(Gravity.CENTER);
    } else {
      contentText.setText(content);
    }

    // The highlighted style gives a left-aligned 16sp title in the theme colour, recolours the
    // divider, strips the right button's background and shows lineView.
    if (highlightTitle) {
      titleText.setTextColor(getContext().getResources().getColor(R.color.theme_color));
      titleText.setGravity(Gravity.LEFT);
      titleText.setTextSize(16);
      divider.setBackgroundResource(R.color.title_color);
      rightButton.setBackground(null);
      rightButton.setTextColor(getContext().getResources().getColor(R.color.theme_color));
            lineView.setVisibility(View.VISIBLE);
    }
    leftButton.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
    emptyView.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
    // Applied last from the Builder flag (default true), so it controls whether the back key can
    // cancel the dialog.
    setCancelable(cancelable);
  }

    @Override
    public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_right:
        // The dialog is cancelled before the listener runs. With the flag off the dialog stays
        // open, and closing it is left to the listener.
        if (dismissOnRight) {
          cancel();
        }
              if (rightListener != null) {
          rightListener.onRightClick(v);
        }
        break;

            case R.id.btn_left:
              if (dismissOnLeft) {
          cancel();
        }
              if (leftListener != null) {
          leftListener.onLeftClick(v);
        }
        break;
    }
    }

  @Override
  protected int getLayoutId() {
        return R.layout.prompt_dialog_view;
    }


    public interface OnLeftClickListener {
        void onLeftClick(View view);
    }

    public interface OnRightClickListener {
        void onRightClick(View view);
    }


    /**
     * Defaults are: both buttons dismiss, the dialog is cancelable, the buttons are shown and the
     * title isn't highlighted. Every setter but setStrikeContent returns this for chaining, and
     * each build() call makes a new dialog from the current values.
     */
    public static class Builder {
        private Context context;
        private String title;
        private CharSequence content;
        private OnLeftClickListener leftListener;
        private OnRightClickListener rightListener;
        private String leftText;
        private String rightText;
        private boolean dismissOnLeft = true;
        private boolean dismissOnRight = true;
        private boolean cancelable = true;
        private boolean hideButtons = false;
        private boolean highlightTitle;

        /**
         * This constructor never sets context, and nothing calls it.
         */
        private Builder(String title, CharSequence content, String leftText, String rightText,
                             OnLeftClickListener leftListener, OnRightClickListener rightListener,
                             boolean dismissOnLeft, boolean dismissOnRight, boolean cancelable,
                             boolean hideButtons) {
            this.title = title;
            this.content = content;
            this.leftText = leftText;
            this.rightText = rightText;
            this.leftListener = leftListener;
            this.rightListener = rightListener;
            this.dismissOnLeft = dismissOnLeft;
            this.dismissOnRight = dismissOnRight;
            this.cancelable = cancelable;
            this.hideButtons = hideButtons;
        }

        /**
         * The only public constructor, and the only one that stores the context build() hands to
         * the dialog.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
      return this;
    }

        /**
         * The resource is resolved through ToastUtil when the setter is called, and the last title
         * setter called wins.
         */
        public Builder setTitleRes(int resId) {
            this.title = ToastUtil.getString(resId);
      return this;
    }

        /**
         * setContent, setContentRes and setStrikeContent all write the same field, so the last one
         * called wins.
         */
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

        public Builder setHighlightTitle(boolean highlightTitle) {
            this.highlightTitle = highlightTitle;
        return this;
    }

        public Builder setLeftListener(OnLeftClickListener leftListener) {
      this.leftListener = leftListener;
        return this;
    }

        public Builder setRightListener(OnRightClickListener rightListener) {
      this.rightListener = rightListener;
        return this;
    }

        public Builder setDismissOnLeft(boolean dismissOnLeft) {
      this.dismissOnLeft = dismissOnLeft;
        return this;
    }

        public Builder setDismissOnRight(boolean dismissOnRight) {
      this.dismissOnRight = dismissOnRight;
        return this;
    }

        public Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
        return this;
    }

        public Builder setHideButtons(boolean hideButtons) {
      this.hideButtons = hideButtons;
        return this;
    }

        public PromptDialog build() {
      return new PromptDialog(context, title, content, leftText, rightText, leftListener, rightListener, dismissOnLeft, dismissOnRight, cancelable, hideButtons, highlightTitle);
    }

        /**
         * Strikes through characters 52–55 and 74–77, since span ends are exclusive, so the
         * content must be at least 78 characters or setSpan throws IndexOutOfBoundsException.
         * EXCLUSIVE_INCLUSIVE also strikes text later inserted at a span's end. It returns
         * nothing, so it can't be chained.
         */
        public void setStrikeContent(String content){
      SpannableString spannableString = new SpannableString(content);
      spannableString.setSpan(new StrikethroughSpan(), 52, 56, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      spannableString.setSpan(new StrikethroughSpan(), 74, 78, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      this.content = spannableString;
        }
    }
}
