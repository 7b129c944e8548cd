/*
 * Drives a second display as a Presentation with two texture views: a main view and a
 * picture-in-picture view brought to the front. Both views share one surface listener. Only when
 * the second surface becomes available does it wrap both textures in Surfaces, create the PIP
 * MediaPlayer that loops the local broadcast file, and create the main CustomMediaPlayer from the
 * hosting activity's current video path. Play, pause, seek, swipe and track requests become calls
 * on the main player, and changeVideo or changeTrack rebuild that player. onStop releases both
 * players and then both Surfaces.
 */
package com.dalvezo.sportmediapoc;

import android.app.Presentation;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;
import com.dalvezo.sportmediapoc.video.CustomTextureView;
import com.dalvezo.util.Log;
import com.dalvezo.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * subclass of Presentation, which implements the external screen's UI and functionality.
 */
public class ExternalScreen extends Presentation {

    private static final String TAG = "4DLive.External";

    /**
     * Both players are null until both surfaces are available, and again after onStop.
     */
    public CustomMediaPlayer mainMediaPlayer;
    public MediaPlayer pipPlayer;

    private int mainDuration = 0;

    private Surface surface, pipSurface;
    private MainActivity mainActivity;
    /**
     * Counts surface-available callbacks from the two texture views; the players are created when
     * the count reaches two.
     */
    private int preparedSurfaceCount = 0;
    private int currentVideoIdx = 0;
    private int positionIdx = 0;
    private MediaPlayer.TrackInfo[] ti;
    private int minTrack = 1;
    private int maxTrack = 1;
    private int currentTrack = 0;
    private int currentPos = 0;
    private CustomTextureView textureView;
    private CustomTextureView pipTextureView;
    ExternalScreen (Context outerContext, Display display) {
        super(outerContext, display);

        // mainActivity stays null when the outer context is not a MainActivity, and the setup of
        // both players reads from it.
        if(outerContext instanceof MainActivity) {
            mainActivity = (MainActivity) outerContext;
        }
        Log.d(TAG, "ExternalScreen");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_display);

        textureView = findViewById(R.id.id_textureview);
        pipTextureView = findViewById(R.id.tv_pip);

        // Registering the same listener on both views lets the surface counter see both textures.
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        pipTextureView.setSurfaceTextureListener(surfaceTextureListener);
        // Keeps the PIP view drawn above the main view in the relative layout.
        pipTextureView.bringToFront();


    }

    /**
     * Configures the PIP player created in the surface callback: it picks the broadcast file,
     * loops it on pipSurface at full volume and prepares it asynchronously; playback begins only
     * in the prepared callback.
     */
    private void initPipPlayer() {
        pipPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // the completion listener, and none is set here.
                return false;
            }
        });


        try {
            String filePath = Config.getBroadcastUri();
            // The fallback applies only when the path contains "live.mp4", the file does not
            // exist, and a second storage volume is mounted.
            boolean isLiveFile = filePath.contains("live.mp4");
            if (isLiveFile && !new File(filePath).exists()) {
                // Fall back to the secondary external storage (e.g. SD card)
                String externalFilesPath = StorageUtils.getExternalStoragePath(getContext());
                if (externalFilesPath != null) {
                    // For a volume path such as "/storage/X/Android/data/app/files", the part
                    // before the first "/Android" is kept, giving
                    // "/storage/X/4DLive/live/live.mp4".
                    filePath = externalFilesPath.split("/Android")[0] + "/4DLive/live/live.mp4";
                }
            }
            pipPlayer.setDataSource(filePath);
            pipPlayer.setLooping(true);
            pipPlayer.setSurface(pipSurface);
            mainActivity.setVolume();
            pipPlayer.setVolume(1f, 1f);
            pipPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // The activity is asked to sync with -1 and then reports the live position in
                    // milliseconds. A positive position is advanced by 33 ms before seeking, so
                    // 1000 seeks to 1033, while 0 or less starts from the beginning.
                    mainActivity.syncCurrentPos(-1);
                    int pos = mainActivity.getLivePosition();
                    if (pos > 0) {
                        pos += 33;
                        mp.seekTo(pos);
                    }
                    mp.start();


                }
            });
            pipPlayer.prepareAsync();


        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Wait until both the main and the PIP surfaces are ready
            if ((++preparedSurfaceCount) < 2) {
                return;
            }
            Log.d(TAG, "onSurfaceTextureAvailable@ExternalScreen");


            ExternalScreen.this.surface = new Surface(textureView.getSurfaceTexture());
            ExternalScreen.this.pipSurface = new Surface(pipTextureView.getSurfaceTexture());


            // The PIP player must exist before initPipPlayer configures it, whereas
            // initMediaPlayer builds the main player itself.
            pipPlayer = new MediaPlayer();
            initMediaPlayer();
            initPipPlayer();




        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "onSurfaceTextureDestroyed@ExternalScreen");
            // Returning true lets the TextureView release its SurfaceTexture; the Surfaces
            // wrapping the textures are released separately in onStop.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Initialize media player for VOD, Live, rtsp case.
     */
    public void initMediaPlayer() {
        Log.d(TAG, "[+] initMediaPlayer@ExternalScreen");

        // Every call releases the current player and builds a new one to replace it.
        if (mainMediaPlayer != null) {
            mainMediaPlayer.release();
        }
        mainMediaPlayer = new CustomMediaPlayer(getContext());

        mainMediaPlayer.setOnErrorListener(new CustomMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(CustomMediaPlayer customMediaPlayer, int what, int extra) {
                customMediaPlayer.setState(CustomMediaPlayer.EnumMediaState.Error);

                return false;
            }
        });

        String mainUri = mainActivity.getMainVideoPath();
        Log.d(TAG, "initMediaPlayer#" + mainUri);
        // With no path, the method stops here and leaves a new, unconfigured player in the field.
        if (mainUri == null)
            return;

        try {

            mainMediaPlayer.setUUID(mainActivity.uuid);

            mainMediaPlayer.setProtocol(Config.getNetworkProtocol());
            mainMediaPlayer.setDataSource(mainUri);

            mainMediaPlayer.setLooping(true);


            mainMediaPlayer.setTag(10);
            // Uses the main view's Surface, which the surface callback creates before its first
            // call here; the field is still null if this method runs before both surfaces are
            // ready.
            mainMediaPlayer.setSurface(surface);

            // The callback only records the Prepared state and does not start playback, which is
            // left to mediaPlay.
            mainMediaPlayer.setOnPreparedListener(new CustomMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(CustomMediaPlayer customMediaPlayer) {
                    customMediaPlayer.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                }
            });

            mainMediaPlayer.prepareAsync();


        } catch (FileNotFoundException e) {
            e.printStackTrace();

            mainMediaPlayer.release();
            mainMediaPlayer = new CustomMediaPlayer(mainActivity.getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();

            mainMediaPlayer.release();
            mainMediaPlayer = new CustomMediaPlayer(mainActivity.getApplicationContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();

            mainMediaPlayer.release();
            mainMediaPlayer = new CustomMediaPlayer(mainActivity.getApplicationContext());
        }

        Log.d(TAG, "[-] initMediaPlayer");
    }

    /**
     * Seeks the main player to the given position.
     *
     * @param pos position in milliseconds
     */
    public void syncCurrentPos(int pos) {

            mainMediaPlayer.seekTo(pos);
    }

    /**
     * Passes the track name straight to the main player.
     */
    public void changeMovieByTrack(String track) {

        mainMediaPlayer.selectTrack(track);

    }

    private void changeMovieByTrack(int update) {

        textureView.setScaleFactor(1.0f);

        positionIdx = update;

        currentTrack = mainActivity.getCurrentTrack();
        currentTrack = 0;


        try {

            mainMediaPlayer.selectTrack(currentTrack);


            mediaPlay();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }



    /**
     * n = SWIPE_RIGHT swipes right and SWIPE_LEFT swipes left; any other value does nothing.
     */
    public void selectTrack(int n, int v) {
        switch (n) {
            case CustomMediaPlayer.SWIPE_RIGHT:
                mainMediaPlayer.onSwipeRight();
                break;
            case CustomMediaPlayer.SWIPE_LEFT:
                mainMediaPlayer.onSwipeLeft();
                break;
        }
    }
    /**
     * n = SWIPE_TOP swipes up; every other value swipes down.
     */
    public void setTime(int n) {
        switch (n) {
            case CustomMediaPlayer.SWIPE_TOP:
                mainMediaPlayer.onSwipeTop();
                break;
            default:
                mainMediaPlayer.onSwipeBottom();
                break;
        }
    }
    /**
     * Stops the current player, then initMediaPlayer releases it and builds a new one from the
     * activity's current main video path.
     */
    public void changeTrack(int preIndex) {

        if (mainMediaPlayer != null) {
            mainMediaPlayer.stop();
        }
        initMediaPlayer();
    }

    /**
     * The call is null-guarded, and an IllegalStateException from start is logged rather than
     * thrown; after onStop the field is null, so nothing happens.
     */
    public void mediaPlay() {
        Log.d(TAG, "[+] mediaPlay@externalScreen");
        if (mainMediaPlayer != null) {

            try {
                mainMediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

        Log.d(TAG, "[-] mediaPlay@externalScreen");
    }

    /**
     * Uses the same null guard and logging as mediaPlay, applied to pause.
     */
    public void mediaPause() {

        if (mainMediaPlayer != null) {
            try {
                mainMediaPlayer.pause();
            } catch (IllegalStateException e) {

                e.printStackTrace();

            }
        }

    }


    /**
     * Records the index and resets the stored position, then rebuilds the main player; the new
     * source is whatever mainActivity.getMainVideoPath returns at that moment.
     */
    public void changeVideo(int idx) {

        currentVideoIdx = idx;
        currentPos = 0;

        initMediaPlayer();
    }



    @Override
    protected void onStop() {
        Log.d(TAG, "[+] onStop");
        if (pipPlayer != null) {
            pipPlayer.release();
            pipPlayer = null;
        }

        if (mainMediaPlayer != null) {
            mainMediaPlayer.stop();
            mainMediaPlayer.release();
            mainMediaPlayer = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (pipSurface != null) {
            pipSurface.release();
            pipSurface = null;
        }

        super.onStop();
        Log.d(TAG, "[-] onStop");
    }
    /**
     * true shrinks the PIP view to a fixed 826 by 464 pixel box, and false stretches it to fill
     * its parent.
     */
    public void smallScreenVisible(boolean b){

        RelativeLayout.LayoutParams rlp  = (RelativeLayout.LayoutParams) pipTextureView.getLayoutParams();

        if(b){

            rlp.width = 826;
            rlp.height = 464;

        }else{
            rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        pipTextureView.setLayoutParams(rlp);

    }

    /**
     * Seeks on a new background thread so the caller does not wait. The seek happens only if the
     * player is playing at that moment, and an IllegalStateException from the player is logged as
     * a warning.
     */
    void seekRunnable(final MediaPlayer player, final int pos){
        new Thread(new Runnable() {
            public void run() {

                try {
                    if(player.isPlaying()) {
                        player.seekTo(pos);
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * Works like seekRunnable, but reads the pipPlayer field when the thread runs rather than when
     * the thread is started.
     */
    void seekPIPRunnable(final int pos){
        new Thread(new Runnable() {
            public void run() {

                try {
                    if(pipPlayer.isPlaying()) {
                        pipPlayer.seekTo(pos);
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

}
