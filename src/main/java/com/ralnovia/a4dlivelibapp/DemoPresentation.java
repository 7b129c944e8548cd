/*
 * A Presentation whose whole content is one SurfaceView, built in onCreate and exposed through
 * getSurfaceView.
 */
package com.ralnovia.a4dlivelibapp;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceView;

/**
 * Shows a SurfaceView on a second display.
 */
public class DemoPresentation extends Presentation {
    private SurfaceView mSurfaceView;

    public DemoPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new SurfaceView(getContext());
        setContentView(mSurfaceView);
    }

    /**
     * Null until onCreate has run, which happens when the presentation is first shown.
     */
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }
}
