/*
 * Abstract base for players that implement PlayerAdapter. It holds the channel, data source,
 * surface, state and timestamp, plus a MediaPlayer that subclasses must assign. setDataSource
 * records the source and then runs the MediaPlayer synchronously through prepare, start and stop.
 * The constants give player states and swipe directions as plain ints.
 */
package com.dalvezo.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class FdrPlayer implements PlayerAdapter {
    private Context mContext;
    private int mChannel;
    private String dataSource;
    private Surface mSurface;
    private int mState;

    /**
     * Package-visible and never assigned here, so it must be non-null before setDataSource is
     * called.
     */
    MediaPlayer mediaPlayer;

    private long mTimestamp = 0;

    private String mRtspServerIP;

    public final static int PLAYER_STATE_UNKNOWN = -1;
    public final static int PLAYER_STATE_RELEASED = 0;
    public final static int PLAYER_STATE_IDLE = 1;
    public final static int PLAYER_STATE_STARTED = 2;
    public final static int PLAYER_STATE_PAUSED = 3;
    public final static int PLAYER_STATE_STOPPED = 4;


    public final static int SWIPE_RIGHT = 1;
    public final static int SWIPE_LEFT = 2;
    public final static int SWIPE_TOP = 3;
    public final static int SWIPE_BOTTOM = 4;

    /**
     * Source-retained marker with no members; it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerState {
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * prepare blocks the calling thread, and any IOException it raises reaches the caller after
     * dataSource has already been stored.
     */
    public void setDataSource(String dataSource) throws IOException {
        this.dataSource = dataSource;
        mediaPlayer.setDataSource(dataSource);
        mediaPlayer.prepare();
        mediaPlayer.start();
        mediaPlayer.stop();
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void setSurface(Surface surface) {
        this.mSurface = surface;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getChannel() {
        return mChannel;
    }
}
