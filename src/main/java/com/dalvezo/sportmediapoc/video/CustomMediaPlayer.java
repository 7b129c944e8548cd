/*
 * Gives a MediaPlayer-style API, with its own EnumMediaState machine, on top of FDLivePlayer. Each
 * constructor creates the player with a callback and starts its REST controller at the configured
 * network IP on port 8000. setDataSource records the stream path. start opens it, or resumes an
 * open one, and moves to Started. pause and the swipe methods send commands through the player,
 * and stop and release close the native stream. start, stop and release synchronize on the
 * instance, as does the restart thread that the default callback starts on error 100, so those
 * calls do not interleave.
 */
package com.dalvezo.sportmediapoc.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

import com.dalvezo.sportmediapoc.Config;
import com.dalvezo.sportmediapoc.module.FDLivePlayer;
import com.dalvezo.sportmediapoc.module.FDLivePlayerCallback;
import com.dalvezo.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class CustomMediaPlayer {

    /**
     * start proceeds only from Paused, Stopped or Prepared. Nothing in this class sets Prepared,
     * so a caller moves an Initialized player there with setState before the first start.
     */
    public enum EnumMediaState {
        Idle,
        Initialized,
        Preparing,
        Prepared,
        Started,
        Paused,
        Stopped,
        End,
        Error
    }

    public static final int SWIPE_RIGHT = 1;
    public static final int SWIPE_LEFT = 2;
    public static final int SWIPE_TOP = 3;
    public static final int SWIPE_BOTTOM = 4;

    public static boolean DEBUG = true;
    private String TAG = "4DLive.Player";

    /**
     * Only used to label log lines; -1 until setTag.
     */
    private int tag = -1;
    private Surface mSurface;
    private EnumMediaState state = EnumMediaState.Idle;
    private String dataSource;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;

    /**
     * Latest play info from the callback. getCurrentPosition reads the timestamp.
     */
    private long mTimestamp = 0L;
    private int mChannel;
    private int mFrame;
    private String positionParameter;

    /**
     * Protocol passed to every open; TCP unless setProtocol chooses otherwise.
     */
    private boolean isTcp = true;

    private String uuid = "";

    /**
     * Used by the one-argument constructor. It logs stream info, records play position, and
     * restarts the stream on error type 100.
     */
    private FDLivePlayerCallback fdLivePlayerCallback = new FDLivePlayerCallback() {
        @Override
        public void getVideoStreamInfo(int width, int height, int fps) {
            Log.d(TAG, String.format("%dx%d@getVideoStreamInfo(%d)", width, height, tag));
        }

        @Override
        public void getCurrentPlayInfo(int channel, int frame, int major, long timestamp) {
            // Stores the most recent values reported by native.
            mTimestamp = timestamp;
            mChannel = channel;
            mFrame = frame;
        }

        @Override
        public void getError(int errType, String msg) {
            Log.e("4DLive", errType + "#" + msg);
            // The restart runs on a new thread so the callback thread is not held by streamClose's
            // polling. Only a Started player restarts; after stop the state is Stopped, so start
            // reopens the stream. The player's lock keeps start, stop and release out meanwhile.
            if (100 == errType) {
                // Restart the stream on a separate thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CustomMediaPlayer.this) {
                            if (state != EnumMediaState.Started) return;
                            stop();
                            start();
                        }
                    }
                }).start();
            }
        }

    };

    private FDLivePlayer fdLivePlayer;
    private String mRtspServerIP = Config.getNetworkIP();

    /**
     * The player gets the internal callback here, so position tracking and the error-100 restart
     * are active. The two-argument constructor uses the caller's callback instead, and neither
     * happens there.
     */
    public CustomMediaPlayer(Context context) {
        fdLivePlayer = new FDLivePlayer(fdLivePlayerCallback);
        fdLivePlayer.RESTFulOpen(mRtspServerIP, 8000);
        startCustomMediaPlayer();
    }

    public CustomMediaPlayer(Context context, FDLivePlayerCallback callback) {
        fdLivePlayer = new FDLivePlayer(callback);
        fdLivePlayer.RESTFulOpen(mRtspServerIP, 8000);
        startCustomMediaPlayer();
    }

    private void startCustomMediaPlayer() {
        state = EnumMediaState.Idle;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public EnumMediaState getState() {
        return state;
    }

    public void setState(EnumMediaState state) {
        this.state = state;
    }

    public void setSurface(Surface mSurface) {
        this.mSurface = mSurface;
    }

    /**
     * The comparison ignores case: "tcp" gives TCP, and any other value gives UDP.
     */
    public void setProtocol(String protocol) {
        this.isTcp = "TCP".equals(protocol.toUpperCase());
    }

    /**
     * Also forwarded to FDLivePlayer, which applies it on the next stream open.
     */
    public void setUUID(String uuid) {
        this.uuid = uuid;
        fdLivePlayer.setUUID(uuid);
    }

    /**
     * The long timestamp is cast to int, so values beyond the int range wrap.
     */
    public int getCurrentPosition() {
        return (int) mTimestamp;
    }

    public void prepare() {
    }

    public void setDataSource(Context context, Uri uri) {
    }

    /**
     * The descriptor itself is not used; dataSource stays unset, so prepareAsync will not notify
     * the prepared listener.
     */
    public void setDataSource(FileDescriptor fileDescriptor) {
        if (state == EnumMediaState.Idle) {
            state = EnumMediaState.Initialized;
        } else {
            Log.d(TAG, "[setDataSource] Wrong State:" + state);
        }
    }


    /**
     * Only the first call after Idle takes effect. Later calls log and keep the earlier path until
     * reset returns the state to Idle.
     */
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d(TAG, "[" + tag + "] setDataSource#" + path);
        // avoid setDataSource executed twice
        if (state == EnumMediaState.Idle) {
            this.dataSource = path;
            state = EnumMediaState.Initialized;
        } else {
            Log.d(TAG, "[setDataSource] Wrong State:" + state);
        }
    }

    /**
     * Posts to the main thread after 1 ms. The prepared listener fires only if the listener,
     * surface and path are all set when the post runs; otherwise nothing happens and no error is
     * reported.
     */
    public void prepareAsync() {
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            Handler handler = new Handler(looper);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mOnPreparedListener != null && mSurface != null && dataSource != null) {
                        mOnPreparedListener.onPrepared(CustomMediaPlayer.this);
                    }
                }

            }, 1);

        }
    }

    public synchronized void release() {
        if (DEBUG) {
            Log.d(TAG, "[release] State:" + state + ", tag:" + tag);
        }

        // A Started or Paused player closes the native stream; other states just move to End.
        if (state == EnumMediaState.Started || state == EnumMediaState.Paused) {
            stop();
        }

        state = EnumMediaState.End;
    }

    /**
     * Any state except End goes back to Idle, which lets setDataSource store a new path. An ended
     * player stays ended.
     */
    public void reset() {
        if (state != EnumMediaState.End) {
            state = EnumMediaState.Idle;
        } else {
            if (DEBUG) {
                Log.d(TAG, "[reset] Wrong State:" + state);
            }
        }
    }

    public void seekTo(int i) {
        if (state != EnumMediaState.Started && state != EnumMediaState.Paused) {
            if (DEBUG) {
                Log.d(TAG, "[seekTo] Wrong State:" + state);
            }
        }
    }

    /**
     * In Started or Paused this reports whether native still has the stream open; in any other
     * state it reports false without asking native.
     */
    public boolean isPlaying() {
        if (state == EnumMediaState.Started || state == EnumMediaState.Paused) {
            Log.d(TAG, "isPlaying#" + fdLivePlayer.isStreamOpened());
            return fdLivePlayer.isStreamOpened();
        } else {
            if (DEBUG) {
                Log.d(TAG, "[seekTo] Wrong State:" + state);
            }
            return false;
        }
    }

    public void setLooping(boolean b) {
    }

    /**
     * The result of streamClose is not checked: the state becomes Stopped whether it returned 0 or
     * -1.
     */
    public synchronized void stop() {
        Log.d(TAG, "stop<" + getState() + "#" + dataSource);
        try {
            fdLivePlayer.streamClose();
            state = EnumMediaState.Stopped;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * The pause command is sent in every state. Only a Started player changes its state, to
     * Paused.
     */
    public void pause() {
        try {
            fdLivePlayer.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (state == EnumMediaState.Started) {
            state = EnumMediaState.Paused;
        } else {
            if (DEBUG) {
                Log.d(TAG, "[pause] Wrong State:" + state);
            }
        }
        Log.i(TAG, "mediaPlayer::pause()");
    }

    public synchronized void start() {
        if (state == EnumMediaState.Paused || state == EnumMediaState.Stopped || state == EnumMediaState.Prepared) {

            try {
                // An open stream is resumed with play. Otherwise the stream is opened muted,
                // trying up to three times with 100 ms before the third. If all three fail, the
                // error listener is told and the state is kept, so a later start tries again.
                if (isPlaying()) {
                    Log.d(TAG, "start#" + getUrl());
                    fdLivePlayer.play();
                } else {
                    Log.d(TAG, "open::" + (isTcp ? "TCP#" : "UDP#") + dataSource);
                    // Retry opening the stream up to three times
                    if (fdLivePlayer.streamOpen(dataSource, mSurface, isTcp, true) < 0) {
                        if (fdLivePlayer.streamOpen(dataSource, mSurface, isTcp, true) < 0) {
                            Thread.sleep(100);
                            if (fdLivePlayer.streamOpen(dataSource, mSurface, isTcp, true) < 0) {
                                if (mOnErrorListener != null) {
                                    mOnErrorListener.onError(this, -1, -1);
                                }
                                return;
                            }
                        }
                    }
                }
                // Reached after a resume or a successful open.
                state = EnumMediaState.Started;

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[start] Wrong State:" + state);
            }
        }
    }


    public void selectTrack(int index) {
    }

    /**
     * A playing stream is closed, then start reopens it with the new path. From states other than
     * Paused, Stopped or Prepared, start only logs, and the new path waits for a later start.
     */
    public void selectTrack(String url) {
        if (isPlaying()) {
            stop();
        }
        dataSource = url;
        start();
    }

    /**
     * While playing, only a position change is sent over REST and the url is ignored. Otherwise
     * the url is opened through selectTrack(url).
     */
    public void selectTrack(String url, String position) {
        Log.d(TAG, "selectTrack#" + position + "@" + url);
        positionParameter = position;
        if (isPlaying()) {
            fdLivePlayer.setPositionChange(position);
        } else {
            selectTrack(url);
        }
    }

    public int getSelectedTrack(int trackType) throws IllegalStateException {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public TrackInfo[] getTrackInfo() {
        return null;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    /**
     * When paused, a swipe steps frames through timeshift. Otherwise it changes channel by one.
     * onSwipeRight mirrors this for the right.
     */
    public void onSwipeLeft() {
        if (EnumMediaState.Paused == state) {
            this.fdLivePlayer.setChangeFrameCh("pause", "left");
        } else {
            this.fdLivePlayer.setChangeChannel("normal", "left", 1);
        }
    }

    public void onSwipeRight() {
        if (EnumMediaState.Paused == state) {
            this.fdLivePlayer.setChangeFrameCh("pause", "right");
        } else {
            this.fdLivePlayer.setChangeChannel("normal", "right", 1);
        }
    }

    /**
     * Up sends a rewind timeshift and down sends a forward one, whatever the state.
     */
    public void onSwipeTop() {
        this.fdLivePlayer.setChangeFrameCh("rewind", "stop");
    }

    public void onSwipeBottom() {
        this.fdLivePlayer.setChangeFrameCh("forward", "stop");
    }

    public String getUrl() {
        return dataSource;
    }

    public interface OnPreparedListener {
        void onPrepared(CustomMediaPlayer customMediaPlayer);
    }

    public interface OnErrorListener {
        boolean onError(CustomMediaPlayer customMediaPlayer, int nPlayerErrType, int nErrorCode);
    }

    public static class TrackInfo implements Parcelable {
        public static final Creator<TrackInfo> CREATOR = new Creator<TrackInfo>() {
            @Override
            public TrackInfo createFromParcel(Parcel source) {
                return new TrackInfo(source);
            }

            @Override
            public TrackInfo[] newArray(int size) {
                return new TrackInfo[size];
            }
        };

        protected TrackInfo(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
