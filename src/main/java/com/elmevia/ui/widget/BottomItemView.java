/*
 * Vertical tab item that shows an icon above a label. Both child views are created in code from
 * custom XML attributes, which the constructor reads once. initView runs after the attributes are
 * read, because it sizes, fills and colours the children from those fields. setSelected passes the
 * selection to both children, so state-list drawables and colours can switch, and records it in
 * its own flag, which isSelected returns.
 */
package com.elmevia.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.util.ToastUtil;

/**
 * 底部部分每个tab单独设计组件
 */

public class BottomItemView extends LinearLayout {
    /**
     * Pixel sizes taken from the attributes; before the attribute loop they are set to 25 dp for
     * the icon and 2 dp for the margin.
     */
    private int iconBottomMargin;
    private int iconHeight;
    private int iconWidth;
    private String text;
    /**
     * Pixel size of the label; 0 means no attribute was given, and the TextView then keeps its
     * default size.
     */
    private int textSize;
    private Drawable icon;
    /**
     * Stays null when the attribute is absent, and the TextView then keeps its default colour.
     */
    private ColorStateList textColor = null;
    private ImageView iconView;
    private TextView textView;
    /**
     * Backs isSelected. setSelected does not call super, so the View's own selected state on this
     * layout is not changed.
     */
    private boolean selected = false;

    public BottomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BottomItemView);
        // getIndexCount and getIndex cover only the attributes the layout actually sets, so the
        // loop visits just those.
        int n = ta.getIndexCount();
        // The sizes that the layout leaves out keep these defaults; the text keeps its own size.
        iconHeight = iconWidth = dp2px(25);
        iconBottomMargin = dp2px(2);
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.BottomItemView_bottomIconHeight:
                    // getDimensionPixelSize converts the attribute to whole pixels.
                    iconHeight = ta.getDimensionPixelSize(attr, dp2px(25));
                    break;
                case R.styleable.BottomItemView_bottomIconImage:
                    icon = ta.getDrawable(attr);
                    break;
                case R.styleable.BottomItemView_bottomIconMarginBottom:
                    iconBottomMargin = ta.getDimensionPixelSize(attr, dp2px(2));
                    break;
                case R.styleable.BottomItemView_bottomIconWidth:
                    iconWidth = ta.getDimensionPixelSize(attr, dp2px(25));
                    break;
                case R.styleable.BottomItemView_bottomText:
                    text = ta.getString(attr);
                    break;
                case R.styleable.BottomItemView_bottomTextColor:
                    textColor = ta.getColorStateList(attr);
                    break;
                case R.styleable.BottomItemView_bottomTextSize:
                    // A pixel value, given to setTextSize as pixels.
                    textSize = (ta.getDimensionPixelSize(attr, dp2px(2)));
                    break;
            }
        }
        // The TypedArray must be recycled after reading; every needed value has already been
        // copied into fields.
        ta.recycle();
        initView();
        // Clears the flag that lets a ViewGroup skip its own onDraw, so drawing for this layout
        // runs.
        setWillNotDraw(false);
    }

    public int dp2px(float dpValue) {
        return ToastUtil.dp2px(dpValue);
    }

    /**
     * Divides by screen density and rounds to the nearest whole number. For example, 80 px at
     * density 3.0 gives 26.67 + 0.5 = 27.17, which truncates to 27.
     */
    public int px2dp(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        // Adds 4 dp above the icon and 4 dp below the label.
        this.setPadding(0, dp2px(4),0,dp2px(4));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView = new ImageView(getContext());
        // If no icon attribute was set, icon is null and the ImageView shows nothing.
        iconView.setImageDrawable(icon);
        layoutParams.width = iconWidth;
        layoutParams.height =iconHeight;
        layoutParams.bottomMargin = iconBottomMargin;
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView = new TextView(getContext());
        if (textColor != null) textView.setTextColor(textColor);
        if (textSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(text);
        // The icon is added before the label, so with vertical orientation it sits on top.
        addView(iconView, layoutParams);
        addView(textView, textParams);
    }

    private void applySelected(boolean isSelected) {
        textView.setSelected(isSelected);
        iconView.setSelected(isSelected);
    }

    public ImageView getImageView() {
        return iconView;
    }

    public TextView getmTextView() {
        return textView;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Both children receive the new state before the flag is stored.
        applySelected(selected);
        this.selected = selected;
    }

    public void setText(String s) {
        // Keeps the stored text in step with the shown label.
        this.text = s;
        textView.setText(s);
    }
}
