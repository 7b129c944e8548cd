/*
 * Native bridge for the player. The library is loaded when the class loads, and the constructor
 * runs prepare, so each instance initialises the native module before open can be called. The
 * public native methods take the handle returned by fdOpenURL. The private on* handlers forward
 * events to the stored callback and skip them when it is null. onRtspSessionID instead stores the
 * session ID that getRtspSessionID returns.
 */
package com.dalvezo.sportmediapoc.module;

import android.util.Log;
import android.view.Surface;

public class FDLivePlayerLibJNI {
    private String TAG = this.getClass().getName();

    static {
        // Loading here makes the library available before any native method of this class is
        // called.
        System.loadLibrary("FDLivePlayerLib");
    }

    /**
     * Set only by onRtspSessionID; it is null until that has run.
     */
    private String  mRtsp_session_id;
    private FDLivePlayerCallback mCallback = null;

    private class FDLivePlayerLibJNIThread extends Thread {
        private static final String TAG = "FDLivePlayerLibJNIThread";
        public void run() {
        }
    }

    public FDLivePlayerLibJNI(FDLivePlayerCallback cb) {
        Log.d(TAG, "FDLivePlayerLibJNI()");
        mCallback = cb;
        // The callback is stored before prepare, so events raised during native setup can already
        // reach it.
        prepare();
    }

    public String getRtspSessionID() {
        return mRtsp_session_id;
    }

    private void onRtspSessionID(int param1, int param2, String session_id) {
        mRtsp_session_id = session_id;
        Log.v(TAG, "RTSP Session ID : " + mRtsp_session_id );
    }

    /**
     * fdJavaPrepared runs before fdInitModule. Neither result is checked, and the method always
     * returns 0.
     */
    private int prepare()
    {
        fdJavaPrepared();
        fdInitModule();
        return 0;
    }

    public int open(String URL, Surface PreviewSurface, boolean bUseTCP, boolean bMute,
                    int allowCH, String uuid) {
        return fdOpenURL(URL, PreviewSurface, bUseTCP, bMute, allowCH, uuid);
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Callback functions
//
//////////////////////////////////////////////////////////////////////////////////////////////////
    private void onCurruntPlayInfo(int channel, int frame, int major, int timestamp) {
        // The int timestamp is widened to long for the callback.
        if(mCallback != null) {
            mCallback.getCurrentPlayInfo(channel, frame, major, timestamp);
        }
    }

    private void onVideoStreamInfo(int width, int height, int fps) {
        if(mCallback != null) {
            mCallback.getVideoStreamInfo(width, height, fps);
        }
    }


    private void onError(int errType, String msg) {
        if(mCallback != null) {
            mCallback.getError(errType, msg);
        }
    }


    /**
     * The native session ID is handed on as the callback's playerID.
     */
    private void onStoped(int sessionID) {
        if(mCallback != null) {
            mCallback.getStop(sessionID);
        }
    }

    private void onStarted(int sessionID) {
        if(mCallback != null) {
            mCallback.getStart(sessionID);
        }
    }

    /**
     * The session ID is dropped. The pause, play-done and slow-frame handlers below do the same.
     */
    private void onPlay(int sessionID) {
        if(mCallback != null) {
            mCallback.getPlay();
        }
    }

    private void onPause(int sessionID) {
        if(mCallback != null) {
            mCallback.getPause();
        }
    }

    private void onPlayDone(int sessionID) {
        if(mCallback != null) {
            mCallback.getPlayDone();
        }
    }

    private void onSlowReceiveFrame(int sessionID) {
        if(mCallback != null) {
            mCallback.getSlowReceiveFrame();
        }
    }
///////////////////////////////////////////////////////////////////////////////////////////////////
//
// JNI functions declaration
//
///////////////////////////////////////////////////////////////////////////////////////////////////
    public native void fdJavaPrepared();
    public native int fdInitModule();

    public native int fdOpenURL(String URL, Surface previewSurface, boolean bUseTCP, boolean bMute,
                                int allowCH, String uuid);
    /**
     * FDLivePlayer treats 0 as opened and -1 as failed, and keeps polling on any other value.
     * fdGetStopState is read the same way.
     */
    public native int fdGetOpenState(int sessionID);
    public native int fdSetPlayState(int sessionID, int nextState);
    public native boolean fdIsOpenURL(int sessionID);
    public native int fdStop(int sessionID);
    public native int fdGetStopState(int sessionID);
    public native int fdRelease(int sessionID);
}
