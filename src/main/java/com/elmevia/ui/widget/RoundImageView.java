/*
 * An ImageView that clips its drawing to a rounded rectangle. The shape is rebuilt on every draw
 * from the current size, so it follows resizes.
 */
package com.elmevia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：内容裁剪为圆角矩形，圆角半径为短边的一半（正方形即为圆形）
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: 200 by 100 gives a radius of 50, so the short ends become full semicircles. 100
        // by 100 gives a circle.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and restoring the canvas confines the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
