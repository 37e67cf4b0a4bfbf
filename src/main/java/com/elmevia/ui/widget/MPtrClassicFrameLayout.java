package com.elmevia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MPtrClassicFrameLayout extends PtrFrameLayout {
    public MPtrClassicFrameLayout(Context context) {
        super(context);
    }

    public MPtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MPtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean sliderEnabled;
    private int pagingTouchSlop;
    private float downX;
    private float downY;
    private boolean directionLocked;
    private boolean moving;

    @Override
    public void disableWhenHorizontalMove(boolean enable) {
        super.disableWhenHorizontalMove(enable);
        // Once enabled, dispatchTouchEvent decides for each gesture whether it goes to
        // dispatchTouchEventSupper(event) or to the normal dispatch.
        sliderEnabled = enable;
        if (!sliderEnabled) {
            return;
        }
        // The slop that an enabled view's gestures are measured against.
        pagingTouchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(sliderEnabled){
            switch (event.getAction()){
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    moving = false;
                    directionLocked = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //Direction already decided for this gesture
                    if(directionLocked){
                        break;
                    }
                    // Undecided yet: the move takes the normal dispatch.
                    moving = false;
                    float xDiff = Math.abs(event.getX() - downX);
                    float yDiff = Math.abs(event.getY() - downY);
                    // The gesture locks as horizontal only once it passes the paging slop and is
                    // wider than tall; past the slop vertically, it locks as vertical.
                    if (xDiff != yDiff) {
                        if (xDiff > pagingTouchSlop && xDiff > yDiff) {
                            moving = true;
                            directionLocked = true;
                        } else if (yDiff > pagingTouchSlop) {
                            moving = false;
                            directionLocked = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    downX = event.getX();
                    moving = false;
                    directionLocked = false;
            }
            // Moves that lock as horizontal go to dispatchTouchEventSupper(event); other events
            // take the normal dispatch path.
            return moving ? dispatchTouchEventSupper(event) : super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
