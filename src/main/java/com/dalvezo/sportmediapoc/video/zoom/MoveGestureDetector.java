/*
 * Turns raw touch events into the movement of the focus, the mean position of the pointers that
 * count. Down events record the focus. Each move writes the change since the recorded focus into
 * one shared PointF and calls the listener. Up or cancel clears both. A listener reads the change
 * through getFocusDelta inside onMove.
 */
package com.dalvezo.sportmediapoc.video.zoom;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports drags as the movement of the touch focus, the mean of the fingers that stay down.
 */
public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener mListener;
    private final PointF mFocusDelta = new PointF();
    private PointF mLastFocus;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastFocus = focus(event, -1);
                break;
            // Example: with fingers at x 100 and 300 the focus is 200; lifting the second leaves
            // 100, and the next move is measured from there.
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger no longer counts, so the focus does not jump.
                mLastFocus = focus(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded focus is seeded from itself, so its delta is zero rather
                // than a jump from the origin.
                if (mLastFocus == null) {
                    mLastFocus = focus(event, -1);
                }
                PointF focus = focus(event, -1);
                // Example: with focus 200,0 recorded and both fingers moved 10 to the right, the
                // new focus is 210,0 and the delta is 10,0.
                mFocusDelta.set(focus.x - mLastFocus.x, focus.y - mLastFocus.y);
                mLastFocus = focus;
                return mListener.onMove(this);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastFocus = null;
                mFocusDelta.set(0, 0);
                break;
        }
        return true;
    }

    /**
     * Returns the same object on every call, and the next move overwrites it, so copy it to keep a
     * value.
     */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    private static PointF focus(MotionEvent event, int skipIndex) {
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // When every pointer is skipped the focus is 0,0, so there is no division by zero.
        return count == 0 ? new PointF() : new PointF(x / count, y / count);
    }
}
