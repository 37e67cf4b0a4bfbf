package com.elmevia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the live recording waveform is drawn on (by AudioRecorder, from its thread). When the
 * surface appears it shows the background and the centre line.
 */
public class WaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    static final int BACKGROUND = Color.rgb(0x26, 0x32, 0x38);
    static final int WAVE = Color.rgb(0x3d, 0xb8, 0xf5);

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint();
        paint.setColor(WAVE);
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
