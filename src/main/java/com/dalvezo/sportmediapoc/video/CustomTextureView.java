/*
 * Adds pinch-zoom and drag-panning to a TextureView through its transform matrix. Each touch goes
 * to a scale detector and a move detector, which update mScaleFactor and the focus point.
 * doTransform then rebuilds the matrix, clamping the pan so the scaled content always covers the
 * view. The class does not register itself as its own touch or surface-texture listener, so that
 * wiring is left to the caller. As the surface listener, it wraps each new SurfaceTexture in a
 * Surface and releases the old one.
 */
package com.dalvezo.sportmediapoc.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.dalvezo.sportmediapoc.video.zoom.MoveGestureDetector;

public class CustomTextureView extends TextureView implements View.OnTouchListener, TextureView.SurfaceTextureListener {

    /**
     * Kept between 1 and 4 by the scale listener. setScaleFactor stores any value unchecked.
     */
    private float mScaleFactor = 1.0f;
    private Matrix mMatrix;
    /**
     * Point, in view coordinates, where the centre of the scaled content should sit. doTransform
     * writes it back when it clamps the pan.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private ScaleGestureDetector mScaleDetector;
    private MoveGestureDetector mMoveDetector;
    private Surface mSurface;


    public CustomTextureView(Context context) {
        super(context);
        this.startTexture(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.startTexture(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.startTexture(context);
    }

    private TextureView textureViewToCopy;

    public void setTextureViewToCopy(TextureView textureViewToCopy) {
        this.textureViewToCopy = textureViewToCopy;
    }

    private void startTexture(Context context) {
        mMatrix = new Matrix();
        // Setup Scale and Move Listeners
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mMoveDetector = new MoveGestureDetector(context, new MoveListener());
    }

    /**
     * Both detectors see every event before the transform is rebuilt. Returning true consumes the
     * touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        doTransform();
        return true;
    }

    private void doTransform() {
        // Half of the scaled size; for width 1000 at scale 2, halfScaledWidth = 1000.
        float halfScaledWidth = getWidth() * mScaleFactor / 2;
        float halfScaledHeight = getHeight() * mScaleFactor / 2;
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        float dx = mFocusX - halfScaledWidth;
        float dy = mFocusY - halfScaledHeight;
        // For width 1000 at scale 2, dx must lie between -1000 and 0. Focus -200 gives dx -1200,
        // clamped to -1000 with focus 0. Focus 2500 gives dx 1500, clamped to 0 with focus 1000.
        // Writing the focus back makes the next drag start from the clamped point. At scale 1 both
        // bounds are 0, so panning has no effect.
        if (dx < (1 - mScaleFactor) * getWidth()) {
            dx = ((1 - mScaleFactor) * getWidth());
            mFocusX = (dx + halfScaledWidth);
        }
        if (dy < (1 - mScaleFactor) * getHeight()) {
            dy = ((1 - mScaleFactor) * getHeight());
            mFocusY = (dy + halfScaledHeight);
        }
        if (dx > 0) {
            dx = 0;
            mFocusX = halfScaledWidth;
        }
        if (dy > 0) {
            dy = 0;
            mFocusY = halfScaledHeight;
        }
        mMatrix.postTranslate(dx, dy);
        setTransform(mMatrix);
        setAlpha(1);
    }

    /**
     * The transform is rebuilt at once, with the pan clamped for the new scale.
     */
    public void setScaleFactor(float factor) {
        mScaleFactor = factor;
        doTransform();
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public MoveGestureDetector getMoveDetector() {
        return this.mMoveDetector;
    }

    /**
     * Adds the focus movement of a drag gesture to the current focus point.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Drag movement is added to the focus. doTransform clamps it on the next touch.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            return true;

        }
    }

    /**
     * During a scale event we turn the scalefactor into a multiplier i.e. the scale factor is multiplied by this new scale factor.
     * <p>
     * The result is then clamped to the range 1 to 4.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 4.0f));
            return true;
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return super.getSurfaceTexture();
    }


    /**
     * Any earlier Surface is released before wrapping the new texture, so only one Surface is held
     * at a time.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mSurface = new Surface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true tells TextureView to release the SurfaceTexture itself once this method
     * returns.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
