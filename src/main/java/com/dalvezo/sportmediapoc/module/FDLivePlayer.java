/*
 * Runs one live stream session at a time. The session is a native player handle obtained through
 * FDLivePlayerLibJNI. Once RESTFulOpen has run, an HTTP controller also sends mode, swipe,
 * timeshift, seek and position commands for the current RTSP session ID. streamOpen, streamClose
 * and isStreamOpened hold the mObj lock, poll native state in 10 ms steps, and keep mPlayerID and
 * mRTSPSessionID in step. The REST and play-state methods take no lock and use whatever handle and
 * session ID are current. setUUID affects only the next streamOpen, and REST commands are skipped
 * while the controller is null.
 */
package com.dalvezo.sportmediapoc.module;

import android.util.Log;
import android.view.Surface;

import com.ralnovia.liveplayerlib.module.FDRetrofitController;

public class FDLivePlayer {
    private String TAG = this.getClass().getName();

    /**
     * Native bridge built with the caller's callback, so native events reach that callback from
     * construction on.
     */
    private FDLivePlayerLibJNI  mJNI;
    private FDRetrofitController mRestful;
    private String              mRTSPSessionID;
    /**
     * Native handle of the current session, or -1 when there is none. It is set by a successful
     * open and reset to -1 by a failed open or a completed close.
     */
    private int                 mPlayerID;
    /**
     * Assigned only in the constructor and passed unchanged to every native open.
     */
    private int                 mAllowCH;
    private String              mUUID;
    /**
     * Lock for open, close and the open check, so a close cannot run while an open is still
     * polling.
     */
    private Object              mObj;

    public FDLivePlayer(FDLivePlayerCallback cb) {
        Log.d(TAG, "FDLivePlayer()");
        mJNI        = new FDLivePlayerLibJNI(cb);
        mRestful    = null;
        mPlayerID   = -1;
        mAllowCH    = 0;
        mUUID       = "";
        mObj        = new Object();
    }


    /**
     * Returns 0 on success and -1 otherwise. There is no timeout: while native reports a state
     * other than 0 or -1, the call keeps polling and holds mObj the whole time.
     */
    public int streamOpen(String URL, Surface PreviewSurface, boolean bUseTCP, boolean bMute) {
        int i4Ret;
        synchronized(mObj) {
            Log.d(TAG, "streamOpen()");
            // If a session is still open natively, a second open is refused with -1 instead of
            // replacing it. One that ended natively is released before the new open.
            if(mPlayerID > -1) {
                if(mJNI.fdIsOpenURL(mPlayerID)) return -1;
                mJNI.fdRelease(mPlayerID);
            }

            // setUUID must be called before opening to take effect.
            mPlayerID = mJNI.open(URL, PreviewSurface, bUseTCP, bMute, mAllowCH, mUUID);
            if(mPlayerID < 0) {
                i4Ret = -1;
            }
            else {
                // Poll the native open state until it succeeds (0) or fails (-1)
                while((i4Ret = mJNI.fdGetOpenState(mPlayerID)) != 0) {
                    if(i4Ret == -1) {
                        Log.e(TAG, "streamOpen() fail");
                        mJNI.fdRelease(mPlayerID);
                        mPlayerID   = -1;
                        mRTSPSessionID = "";
                        break;
                    }

                    // An interrupt only logs a stack trace, and polling goes on.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if(i4Ret == 0) {
                    Log.d(TAG, "streamOpen() success");
                    // The ID is read after the open completes, so later REST commands address this
                    // session rather than an earlier one.
                    mRTSPSessionID = mJNI.getRtspSessionID();
                }
            }

            return i4Ret;
        }
    }

    /**
     * Returns 0 when no handle is held or after a completed stop. It returns -1, keeping the
     * handle, if native no longer reports the session as open.
     */
    public int streamClose() {
        synchronized(mObj) {
            Log.d(TAG, "streamClose()");
            int i4Ret;

            if(mPlayerID < 0) return 0;

            if(mJNI.fdIsOpenURL(mPlayerID) == false) return -1;

            // The server is put back in realtime mode before the stream is stopped.
            if(mRestful != null) mRestful.setMode(mRTSPSessionID, "realtime");

            if(mJNI.fdStop(mPlayerID) == 0) {
                // Waits until stop reports 0 or -1. Either way the handle is then released and
                // cleared.
                while ((i4Ret = mJNI.fdGetStopState(mPlayerID)) != 0) {
                    if (i4Ret == -1) break;

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mJNI.fdRelease(mPlayerID);
                mPlayerID = -1;
                mRTSPSessionID = "";
                return 0;
            }
            else {
                // Native refused the stop: -1 is returned, and the session and id are kept.
                return -1;
            }

        }
    }

    /**
     * With no session this passes -1 to native.
     */
    public boolean isStreamOpened() {
        synchronized(mObj) {
            return mJNI.fdIsOpenURL(mPlayerID);
        }
    }

    public int RESTFulOpen(String ip, int port) {
        String url;
        url = "http://" + ip + ":" + port;

        if(mRestful == null) {
            mRestful = new FDRetrofitController();
            mRestful.start(url);
        }

        return 0;
    }
    /**
     * "normal" mode forces the count to 1: mode "normal" with count 5 sends 1. The value 1 before
     * count is sent unchanged in every call.
     */
    public int setChangeChannel(String mode, String direction, int count) {
        if ("normal".equals(mode)) count = 1;
        if (mRestful != null) {
            mRestful.setSwipe(mRTSPSessionID, mode, direction, 1, count);
        }
        return 0;
    }
    public int setChangeFrameCh(String mode, String direction) {
        if(mRestful != null) {
            mRestful.setTimeshift(mRTSPSessionID, mode, direction, 1, 1);
        }
        return 0;
    }
    public void setAutoChannelRotate(boolean bAuto, int direction) {

    }
    /**
     * The server goes to realtime, then native play state 1. pause mirrors this with timeshift and
     * state 0. With no open session the native call receives -1.
     */
    public void play() {
        if(mRestful != null) {
            mRestful.setMode(mRTSPSessionID, "realtime");
        }
        mJNI.fdSetPlayState(mPlayerID, 1);
    }
    public void pause() {
        if(mRestful != null) {
            mRestful.setMode(mRTSPSessionID, "timeshift");
        }
        mJNI.fdSetPlayState(mPlayerID, 0);
    }
    public void seek(int stream, int percent) {
        if(mRestful != null) {
            mRestful.setSeek(mRTSPSessionID, percent, stream);
        }
    }
    /**
     * Only stored here; streamOpen passes it to native on the next open.
     */
    public void setUUID(String uuid) {
        mUUID = uuid;
    }
    public void setPositionChange(String position) {
        if(mRestful != null) mRestful.setPositionChange(mRTSPSessionID, position);
    }

}
