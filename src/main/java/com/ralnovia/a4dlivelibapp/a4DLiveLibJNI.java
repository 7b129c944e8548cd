package com.ralnovia.a4dlivelibapp;

import android.util.Log;
import android.view.Surface;

/**
 * Bridge to the native player for the test app: one stream at a time. Native code calls the
 * private on* method and keeps the open session in mSessionID, so their names must not change.
 */
public class a4DLiveLibJNI {
    private String TAG = this.getClass().getName();

    static {
        System.loadLibrary("FDLivePlayerLib");
    }

    private String mRtsp_session_id;
    private int mSessionID = -1;

    public String getRtspSessionID() {
        return mRtsp_session_id;
    }

    /**
     * Called from native when the stream's RTSP session is set up.
     */
    private void onRtspSessionID(int param1, int param2, String session_id) {
        mRtsp_session_id = session_id;
        Log.v(TAG, "RTSP Session ID : " + mRtsp_session_id);
    }

    public int open(String URL, Surface previewSurface, boolean bUseTCP, boolean bHWDecoder,
                    boolean bAVSync) {
        return avOpenURL(URL, previewSurface, bUseTCP, bHWDecoder, bAVSync);
    }

    public native int avOpenURL(String URL, Surface previewSurface, boolean bUseTCP,
                                boolean bHWDecoder, boolean bAVSync);
    public native boolean avIsPlaying();
    public native int avStop();
    public native String avGetBufferInfo();
    public native void avGLSurfaceInit();
    public native void avGLSurfaceChange(int width, int height);
    public native void avGLSurfaceDraw();
}
