/*
 * Draws a decoded sound's frame gains as one vertical line per pixel column, scaled so the whole
 * file fills the view's width. Pixel and time conversions all go through pixelsPerSecond(), so a
 * given pixel position means different times at different view widths. The owner sets the
 * selection span and playback line in pixels and redraws. Raw touches, flings and pinches go to
 * the Listener, which receives onWaveformDraw after each draw.
 */
package com.elmevia.diy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Draws a SoundFile's frame gains across the view's width, an optional selected span (drawn
 * brighter, with a marker at each end) and the playback line. Positions are in pixels; the whole
 * file spans the width. Touches, flings and pinches are handed to the Listener, which decides what
 * they move.
 */
public class WaveformView extends View {

    public interface Listener {
        void onTouchStart(float x);

        void onTouchMove(float x);

        void onTouchEnd();

        void onFling(float velocityX);

        void onWaveformDraw();

        void onZoomIn();

        void onZoomOut();
    }

    private Listener listener;
    private SoundFile soundFile;
    /**
     * The largest frame gain, at least 1, so onDraw never divides by zero.
     */
    private int peakGain;
    /**
     * Here and in the two fields below, -1 means nothing is drawn.
     */
    private int playbackPos = -1;
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private final Paint wavePaint = new Paint();
    private final Paint dimPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.rgb(0x3d, 0xb8, 0xf5));
        dimPaint.setColor(Color.rgb(0x9e, 0x9e, 0x9e));
        markerPaint.setColor(Color.rgb(0xff, 0x98, 0x00));
        playbackPaint.setColor(Color.WHITE);
        // Starts with 2 px lines; callers can pass the screen density later to thicken them.
        setDensity(1f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only reached with a listener set, since onTouchEvent feeds the detectors only
                // when there is one.
                listener.onFling(velocityX);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last handled event; returning false lets the
                // detector keep accumulating until a pinch passes 1.2 or 0.8.
                if (detector.getScaleFactor() > 1.2f) {
                    listener.onZoomIn();
                    return true;
                } else if (detector.getScaleFactor() < 0.8f) {
                    listener.onZoomOut();
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // Starts at 1 so a silent file still gives a nonzero divisor.
        peakGain = 1;
        for (int gain : soundFile.getFrameGains()) {
            peakGain = Math.max(peakGain, gain);
        }
    }

    public void setDensity(float density) {
        markerPaint.setStrokeWidth(2 * density);
        playbackPaint.setStrokeWidth(2 * density);
    }

    /**
     * Marks the span from start to end (pixels); -1 for no selection.
     */
    public void setSelection(int start, int end) {
        selectionStart = start;
        selectionEnd = end;
    }

    /**
     * -1 hides the playback line.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public int getMaxPosition() {
        // The file's length in seconds at pixelsPerSecond() comes to the width; for example 441000
        // samples at 44100 Hz is 10 s, and at 108 px/s that is 1080 px.
        return soundFile == null ? 0 : secondsToPixels(soundFile.getNumSamples() / (double) soundFile.getSampleRate());
    }

    public int secondsToPixels(double seconds) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel.
        return soundFile == null ? 0 : (int) (seconds * pixelsPerSecond() + 0.5);
    }

    public int timeToPixels(int ms) {
        return secondsToPixels(ms / 1000.0);
    }

    public int pixelsToTime(int pixels) {
        // The inverse of secondsToPixels; at 108 px/s, 540 px gives 5000 ms.
        return soundFile == null ? 0 : (int) (pixels * 1000.0 / pixelsPerSecond() + 0.5);
    }

    /**
     * Before the first layout the screen width stands in for the view's.
     */
    private double pixelsPerSecond() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Taking max with 1 keeps an empty file from dividing by zero.
        return width * (double) soundFile.getSampleRate() / Math.max(1, soundFile.getNumSamples());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event first; while a pinch runs, nothing reaches the fling
        // detector or the listener, so a pinch is not also read as a drag.
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchEnd();
                break;
        }
        // Every event is consumed so the view keeps getting the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile != null) {
            int center = getHeight() / 2;
            int maxPos = getMaxPosition();
            int[] gains = soundFile.getFrameGains();
            // The loop does not run for an empty gain array or a zero maximum position.
            for (int x = 0; x < maxPos && gains.length > 0; x++) {
                // Columns map onto frames in proportion; with 1080 px and 500 frames, column 540
                // draws frame 250. The product is computed as long.
                int frame = (int) Math.min(gains.length - 1, (long) x * gains.length / maxPos);
                // Half-height is at least 1 px, and the peak gain reaches center - 1, filling the
                // height.
                float half = 1 + (float) gains[frame] * (center - 1) / peakGain;
                // With no selection every column is bright; with one, both ends are inclusive.
                boolean selected = selectionStart < 0 || x >= selectionStart && x <= selectionEnd;
                canvas.drawLine(x, center - half, x, center + half, selected ? wavePaint : dimPaint);
            }
            if (selectionStart >= 0) {
                canvas.drawLine(selectionStart, 0, selectionStart, getHeight(), markerPaint);
                canvas.drawLine(selectionEnd, 0, selectionEnd, getHeight(), markerPaint);
            }
            if (playbackPos >= 0) {
                canvas.drawLine(playbackPos, 0, playbackPos, getHeight(), playbackPaint);
            }
        }
        if (listener != null) {
            // Called at the end of every draw, even when no sound file is set.
            listener.onWaveformDraw();
        }
    }
}
