/*
 * Runs a multi-camera sports video screen: once storage permission is held, startApp binds the
 * views, and when three TextureView surfaces exist it prepares a main stream player, a broadcast
 * MediaPlayer and then a bird-view stream player. Camera buttons, swipes and event markers call
 * changeMovieByTrack, the track-selection tasks and the seek methods, which keep the main,
 * bird-view and optional external-display players at one shared position, currentPos, usually read
 * from the broadcast player. A one-second timer runs tickAction on the UI thread to update the
 * seek bar, time label, event markers and signboard, and to pause event replays. Mode flags such
 * as bEventMode, bSmallScreenVisible and bVisibleInfoView are shared by the touch handlers, the
 * layout code and the playback methods, and syncOrientation repositions the layout with fixed
 * pixel values for phone and tablet.
 */
package com.dalvezo.sportmediapoc;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvezo.MyActivity;
import com.dalvezo.sportmediapoc.info.FirstFragment;
import com.dalvezo.sportmediapoc.info.InfoPagerAdapter;
import com.dalvezo.sportmediapoc.module.FDLivePlayerCallback;
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;
import com.dalvezo.sportmediapoc.video.CustomTextureView;
import com.dalvezo.util.Log;
import com.dalvezo.util.MediaPlayerString;
import com.dalvezo.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * All state lives in fields of this one activity; the players are driven both from UI-thread
 * handlers and from AsyncTask bodies and short-lived threads, which read and write the same
 * fields.
 */
public class MainActivity extends MyActivity {
    /**
     * Video track shown by the main player; set from trackList in changeMovieByTrack, refreshed
     * from the player on touch release, and used by AsyncSelectTrack as the base for sDir.
     */
    private int currentTrack;
    /**
     * Lower bound of the track range for the current camera position; AsyncSelectTrack refuses any
     * track below it.
     */
    private int minTrack = 1;
    /**
     * Upper bound of that range; a target track above it is ignored by AsyncSelectTrack.
     */
    private int maxTrack = 1;
    /**
     * 0 selects live mode, where markers, event replays and the broadcast-timed seek bar are
     * active; changeVideo sets other values.
     */
    private int currentVideoIdx = 0;

    /**
     * Index 0 is the main view, 1 the small picture-in-picture view and 2 the bird view;
     * initSurface builds surface i from view i.
     */
    private ArrayList<TextureView> textureViewList;

    /**
     * Surfaces in the same order as textureViewList; index 0 feeds the main player, 1 the
     * broadcast player and 2 the bird-view player.
     */
    private ArrayList<Surface> surfaceList;

    /**
     * Filled by loadMetadata; entry n holds the {first, last} track numbers for camera position n
     * in changeMovieByTrack.
     */
    private ArrayList<int[]> trackList;

    /**
     * Last camera position given to changeMovieByTrack; the live button reapplies it when leaving
     * event mode.
     */
    private int positionIdx = 0;

    /**
     * Ordered keys for videoList; the first eight are used as map keys in loadMetadata.
     */
    private ArrayList<String> videoListKeys;
    private HashMap<String, ArrayList<FDVideoInfo>> videoList;


    private TextView tvNYMR;
    private TextView tvNYMH;
    private TextView tvNYMScore8;

    private TextView tvDuration;
    private SeekBar seekBar;
    private Button btnPlay;

    private ImageView ivEvent1;
    private ImageView ivEvent2;
    private ImageView ivEvent3;

    private CustomTextureView textureView;
    private RelativeLayout rlProgressBar;

    private RelativeLayout rlMainTextureView;
    private CustomTextureView smallTextureView;
    /**
     * True while the small view is shown at picture-in-picture size instead of filling its parent;
     * the play button and tap-to-close behaviour depend on it.
     */
    private boolean bSmallScreenVisible = false;

    private static final int MULTIPLE_PERMISSIONS = 1;

    private ImageView ivCameraImg;
    private TextView tvCameraLogo;
    private RelativeLayout rlCameraTitle;
    /**
     * Counts onSurfaceTextureAvailable calls; initSurface runs once the count reaches three and
     * again on any later availability.
     */
    private int preparedSurfaceCount = 0;
    /**
     * Incremented by every onPrepared of the three players and reset in initMediaPlayer; the value
     * 2 marks the main and broadcast players both ready.
     */
    private int preparedPlayerCount = 0;
    private CustomTextureView birdTextureView;
    private Button btn_textureview1;
    private Button btn_textureview2;
    private Button btn_textureview3;
    private Button btn_textureview4;
    private Button btn_textureview5;
    private Button btn_textureview8;
    private Button btn_textureview9;
    private ImageButton btnReplayImg1;
    private ImageButton btnReplayImg2;
    private ImageButton btnReplayImg3;
    private ImageButton btnReplayImg4;
    private ImageButton btnReplayImg5;
    private ImageButton btnReplayImg6;
    private ImageButton btnReplayImg7;
    private RelativeLayout rlBirdViewGroup;
    private Button btnBirdView;
    private RelativeLayout rlBirdView;
    private ImageButton btnBirdViewClose;
    private Button btnBirdViewOpen;
    private boolean dragStart = false;

    /**
     * True while replaying one of the three events from its start time; tickAction pauses playback
     * 10 s into the event and mediaPlay seeks to the event start.
     */
    private boolean bEventMode = false;
    /**
     * Set when the user pauses during an event replay, so the next play resumes instead of seeking
     * back to the event start.
     */
    private boolean isbEventModePause = false;
    /**
     * Event being replayed, 1 to 3, chosen by gotoMarker; 0 means none has been chosen yet.
     */
    private int eventNo = 0;

    /**
     * Position restored after a track change while paused; AsyncSelectTrack seeks to it only when
     * it is above 0, so the initial -1 skips that seek.
     */
    private int pausePos = -1;
    /**
     * Event start times in milliseconds of the broadcast player's position; gotoMarker seeks all
     * players here.
     */
    private int event1Time = 62000;
    private int event2Time = 202000;
    private int event3Time = 242000;

    /**
     * Each view time is its event time plus 10000 ms; outside event mode, tickAction shows the
     * markers only after these times.
     */
    private int event1ViewTime = 72000;
    private int event2ViewTime = 212000;
    private int event3ViewTime = 252000;
    private int mCurrentPosition = -1;

    /**
     * Read from a boolean resource in onCreate; decides between the tablet and phone branches of
     * the layout, icons and hide behaviour.
     */
    private boolean bIsTablet = true;

    public static boolean DEBUG = true;

    public static String TAG = "4DLive";

    /**
     * Requested together in checkPermissions; onRequestPermissionsResult compares results against
     * this array index by index, so its order matters.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Set when a permission request had to be made; startApp then calls initSurface directly
     * instead of waiting only for the surface count.
     */
    private boolean bInstalling = false;
    /**
     * Set when both the main and broadcast players are prepared; changeMovieByTrack consumes it
     * once to start the bird-view player instead of selecting a track.
     */
    private boolean bInit = false;
    boolean bFirst = true;
    /**
     * Set when player loading starts in initMediaPlayer and cleared when the bird view is prepared
     * or when loading fails.
     */
    boolean bLoadFile = false;

    View content;
    Signboard signboard;

    /**
     * Random identifier made once per activity instance and given to both stream players in
     * setUUID.
     */
    String uuid = UUID.randomUUID().toString();

    /**
     * Posts tickAction every second from startApp; cancelled in onDestroy.
     */
    Timer playBackPositionTimer;

    private ViewPager vp;

    /**
     * Number of cameras for the current position, set in changeMovieByTrack; above 1 it sizes the
     * horizontal swipe threshold, otherwise horizontal swipes are ignored.
     */
    private int cameraCount;
    /**
     * Last gesture detected in the current touch, one of the SWIPE_ constants; ACTION_DOWN resets
     * it to SWIPE_NULL.
     */
    private int onSwipe;
    /**
     * Horizontal distance in pixels a drag must cover to switch camera; 0 disables camera swipes.
     */
    private int swipeThreshold;
    /**
     * Vertical distance in pixels a drag must cover to shift time.
     */
    private int timeShiftThresHold;
    private Rect touchRect;

    /**
     * Gesture codes passed to the swipe tasks and, as a track or time argument, to the external
     * screen.
     */
    private static final int SWIPE_NULL = 0;
    private static final int SWIPE_RIGHT = 1;
    private static final int SWIPE_LEFT = 2;
    private static final int SWIPE_TOP = 3;
    private static final int SWIPE_BOTTOM = 4;

    /**
     * Touch start and last trigger point; a swipe resets mLastPoint so long drags fire again each
     * threshold distance.
     */
    private PointF mFirstPoint = null;
    private PointF mLastPoint = null;

    float y1, y2;
    float x1, x2;
    float startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.main2);
        // The screen on/off receiver is registered before the views exist, since clearMedia only
        // touches player and external screen fields.
        registReceiver();

        content = findViewById(android.R.id.content);
        // The signboard is attached to the root content view and is later redrawn by tickAction
        // with whole seconds.
        signboard = new Signboard();
        signboard.setMainView(content);
        // Resource qualifiers decide the value per device configuration, so the flag is read once
        // here before any layout code uses it.
        bIsTablet = getResources().getBoolean(R.bool.isTablet);

        // startApp runs here only on API O_MR1 or later and only when the permission is already
        // held; after a request, onRequestPermissionsResult starts it instead. On lower API levels
        // neither path runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (checkPermissions()) {
                startApp();
            }
        }

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Cancelling the timer stops further tickAction posts before the players are dropped.
        if (playBackPositionTimer != null) {
            playBackPositionTimer.cancel();
            playBackPositionTimer = null;
        }

        // The display listener was registered in onResume and is removed only here, so it stays
        // active across pause.
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
        }

        // Releases or stops every player and dismisses the external screen.
        clearMedia();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check registers the display listener once per activity instance; a null handler
        // delivers callbacks on the calling thread's looper, the main thread here.
        if (displayManager == null) {
            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            displayManager.registerDisplayListener(displayListener, null);
        }
    }

    private DisplayManager displayManager;

    private ExternalScreen externalScreen;

    /**
     * Reacts to external displays: one being added opens the presentation through dualView, one
     * being removed closes it.
     */
    DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            Log.d(TAG, "onDisplayAdded");
            dualView();
        }

        @Override
        public void onDisplayChanged(int displayId) {

        }

        @Override
        public void onDisplayRemoved(int displayId) {
            Log.d(TAG, "onDisplayRemoved");
            // Dropping the reference makes every later externalScreen check skip the external
            // player, and the next dualView builds a new presentation.
            if (externalScreen != null) {
                externalScreen.hide();
                externalScreen.dismiss();
                externalScreen = null;
            }
        }
    };
    private Handler hideBirdviewButtonHandler = null;
    private Runnable hideBirdviewButtonRunnable = null;
    private boolean bVisibleInfoView = false;
    /**
     * Switches the phone screen to the information view: the bird-view panel slides down by its
     * own height, the info view is raised afterwards, and the toolbar is allowed to collapse.
     */
    private void goPhoneMoreInfo() {
        bVisibleInfoView = true;
        btnMoreInformation.setVisibility(View.GONE);
        rlBirdView.setVisibility(View.GONE);
        btnBirdView.setVisibility(View.GONE);
        View view = findViewById(R.id.layout_bird_view);
        // The slide distance is the panel's own height, so it ends just outside its area; rlInfo
        // is brought to the front only after the slide finishes, deferred by one post.
        view.animate().translationY(view.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rlInfo.post(new Runnable() {
                    public void run() {
                        rlInfo.bringToFront();
                    }
                });
            }
        });

        btnMoreCameras.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_camera).setVisibility(View.VISIBLE);

        CollapsingToolbarLayout collapsedToolbar = findViewById(R.id.layout_collapsing_toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsedToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsedToolbar.setLayoutParams(params);
        // enableCollapse sets the same scroll flags again and also turns on scrolling in
        // FirstFragment.
        enableCollapse();

    }

    /**
     * Reverses goPhoneMoreInfo: the bird-view panel returns to its place, the info button
     * reappears, the camera section is hidden and collapsing is disabled.
     */
    public void goCameraMore() {
        bVisibleInfoView = false;
        btnMoreInformation.setVisibility(View.VISIBLE);
        rlBirdView.setVisibility(View.VISIBLE);
        btnBirdView.setVisibility(View.GONE);
        btnBirdView.setEnabled(true);
        // Restarts the 5 s countdown after which hideBirdview hides the panel and brings back the
        // open button.
        asynHideBirdViewButton();

        findViewById(R.id.layout_bird_view).bringToFront();
        // Animations from animate() share one animator per view, so the listener from
        // goPhoneMoreInfo is cleared; otherwise this slide's end would bring rlInfo back to the
        // front.
        findViewById(R.id.layout_bird_view).animate().translationY(0).setListener(null);

        btnMoreCameras.setVisibility(View.GONE);
        findViewById(R.id.layout_camera).setVisibility(View.GONE);

        disableCollapse();
    }
    /**
     * Value 2 slides the bird-view panel up by 1354 px and shows it; any other value slides it
     * back to its resting place. In phone landscape the panel's top margin is 1399 px, so opening
     * puts its top 45 px below the parent's top.
     */
    private void goBirdViewMove(int view) {
        if (view == 2) {
            View view1 = findViewById(R.id.layout_bird_view);
            view1.animate().translationY(-1354f);
            rlBirdView.setVisibility(View.VISIBLE);
            btnBirdView.setVisibility(View.GONE);
            asynHideBirdViewButton();
        } else {
            View view1 = findViewById(R.id.layout_bird_view);
            view1.animate().translationY(0);
        }
    }

    /**
     * Releases the broadcast MediaPlayer, stops the two stream players and dismisses the external
     * screen; each reference is set to null so tickAction and the play methods treat the players
     * as absent.
     */
    private void clearMedia() {
        Log.d(TAG, "[+] clearMedia");

        if (pipPlayer != null) {
            pipPlayer.release();
            pipPlayer = null;
        }

        if (mainMediaPlayer != null) {
            mainMediaPlayer.stop();
            mainMediaPlayer = null;
        }

        if (birdViewPlayer != null) {
            birdViewPlayer.stop();
            birdViewPlayer = null;
        }

        if (externalScreen != null) {
            externalScreen.dismiss();
            externalScreen = null;
        }

        Log.d(TAG, "[-] clearMedia");
    }


    private void registReceiver() {
        registerReceiver(mReceiver, makeUpdateIntentFilter());
    }

    /**
     * Clears all media when the screen turns off; screen-on is received but does nothing.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (DEBUG) {
                Log.d(TAG, "[BroadcastReceiver]action:" + action);
            }

            // The receiver is registered only with the two screen actions, so action is one of
            // them.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                clearMedia();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // The Screen is ON

            }
        }
    };

    /**
     * Every stop finishes the activity, so returning to it runs onCreate and startApp again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        finish();
    }

    /**
     * Builds the filter for screen off and screen on only.
     */
    private static IntentFilter makeUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        return intentFilter;
    }

    /**
     * Returns true when every entry in permissions is already granted; otherwise it requests the
     * missing ones, marks bInstalling and returns false while the answer is pending.
     */
    private boolean checkPermissions() {

        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            result = checkSelfPermission(p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            bInstalling = true;
            requestPermissions(listPermissionsNeeded.toArray(new String[0]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * A denied permission finishes the activity; a granted one calls startApp. Results are matched
     * to this.permissions by index, and a result with a different name at that index is skipped.
     * An empty result array only logs, so the activity stays open without starting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];

                        if (permission.equals(this.permissions[i])) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                                if (DEBUG) {
                                    Log.d(TAG, "영상 재생을 위해 파일 접근 권한이 필요합니다." + i);
                                }

                                finish();

                            } else {
                                if (DEBUG) {
                                    Log.d(TAG, "권한 승인 완료");
                                }

                                startApp();
                            }
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "영상 재생을 위해 파일 접근 권한이 필요합니다. -1");
                    }
                }
            }
            break;
        }
    }

    /**
     * Reapplies the fixed-pixel layout for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        syncOrientation(newConfig.orientation);
    }

    /**
     * Rewrites the layout parameters of the video, marker, progress, bird-view and camera-button
     * views for the given orientation. Tablets only change the video height and marker offsets;
     * phones also resize the progress area, background, bird-view panel and the seven camera
     * buttons.
     */
    private void syncOrientation(int orientation) {
        // The layout parameter objects are the views' own, so the assignments below change those
        // views directly.
        RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) rlMarkerThum1.getLayoutParams();
        RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) rlMarkerThum2.getLayoutParams();
        RelativeLayout.LayoutParams p5 = (RelativeLayout.LayoutParams) rlMarkerThum3.getLayoutParams();

        RelativeLayout.LayoutParams p6 = (RelativeLayout.LayoutParams) rlMainTextureView.getLayoutParams();
        RelativeLayout.LayoutParams p7 = (RelativeLayout.LayoutParams) smallTextureView.getLayoutParams();
        RelativeLayout.LayoutParams p8 = (RelativeLayout.LayoutParams) birdTextureView.getLayoutParams();
        RelativeLayout.LayoutParams p9 = (RelativeLayout.LayoutParams) rlProgress.getLayoutParams();
        RelativeLayout.LayoutParams p10 = (RelativeLayout.LayoutParams) rlProgress2.getLayoutParams();
        RelativeLayout.LayoutParams p111 = (RelativeLayout.LayoutParams) rlProgressBar.getLayoutParams();
        RelativeLayout.LayoutParams p11 = (RelativeLayout.LayoutParams) ivEvent1.getLayoutParams();
        RelativeLayout.LayoutParams p12 = (RelativeLayout.LayoutParams) ivEvent2.getLayoutParams();
        RelativeLayout.LayoutParams p13 = (RelativeLayout.LayoutParams) ivEvent3.getLayoutParams();

        RelativeLayout.LayoutParams p14 = (RelativeLayout.LayoutParams) tvDuration.getLayoutParams();
        RelativeLayout.LayoutParams p15 = (RelativeLayout.LayoutParams) ivLive.getLayoutParams();
        RelativeLayout.LayoutParams p16 = (RelativeLayout.LayoutParams) rlBirdViewGroup.getLayoutParams();
        FrameLayout.LayoutParams p17 = (FrameLayout.LayoutParams) rlMainArea.getLayoutParams();
        RelativeLayout.LayoutParams p18 = (RelativeLayout.LayoutParams) rlBottomBg.getLayoutParams();
        RelativeLayout.LayoutParams p19 = (RelativeLayout.LayoutParams) btnBirdView.getLayoutParams();
        RelativeLayout.LayoutParams p20 = (RelativeLayout.LayoutParams) rlBirdView.getLayoutParams();

        RelativeLayout.LayoutParams pp1 = (RelativeLayout.LayoutParams) btn_textureview1.getLayoutParams();
        RelativeLayout.LayoutParams pp2 = (RelativeLayout.LayoutParams) btn_textureview2.getLayoutParams();
        RelativeLayout.LayoutParams pp3 = (RelativeLayout.LayoutParams) btn_textureview3.getLayoutParams();
        RelativeLayout.LayoutParams pp4 = (RelativeLayout.LayoutParams) btn_textureview4.getLayoutParams();
        RelativeLayout.LayoutParams pp5 = (RelativeLayout.LayoutParams) btn_textureview5.getLayoutParams();
        RelativeLayout.LayoutParams pp6 = (RelativeLayout.LayoutParams) btn_textureview8.getLayoutParams();
        RelativeLayout.LayoutParams pp7 = (RelativeLayout.LayoutParams) btn_textureview9.getLayoutParams();


        // Landscape hides the top bar and gives the video area most of the screen.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            rlTop.setVisibility(View.GONE);
            RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) rlTexture.getLayoutParams();
            if (bIsTablet) {
                r.height = 1600;
                p3.setMarginStart(734);
                p4.setMarginStart(1229);
                p5.setMarginStart(1399);
                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_LANDSCAPE-Tablet");
            } else {
                r.height = 1440;
                p17.height = 2790;
                // The small view is resized only while it is at picture-in-picture size; when
                // hidden it keeps MATCH_PARENT from smallScreenVisible.
                if (bSmallScreenVisible) {
                    p7.width = 826;
                    p7.height = 464;
                }

                // Event icons and their marker thumbnails move together along the progress bar;
                // the bottom margin 157 keeps the thumbnails above the bar.
                p11.setMarginStart(360);
                p3.setMargins(237, 0, 0, 157);
                p12.setMarginStart(1090);
                p4.setMargins(965, 0, 0, 157);
                p13.setMarginStart(1313);
                p5.setMargins(1185, 0, 0, 157);

                p6.width = 2560;
                p9.width = 2400;
                p9.height = 739;
                p9.setMargins(81, 0, 79, 81);
                p10.width = 2400;
                rlProgress2.setBackgroundResource(R.drawable.p_progress_bar_bg2);
                p111.width = 1700;

                p14.setMargins(0, 0, 430, 0);
                p15.setMargins(0, 0, 240, 48);

                // In landscape the background stops being placed below the info view and fills the
                // parent; the portrait branch adds that rule back.
                p18.removeRule(RelativeLayout.BELOW);
                p18.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                p18.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                p18.setMargins(0, 0, 0, 0);

                // The bird-view panel gets fresh parameters of 2400 by 1350 px starting 1399 px
                // down, and its slide is reset to 0 before goBirdViewMove can raise it.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(2400, 1350);
                lp.setMargins(320, 1399, 0, 0);
                View view = findViewById(R.id.layout_bird_view);
                view.animate().translationY(0);
                view.setLayoutParams(lp);

                // In phone landscape the info view is hidden and the panel is opened and closed by
                // its two buttons instead.
                rlInfo.setVisibility(View.INVISIBLE);
                btnBirdViewClose.setVisibility(View.VISIBLE);
                btnBirdViewOpen.setVisibility(View.VISIBLE);

                p16.height = 1350;
                p16.setMargins(0, 0, 0, 0);
                p19.height = 1350;
                p19.setMargins(0, 0, 0, 0);

                p20.height = 1350;

                // Each camera button is 320 by 180 px, a 16:9 box; the margins place the seven
                // buttons over the bird-view picture.
                pp2.width = 320;
                pp2.height = 180;
                pp2.setMargins(1230, 812, 0, 0);

                pp1.width = 320;
                pp1.height = 180;
                pp1.setMargins(1200, 620, 0, 0);

                pp3.width = 320;
                pp3.height = 180;
                pp3.setMargins(1808, 620, 0, 0);

                pp7.width = 320;
                pp7.height = 180;
                pp7.setMargins(1496, 442, 0, 0);

                pp4.width = 320;
                pp4.height = 180;
                pp4.setMargins(1164, 442, 0, 0);

                pp6.width = 320;
                pp6.height = 180;
                pp6.setMargins(830, 442, 0, 0);

                pp5.width = 320;
                pp5.height = 180;
                pp5.setMargins(580, 620, 0, 0);


                btnMoreInformation.setVisibility(View.INVISIBLE);


                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_LANDSCAPE-Phone");
            }

        } else {
            // Portrait shows the top bar and uses the shorter 810 px video height on phones.
            rlTop.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) rlTexture.getLayoutParams();
            if (bIsTablet) {
                r.height = 900;
                p3.setMarginStart(254);
                p4.setMarginStart(749);
                p5.setMarginStart(899);
                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_PORTRAIT-Tablet");

            } else {

                // With the info view open, the panel is hidden first so only the reopen button can
                // bring it back.
                if (bVisibleInfoView) {
                    hideBirdview();
                }
                r.height = 810;
                p17.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                if (bSmallScreenVisible) {
                    p7.width = 479;
                    p7.height = 269;
                }

                p11.setMarginStart(210);
                p3.setMargins(38, 0, 0, 112);
                p12.setMarginStart(595);
                p4.setMargins(423, 0, 0, 112);
                p13.setMarginStart(710);
                p5.setMargins(535, 0, 0, 112);

                p6.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                p9.width = 1375;
                p9.height = 473;
                p9.setMargins(32, 0, 33, 32);

                p10.width = 1375;
                rlProgress2.setBackgroundResource(R.drawable.p_progress_bar_bg);
                p111.width = 1000;

                p14.setMargins(0, 0, 204, 0);
                p15.setMargins(0, 0, 49, 48);
                p18.width = 1440;
                p18.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                p18.setMargins(0, 0, 0, 0);
                p18.addRule(RelativeLayout.BELOW, R.id.layout_info);

                // The bird-view panel fills its parent again; if the info view is open it stays
                // slid down by its own height.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                View view = findViewById(R.id.layout_bird_view);
                view.setLayoutParams(lp);
                if (bVisibleInfoView)
                    view.animate().translationY(view.getHeight());
                else
                    view.animate().translationY(0);
                rlInfo.setVisibility(View.VISIBLE);
                btnBirdViewClose.setVisibility(View.INVISIBLE);
                btnBirdViewOpen.setVisibility(View.INVISIBLE);

                p16.height = 810;
                p16.setMargins(0, 0, 0, 0);
                p19.height = 700;
                p19.setMargins(0, 110, 0, 0);

                p20.height = 810;

                // Portrait camera buttons are 192 by 108 px, the same 16:9 shape at 0.6 of the
                // landscape size.
                pp2.width = 192;
                pp2.height = 108;
                pp2.setMargins(740, 490, 0, 0);

                pp1.width = 192;
                pp1.height = 108;
                pp1.setMargins(720, 380, 0, 0);

                pp3.width = 192;
                pp3.height = 108;
                pp3.setMargins(1080, 380, 0, 0);

                pp7.width = 192;
                pp7.height = 108;
                pp7.setMargins(906, 270, 0, 0);

                pp4.width = 192;
                pp4.height = 108;
                pp4.setMargins(700, 270, 0, 0);

                pp6.width = 192;
                pp6.height = 108;
                pp6.setMargins(490, 270, 0, 0);

                pp5.width = 192;
                pp5.height = 108;
                pp5.setMargins(350, 380, 0, 0);

                // The info button is shown only while the info view is closed.
                if (!bVisibleInfoView)
                    btnMoreInformation.setVisibility(View.VISIBLE);
                else
                    btnMoreInformation.setVisibility(View.INVISIBLE);

                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_PORTRAIT-Phone");
            }
        }
    }

    /**
     * When Config allows it, shows a presentation on the first display in the presentation
     * category, reusing the existing ExternalScreen if there is one.
     */
    private void dualView() {
        if (Config.canExternalScreen()) {
            DisplayManager manager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            if (manager != null) {
                Display displays[] = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                if (displays.length > 0) {
                    Display display = displays[0];
                    Log.d(TAG, "Service using display:" + display.getName());

                    if (externalScreen == null) {
                        externalScreen = new ExternalScreen(MainActivity.this, display);
                    }

                    externalScreen.show(); // show the presentation
                }
            }
        }
    }

    /**
     * Returns the main player's URL, or the default URL when there is none, with every "fhd"
     * replaced by "uhd"; for example "quality=fhd" becomes "quality=uhd".
     */
    public String getMainVideoPath() {
        String videoPath = null;
        if (mainMediaPlayer != null) {
            videoPath = mainMediaPlayer.getUrl();
        }

        if (videoPath == null) {
            videoPath = urls.getDefaultUrl();
        }
        videoPath = videoPath.replace("fhd", "uhd");

        return videoPath;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public CustomMediaPlayer getMainMediaPlayer() {
        return mainMediaPlayer;
    }

    public ArrayList<int[]> getTrackList() {
        return trackList;
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public CustomTextureView getTextureView() {
        return textureView;
    }

    private DefaultContents urls;
    private String mainPlayerDataSourcePath;

    private int mainScreenResolutionX = 1600;
    private int mainScreenResolutionY = 900;

    private RelativeLayout rlTop;
    private RelativeLayout rlTexture;

    private RelativeLayout rlMarkerThum1;
    private RelativeLayout rlMarkerThum2;
    private RelativeLayout rlMarkerThum3;
    private RelativeLayout rlProgress;
    private RelativeLayout rlProgress2;

    private RelativeLayout rlInfo;

    private ImageView ivLive;
    private ImageView ivPlay;

    private ImageButton btnMoreInformation;
    private ImageButton btnMoreCameras;

    /**
     * Binds the views and their handlers, sets the layout for the current orientation, registers
     * the surface listeners that start playback, loads the track table and starts the one-second
     * tick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void startApp() {
        Config.reInit();

        urls = DefaultContents.getInstance();

        rlTop = findViewById(R.id.rlTop);
        rlTexture = findViewById(R.id.rlTexture);
        smallTextureView = findViewById(R.id.id_textureview_small);
        birdTextureView = findViewById(R.id.id_textureview6);
        rlMainTextureView = findViewById(R.id.rlMainTextureView);
        rlBirdViewGroup = findViewById(R.id.rlBirdViewGroup);
        rlMainArea = findViewById(R.id.rlMainArea);
        rlBottomBg = findViewById(R.id.rlBottomBg);
        rlInfo = findViewById(R.id.rlInfo);

        btn_textureview1 = findViewById(R.id.btn_textureview1);
        btn_textureview2 = findViewById(R.id.btn_textureview2);
        btn_textureview3 = findViewById(R.id.btn_textureview3);
        btn_textureview4 = findViewById(R.id.btn_textureview4);
        btn_textureview5 = findViewById(R.id.btn_textureview5);
        btn_textureview8 = findViewById(R.id.btn_textureview8);
        btn_textureview9 = findViewById(R.id.btn_textureview9);

        btnBirdViewClose = findViewById(R.id.btnBirdViewClose);
        btnBirdViewOpen = findViewById(R.id.btnBirdViewOpen);
        rlProgress2 = findViewById(R.id.rlProgress2);
        rlProgressBar = findViewById(R.id.rlProgressBar);
        rlMarkerThum1 = findViewById(R.id.rlMarkerThum1);
        // These listeners run on each touch event the marker view receives, not only on a tap, and
        // return false so the event continues to other handlers.
        rlMarkerThum1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gotoMarker(0);

                return false;
            }
        });
        rlMarkerThum2 = findViewById(R.id.rlMarkerThum2);
        rlMarkerThum2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gotoMarker(1);

                return false;
            }
        });
        rlMarkerThum3 = findViewById(R.id.rlMarkerThum3);
        rlMarkerThum3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gotoMarker(2);

                return false;
            }
        });

        ivEvent1 = findViewById(R.id.ivEvent1);
        ivEvent2 = findViewById(R.id.ivEvent2);
        ivEvent3 = findViewById(R.id.ivEvent3);

        rlProgress = findViewById(R.id.rlProgress);
        rlProgress.setVisibility(View.GONE);

        tvDuration = findViewById(R.id.tvDuration);

        ivLive = findViewById(R.id.ivLive);
        // Acts only while the small view is at picture-in-picture size in live mode: in event mode
        // it leaves event mode and reapplies the current camera, otherwise it restarts the stream
        // players, seeks the main player to the broadcast position and plays.
        ivLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bSmallScreenVisible) {
                    if (currentVideoIdx == 0) {
                        if (bEventMode) {
                            bEventMode = false;
                            changeMovieByTrack(positionIdx);
                            clearGroundSelection();
                        } else {
                            playAll();
                            mainMediaPlayer.seekTo(currentLivePosition());
                            mediaPlay();
                        }
                    }
                }
            }
        });

        btnMoreInformation = findViewById(R.id.btnMoreInformation);
        btnMoreInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPhoneMoreInfo();
            }
        });
        btnBirdViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBirdViewMove(1);
            }
        });
        btnBirdViewOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBirdViewMove(2);
            }
        });

        // The panel starts visible with its open button hidden; the hide timer started at the end
        // of startApp swaps them after 5 s.
        rlBirdView = findViewById(R.id.rlBirdView);
        rlBirdView.setVisibility(View.VISIBLE);
        btnBirdView = findViewById(R.id.btnBirdView);
        btnBirdView.setVisibility(View.GONE);
        btnBirdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlBirdView.setVisibility(View.VISIBLE);
                btnBirdView.setVisibility(View.GONE);
                asynHideBirdViewButton();
            }
        });

        // Placed after every view that syncOrientation reads has been looked up.
        syncOrientation(getResources().getConfiguration().orientation);
        vp = findViewById(R.id.vpInfo);
        InfoPagerAdapter pagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());
        // Phones show a single info page; tablets keep the adapter's own page count.
        if (!bIsTablet) {
            pagerAdapter.setPagerCount(1);
        }
        vp.setAdapter(pagerAdapter);
        vp.setCurrentItem(0);

        ivCameraImg = findViewById(R.id.ivCameraImg);
        rlCameraTitle = findViewById(R.id.rlCameraTitle);
        tvNYMR = findViewById(R.id.tvNYMR);
        tvNYMH = findViewById(R.id.tvNYMH);
        tvNYMScore8 = findViewById(R.id.tvNYMScore8);

        ivPlay = findViewById(R.id.ivPlay);
        btnPlay = findViewById(R.id.btnPlay);
        // Toggles the main player. Pausing outside event mode first aligns all players to the
        // broadcast position; pausing in event mode sets the flag so mediaPlay resumes. Playing
        // aligns positions unless resuming a paused event replay.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainMediaPlayer != null) {
                    if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                        if (bEventMode) {
                            isbEventModePause = true;
                        } else {
                            syncCurrentPos(-1);
                        }

                        mediaPause();
                    } else {
                        if (!bEventMode || !isbEventModePause) {
                            syncCurrentPos(-1);
                        }
                        mediaPlay();
                    }
                }
            }
        });

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Releasing the thumb near a marker replays that event. Progress is seconds out of 302
            // times 100, so the events at 62 s, 202 s and 242 s give 20, 66 and 80, inside the
            // windows 20 to 24, 66 to 70 and 79 to 83.
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                if (currentVideoIdx == 0) {
                    int progress = sb.getProgress();
                    if (progress >= 20 && progress <= 24) {
                        gotoMarker(0);
                    } else if (progress >= 66 && progress <= 70) {
                        gotoMarker(1);
                    } else if (progress >= 79 && progress <= 83) {
                        gotoMarker(2);
                    }
                }
            }
        });

        tvCameraLogo = findViewById(R.id.tvCameraLogo);

        clearGroundSelection();

        textureView = findViewById(R.id.id_textureview);
        // Multi-finger touches and touches while zoomed go to the view's own zoom handling; a
        // single finger at scale 1 is read as a tap, a horizontal camera swipe or a vertical time
        // shift. Returning true consumes every event.
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (null == mainMediaPlayer) {
                    return true;
                }

                if (1 < event.getPointerCount()) {
                    textureView.onTouch(view, event);
                } else if (1 == event.getPointerCount()) {

                    if (((CustomTextureView) view).getScaleFactor() > 1.0f) {
                        textureView.onTouch(view, event);
                    } else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                Log.d(TAG, "ACTION_DOWN : " + onSwipe);
                                mLastPoint.set(event.getX(), event.getY());
                                mFirstPoint.set(event.getX(), event.getY());
                                onSwipe = SWIPE_NULL;
                                swipeThreshold = 0;
                                // Thresholds are recomputed at each touch start. For example, with
                                // a height of 810 px and a division of 9, a vertical drag must
                                // exceed 90 px; with 44 cameras, a range of 4 and a width of 1640
                                // px, round(11.0) = 11 and (1640 - 200) / 11 = 130 px per camera
                                // step.
                                timeShiftThresHold = view.getHeight() / Config.getGestureDivision();
                                if (1 < cameraCount) {
                                    swipeThreshold = Math.round(cameraCount / (float) Config.getGestureRange());
                                    swipeThreshold = (view.getWidth() - 200) / swipeThreshold;
                                }
                                Log.d(TAG, "threshold#" + swipeThreshold + "/ timeshift#" + timeShiftThresHold);
                            }
                            break;
                            case MotionEvent.ACTION_UP: {
                                // These deltas only feed the debug log below; the tap test uses
                                // mFirstPoint and mLastPoint.
                                float dY = y2 - startY;
                                float dX = x2 - startX;

                                if (DEBUG) {
                                    Log.d(TAG, "[onTouch]ACTION_UP deltaY:" + dY + ", deltaX:" + dX);
                                }


                                try {
                                    // Picks up the track the player settled on after any swipes;
                                    // if the player is in a state that throws, the previous value
                                    // is kept.
                                    currentTrack = mainMediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                                dragStart = false;

                                // mLastPoint moves only when a swipe fires, so after a swipe these
                                // distances are not both under 10 px unless the swipe never fired.
                                float x = Math.abs(mLastPoint.x - mFirstPoint.x);
                                float y = Math.abs(mLastPoint.y - mFirstPoint.y);

                                // a tap without a swipe toggles the media controller
                                if (onSwipe == SWIPE_NULL || (x < 10 && y < 10)) {
                                    mediaControllerVisible();
                                }
                            }
                            break;
                            case MotionEvent.ACTION_MOVE: {
                                // Distance is measured from the last trigger point; the larger
                                // axis decides between a camera swipe and a time shift. A 300 px
                                // right drag with a 130 px threshold fires twice, at about 131 px
                                // and again about 131 px later.
                                float dX = event.getX() - mLastPoint.x;
                                float dY = event.getY() - mLastPoint.y;

                                if (Math.abs(dX) > Math.abs(dY)) {
                                    if (0 != swipeThreshold && Math.abs(dX) > swipeThreshold) {
                                        if (dX > 0) {
                                            Log.d(TAG, "onSwipeRight");
                                            onSwipe = SWIPE_RIGHT;
                                        } else {
                                            Log.d(TAG, "onSwipeLeft");
                                            onSwipe = SWIPE_LEFT;
                                        }
                                        mLastPoint.set(event.getX(), event.getY());

                                        // AsyncSwipeTrack gets the swipe of this moment, as the
                                        // onSwipe field may change before it runs. AsyncTask.execute
                                        // runs tasks one at a time on a shared background thread.
                                        new AsyncSwipeTrack().execute(onSwipe);
                                    }
                                } else {
                                    // Downward drags become SWIPE_BOTTOM and upward ones
                                    // SWIPE_TOP, each handed to AsyncSwipePosition.
                                    if (Math.abs(dY) > timeShiftThresHold) {
                                        if (dY > 0) {
                                            Log.d(TAG, "onSwipeBottom");
                                            onSwipe = SWIPE_BOTTOM;
                                        } else {
                                            Log.d(TAG, "onSwipeTop");
                                            onSwipe = SWIPE_TOP;
                                        }
                                        mLastPoint.set(event.getX(), event.getY());

                                        // AsyncSwipePosition switches on this argument, not on
                                        // the onSwipe field.
                                        new AsyncSwipePosition().execute(onSwipe);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                return true;
            }
        });

        // The order main, small, bird must match the surface and player indices used in
        // initSurface and the init tasks.
        textureViewList = new ArrayList<>();
        textureViewList.add(textureView);
        textureViewList.add(smallTextureView);

        // Keeps the small view drawn above the main view; smallScreenVisible then starts it at
        // full size.
        smallTextureView.bringToFront();

        smallScreenVisible(false);

        textureViewList.add(findViewById(R.id.id_textureview6));
        if (bIsTablet) {
            asynHideBirdViewButton();
        }
        // List order maps buttons to camera positions: btn_textureview8, 9, 1, 2, 3, 4 and 5 get
        // tags 3 to 9, which changeMovieByTrack reads as positions 3 to 9.
        positionButtonList = new ArrayList<>();
        positionButtonList.add(findViewById(R.id.btn_textureview8));
        positionButtonList.add(findViewById(R.id.btn_textureview9));
        positionButtonList.add(findViewById(R.id.btn_textureview1));
        positionButtonList.add(findViewById(R.id.btn_textureview2));
        positionButtonList.add(findViewById(R.id.btn_textureview3));
        positionButtonList.add(findViewById(R.id.btn_textureview4));
        positionButtonList.add(findViewById(R.id.btn_textureview5));

        int textureViewSize = textureViewList.size();

        // Runs ten indices: 0 to 2 get surface listeners, 0 and 1 get tap listeners, and 3 to 9
        // map to positionButtonList entries 0 to 6.
        for (int i = 0; i < 10; i++) {
            if (i < textureViewSize) {
                textureViewList.get(i).setTag(i);
                textureViewList.get(i).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                        // Playback starts when the third of the three surfaces is available, so
                        // all three player surfaces can be built at once.
                        if (++preparedSurfaceCount >= 3) {
                            initSurface();
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        // Returning true lets the TextureView release its SurfaceTexture when
                        // destroyed.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                    }
                });
            }

            if (i < 2) {
                textureViewList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag set in the loop identifies the view; a tap on the small view
                        // (tag 1) leaves event mode before closing it.
                        int i = (int) v.getTag();

                        if (1 == i) {
                            bEventMode = false;
                        }
                        if (DEBUG) {
                            Log.d(TAG, "[textureViewList] onClick i:" + i);
                        }
                        // A tap closes picture-in-picture when it is shown; otherwise it toggles
                        // the media controller.
                        if (bSmallScreenVisible) {
                            smallScreenVisible(false);
                        } else {
                            mediaControllerVisible();
                        }
                    }
                });
            }

            if (2 < i && i < 10) {
                positionButtonList.get(i - 3).setTag(i);
                positionButtonList.get(i - 3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag holds the camera position, 3 to 9, passed to changeMovieByTrack.
                        int i = (int) v.getTag();

                        if (DEBUG) {
                            Log.d(TAG, "[positionButtonList] onClick i:" + i);
                        }


                        changeMovieByTrack(i);

                        // In phone landscape, choosing a camera also slides the bird-view panel
                        // closed.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !bIsTablet) {
                            goBirdViewMove(1);
                        }

                        asynHideBirdViewButton();
                    }
                });
            }
        }

        // The track table must exist before the players finish preparing, because that path calls
        // changeMovieByTrack, which reads trackList.
        loadMetadata();

        if (bInstalling) {
            initSurface();
        }

        // Starts at once and repeats every 1000 ms on the timer's own thread.
        playBackPositionTimer = new Timer();
        playBackPositionTimer.schedule(new TimerTask() {
                                           @Override
                                           public void run() {
                                               View content = findViewById(android.R.id.content);
                                               // The timer thread may not touch views, so
                                               // tickAction is posted to the UI thread through the
                                               // content view.
                                               content.post(new Runnable() {
                                                   public void run() {
                                                       tickAction();
                                                   }
                                               });
                                           }
                                       },
                0, 1000);

        btnMoreCameras = findViewById (R.id.btn_cameras);
        btnMoreCameras.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCameraMore();
            }
        });

        findViewById(R.id.layout_camera).setVisibility(View.GONE);


        // The ACTION_DOWN handler writes into these two points instead of allocating new ones.
        mFirstPoint = new PointF();
        mLastPoint = new PointF();

        // Starts with the toolbar pinned; goPhoneMoreInfo later enables collapsing.
        disableCollapse();
        asynHideBirdViewButton();
    }

    /**
     * Restarts the 5 s countdown that hides the bird view panel. A pending run is removed first so
     * repeated calls do not stack.
     */
    private void asynHideBirdViewButton() {
        // Created on first use with the calling thread's looper, the main thread here, so
        // hideBirdview runs on the UI thread.
        if (hideBirdviewButtonHandler == null) {
            hideBirdviewButtonHandler = new Handler();
        }

        if (hideBirdviewButtonRunnable != null) {
            hideBirdviewButtonHandler.removeCallbacks(hideBirdviewButtonRunnable);
        }

        hideBirdviewButtonRunnable = new Runnable() {
            @Override
            public void run() {
                hideBirdview();
            }
        };
        try {
            hideBirdviewButtonHandler.postDelayed(hideBirdviewButtonRunnable, 5000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the bird-view panel and shows the button that reopens it: always on tablets, and on
     * phones only when the info view is closed or the screen is landscape.
     */
    private void hideBirdview() {
        rlBirdView.setVisibility(View.GONE);
        int orientation = getResources().getConfiguration().orientation;

        if (bIsTablet) {
            btnBirdView.setVisibility(View.VISIBLE);
        } else {
            if (!bVisibleInfoView || orientation == Configuration.ORIENTATION_LANDSCAPE) {
                btnBirdView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Busy flags set while the position and track tasks run; each task's finally block clears its
     * flag.
     */
    private boolean bPositionSelecting = false;
    private boolean bTrackSelecting = false;

    /**
     * Replays marker 0, 1 or 2 only when the broadcast position is already past that event: it
     * sets the seek bar, seeks every player to the event start, shows picture-in-picture, enters
     * event mode and plays. Without a broadcast player the position is -1 and nothing happens.
     */
    private void gotoMarker(int marker) {
        if (marker == 0) {
            if (currentLivePosition() > event1Time) {
                // 22 sits inside the 20 to 24 window that onStopTrackingTouch maps back to this
                // marker.
                seekBar.setProgress(22);
                currentPos = event1Time;
                syncCurrentPos(currentPos);

                smallScreenVisible(true);

                bEventMode = true;
                eventNo = 1;

                mediaPlay();
            }
        } else if (marker == 1) {
            if (currentLivePosition() > event2Time) {
                seekBar.setProgress(68);
                currentPos = event2Time;
                syncCurrentPos(currentPos);

                smallScreenVisible(true);

                bEventMode = true;
                eventNo = 2;

                mediaPlay();
            }
        } else if (marker == 2) {
            if (currentLivePosition() > event3Time) {
                seekBar.setProgress(81);
                currentPos = event3Time;
                syncCurrentPos(currentPos);

                smallScreenVisible(true);

                bEventMode = true;
                eventNo = 3;

                mediaPlay();
            }
        }
    }

    /**
     * Fills the fixed camera track table and a sample event catalogue keyed by video path.
     */
    private void loadMetadata() {
        trackList = new ArrayList<>();
        // Index is the camera position from changeMovieByTrack; for example position 5 covers
        // tracks 2 to 52 and position 2 only track 132.
        trackList.add(new int[]{1, 1});
        trackList.add(new int[]{1, 1});
        trackList.add(new int[]{132, 132});
        trackList.add(new int[]{134, 134});
        trackList.add(new int[]{135, 135});
        trackList.add(new int[]{2, 52});
        trackList.add(new int[]{53, 102});
        trackList.add(new int[]{103, 112});
        trackList.add(new int[]{113, 121});
        trackList.add(new int[]{122, 131});
        trackList.add(new int[]{133, 133});

        videoListKeys = new ArrayList<>();
        videoListKeys.add("rtsp://192.168.0.62:1935/vod/event.mp4");
        videoListKeys.add("rtsp://192.168.0.62:1935/vod/event.mp4");
        videoListKeys.add("rtsp://192.168.0.25/birdsview.4ds?type=vod&quality=sd");
        videoListKeys.add("rtsp://192.168.0.62:1935/vod/event.mp4");
        videoListKeys.add("rtsp://192.168.0.25/broadcast.4ds?type=vod&quality=fhd");
        videoListKeys.add("rtsp://192.168.0.25/broadcast.4ds?type=vod&quality=fhd");
        videoListKeys.add("rtsp://192.168.0.25/position_p.4ds?type=vod&quality=fhd");
        videoListKeys.add("rtsp://192.168.0.25/birdsview.4ds?type=vod&quality=sd");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/Samsung Nature 4K Demo.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/1.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/2.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/3.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/4.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/5.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/6.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/7.mp4");

        // Several keys are equal strings, so later puts replace earlier lists: indexes 0, 1 and 3
        // share one key, 2 and 7 another, 4 and 5 a third. The map ends with four entries holding
        // the lists put under indexes 3, 5, 6 and 7.
        videoList = new HashMap<>();
        ArrayList<FDVideoInfo> videoInfoList = new ArrayList<>();

        // Start times and durations are in seconds; the three event entries at 49, 297 and 359 s
        // fall within the 430 s live entry.
        FDVideoInfo fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.Live);
        fdVideoInfo.setInning(6);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.All);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(430);
        fdVideoInfo.setPlayer("ALL");
        fdVideoInfo.setHotSpot("Bird View");
        videoInfoList.add(fdVideoInfo);

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.Hit);
        fdVideoInfo.setInning(6);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(49);
        fdVideoInfo.setDuration(5);
        fdVideoInfo.setPlayer("AZD, #44 Paul Goldschmidt");
        fdVideoInfo.setHotSpot("C");
        videoInfoList.add(fdVideoInfo);

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.Hit);
        fdVideoInfo.setInning(6);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(297);
        fdVideoInfo.setDuration(5);
        fdVideoInfo.setPlayer("AZD, #13 Nick Ahmed");
        fdVideoInfo.setHotSpot("C");
        videoInfoList.add(fdVideoInfo);

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.HomeOut);
        fdVideoInfo.setInning(6);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(359);
        fdVideoInfo.setDuration(5);
        fdVideoInfo.setPlayer("AZD, #44 Paul Goldschmidt");
        fdVideoInfo.setHotSpot("C");
        videoInfoList.add(fdVideoInfo);

        videoList.put(videoListKeys.get(0), videoInfoList);

        videoInfoList = new ArrayList<>();

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.Hit);
        fdVideoInfo.setInning(1);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("SFG, #22 McCutchen");
        fdVideoInfo.setHotSpot("C");
        videoInfoList.add(fdVideoInfo);

        videoList.put(videoListKeys.get(1), videoInfoList);

        videoInfoList = new ArrayList<>();

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.DoublePlay);
        fdVideoInfo.setInning(1);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("AZD, #13 Nick Ahmed");
        fdVideoInfo.setHotSpot("C -> 2B -> 1B");
        videoInfoList.add(fdVideoInfo);

        videoList.put(videoListKeys.get(2), videoInfoList);

        videoInfoList = new ArrayList<>();

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.Hit);
        fdVideoInfo.setInning(2);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("AZD, #14 Eduardo Escobar");
        fdVideoInfo.setHotSpot("C");
        videoInfoList.add(fdVideoInfo);

        videoList.put(videoListKeys.get(3), videoInfoList);

        videoInfoList = new ArrayList<>();

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.StrikeOut);
        fdVideoInfo.setInning(2);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("SFG, #40 Madison Bumgarner");
        fdVideoInfo.setHotSpot("C");
        videoInfoList.add(fdVideoInfo);

        videoList.put(videoListKeys.get(4), videoInfoList);

        videoInfoList = new ArrayList<>();

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.DoublePlay);
        fdVideoInfo.setInning(2);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("AZD, #4 Ketel Marte");
        fdVideoInfo.setHotSpot("C -> 2B -> 1B ");
        videoInfoList.add(fdVideoInfo);

        videoList.put(videoListKeys.get(5), videoInfoList);

        videoInfoList = new ArrayList<>();

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.BatFlip);
        fdVideoInfo.setInning(3);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("SFG, #40 Madison Bumgarner");
        fdVideoInfo.setHotSpot("C");
        videoInfoList.add(fdVideoInfo);

        videoList.put(videoListKeys.get(6), videoInfoList);

        videoInfoList = new ArrayList<>();

        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.SecondSliding);
        fdVideoInfo.setInning(3);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("SFG, #12 Joe Panik");
        fdVideoInfo.setHotSpot("2B");
        videoInfoList.add(fdVideoInfo);

        videoList.put(videoListKeys.get(7), videoInfoList);
    }

    public int getLivePosition() {
        if (mainMediaPlayer == null) {
            return 0;
        }
        return mainMediaPlayer.getCurrentPosition();
    }

    /**
     * Called every second and on camera and player changes. In live mode it shows the event icons
     * and marker thumbnails, pauses event replays after 10 s and fills the seek bar and time
     * label; otherwise it shows the main player's elapsed time. It then redraws the signboard from
     * the broadcast position.
     */
    private void tickAction() {
        if (mainMediaPlayer != null) {
            if (currentVideoIdx == 0) {
                // Marker visibility follows the broadcast player's position, not the main
                // player's.
                int time = pipPlayer.getCurrentPosition();
                if (time < event1Time) {
                    ivEvent1.setVisibility(View.GONE);
                    ivEvent2.setVisibility(View.GONE);
                    ivEvent3.setVisibility(View.GONE);

                    rlMarkerThum1.setVisibility(View.GONE);
                    rlMarkerThum2.setVisibility(View.GONE);
                    rlMarkerThum3.setVisibility(View.GONE);
                } else {
                    // In event mode icons appear at the event times; otherwise they wait for the
                    // view times, 10 s later. A thumbnail stays visible for 5 s after its time and
                    // only while the media controller is shown.
                    if (bEventMode) {
                        if (time > event1Time) {
                            ivEvent1.setVisibility(View.VISIBLE);
                            if (time > event1Time + 5000) {
                                rlMarkerThum1.setVisibility(View.GONE);
                            } else if (bShownMediaController) {
                                rlMarkerThum1.setVisibility(View.VISIBLE);
                            }
                        }
                        if (time > event2Time) {
                            ivEvent2.setVisibility(View.VISIBLE);
                            if (time > event2Time + 5000) {
                                rlMarkerThum2.setVisibility(View.GONE);
                            } else if (bShownMediaController) {
                                rlMarkerThum2.setVisibility(View.VISIBLE);
                            }
                        }
                        if (time > event3Time) {
                            ivEvent3.setVisibility(View.VISIBLE);
                            if (time > event3Time + 5000) {
                                rlMarkerThum3.setVisibility(View.GONE);
                            } else if (bShownMediaController) {
                                rlMarkerThum3.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (time > event1ViewTime) {
                            ivEvent1.setVisibility(View.VISIBLE);
                            if (time > event1ViewTime + 5000) {
                                rlMarkerThum1.setVisibility(View.GONE);
                            } else if (bShownMediaController) {
                                rlMarkerThum1.setVisibility(View.VISIBLE);
                            }
                        }
                        if (time > event2ViewTime) {
                            ivEvent2.setVisibility(View.VISIBLE);
                            if (time > event2ViewTime + 5000) {
                                rlMarkerThum2.setVisibility(View.GONE);
                            } else if (bShownMediaController) {
                                rlMarkerThum2.setVisibility(View.VISIBLE);
                            }
                        }
                        if (time > event3ViewTime) {
                            ivEvent3.setVisibility(View.VISIBLE);
                            if (time > event3ViewTime + 5000) {
                                rlMarkerThum3.setVisibility(View.GONE);
                            } else if (bShownMediaController) {
                                rlMarkerThum3.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                if (bEventMode) {
                    // Whole seconds of the main player; 72, 212 and 252 are 10 s after the event
                    // starts at 62, 202 and 242 s, where the replay pauses.
                    int i = (int) (mainMediaPlayer.getCurrentPosition() / 1000f);
                    if (eventNo == 1 && i > 72) {
                        mediaPause();
                        if (DEBUG) {
                            Log.d(TAG, "eventMode - pause");
                        }
                    } else if (eventNo == 2 && i > 212) {
                        mediaPause();
                        if (DEBUG) {
                            Log.d(TAG, "eventMode - pause");
                        }
                    } else if (eventNo == 3 && i > 252) {
                        mediaPause();
                        if (DEBUG) {
                            Log.d(TAG, "eventMode - pause");
                        }
                    }

                    if (DEBUG) {
                        Log.d(TAG, "eventMode - eventNo:" + eventNo + ", i:" + i);
                    }

                    // The seek bar scale assumes 302 s; for example, 151 s gives (int)(151 / 302 *
                    // 100) = 50.
                    int progress = (int) (i / 302f * 100f);
                    seekBar.setProgress(progress);

                    int sec = (i % 60);
                    int min = i / 60;
                    // Seconds are zero-padded and appended to a fixed prefix; 62 s gives "1:02",
                    // shown as "03:11:02".
                    String string = min + ":" + ((sec < 10) ? ("0" + sec) : (sec));
                    tvDuration.setText("03:1" + string);
                } else {
                    int i = (int) (time / 1000f);

                    int progress = (int) (i / 302f * 100f);
                    seekBar.setProgress(progress);
                    int sec = (i % 60);
                    int min = i / 60;
                    String string = min + ":" + ((sec < 10) ? ("0" + sec) : (sec));
                    tvDuration.setText("03:1" + string);
                }
            } else {
                ivEvent1.setVisibility(View.GONE);
                ivEvent2.setVisibility(View.GONE);
                ivEvent3.setVisibility(View.GONE);

                rlMarkerThum1.setVisibility(View.GONE);
                rlMarkerThum2.setVisibility(View.GONE);
                rlMarkerThum3.setVisibility(View.GONE);

                int t = getCurrentPosition(0);
                if (t >= 0) {
                    // Tenths of a second drive the seek bar and whole seconds the label; for
                    // example, 7500 ms gives progress 75 and the label "00:00:07".
                    int o = (int) (t / 100f);
                    seekBar.setProgress(o);

                    int m = o / 10;
                    String s = "";
                    if (m < 10) {
                        s += "0";
                        s += m;
                    } else {
                        s += m;
                    }
                    tvDuration.setText("00:00:" + s);
                }
            }

            int time = getCurrentPosition(1);
            // No signboard update until the broadcast player reports a positive position.
            if (time <= 0) {
                return;
            }
            liveCurrentPos = time;

            // Whole seconds; for example, 62500 ms becomes 62.
            int currentTimeSec = (int) (liveCurrentPos / 1000f);
            signboard.draw(currentTimeSec);
        } else {
            try {
                ivEvent1.setVisibility(View.GONE);
                ivEvent2.setVisibility(View.GONE);
                ivEvent3.setVisibility(View.GONE);

                rlMarkerThum1.setVisibility(View.GONE);
                rlMarkerThum2.setVisibility(View.GONE);
                rlMarkerThum3.setVisibility(View.GONE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches to video index videoIdx, resetting the seek bar and position; only index 0, live
     * mode, shows the live button and the "-00:00:00" label.
     */
    public void changeVideo(int videoIdx) {
        clearGroundSelection();
        currentVideoIdx = videoIdx;
        seekBar.setProgress(0);
        currentPos = 0;
        ivLive.setVisibility(View.GONE);
        if (videoIdx == 0) {
            tvDuration.setText("-00:00:00");
            ivLive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases any earlier surfaces, wraps the SurfaceTextures of the three views in new Surfaces
     * and starts player setup; each view's SurfaceTexture must already be available.
     */
    private void initSurface() {
        if (surfaceList != null) {
            for (int i = 0; i < surfaceList.size(); i++) {
                surfaceList.get(i).release();
            }
        }
        surfaceList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            surfaceList.add(new Surface(textureViewList.get(i).getSurfaceTexture()));
        }

        initMediaPlayer();
    }

    /**
     * Leaves event mode, shows the pause icon, creates any missing player, resets the prepared
     * count and duration sentinel, then prepares the main and broadcast players; the bird-view
     * player is prepared later, once both report ready.
     */
    private void initMediaPlayer() {
        Log.d(TAG, "initMediaPlayer");

        bEventMode = false;
        if (ivPlay != null) {
            if (bIsTablet) {
                ivPlay.setImageResource(R.drawable.pause); //for Tablet
            } else {
                ivPlay.setImageResource(R.drawable.p_pause); //for Mobile
            }
        }

        // Run before the players are configured so the marker and label views match the current
        // state.
        tickAction();

        if (pipPlayer == null) {
            pipPlayer = new MediaPlayer();
        }

        if (mainMediaPlayer == null)
            mainMediaPlayer = new CustomMediaPlayer(this);

        if (birdViewPlayer == null)
            birdViewPlayer = new CustomMediaPlayer(this, new FDLivePlayerCallback() {
                // When the bird-view player reports a speed of 0, the broadcast, main and external
                // picture-in-picture players are each seeked to 0 on their own threads.
                @Override
                public void getCurrentPlayInfo(int playType, int playSpeed, int fFTime, long id) {
                    if (playSpeed == 0) {
                        Log.i(TAG, "getCurrentPlayInfo#" + playSpeed);
                        if (externalScreen != null) {
                            externalScreen.seekPIPRunnable(0);
                        }
                        seekRunnable(pipPlayer, 0);
                        seekRunnable(mainMediaPlayer, 0);
                    }
                }
            });

        preparedPlayerCount = 0;
        mainDuration = DEFAULT_DURATION;


        bLoadFile = true;
        AsyncInitMediaPlayer(0);
        AsyncInitMediaPlayer(1);
    }

    /**
     * Track info from the first player whose onPrepared records the duration.
     */
    private MediaPlayer.TrackInfo[] ti;

    /**
     * Sets up the broadcast MediaPlayer with error and info logging, a looping data source and the
     * given surface, and counts it toward the two players needed before the bird view starts.
     */
    private void prepareMediaPlayer(MediaPlayer player, String path, Surface surface) throws IOException {
        Log.d(TAG, "[+] prepareMediaPlayer@" + path);

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String str = String.format("%d : %d@onError", what, extra);
                Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();

                // Returning false lets MediaPlayer also call its completion listener after the
                // toast.
                return false;
            }
        });

        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int which, int extra) {
                Log.d(TAG, String.format("%s(%d,%d)@MediaPlayer::onInfo", MediaPlayerString.infoToString(which), which, extra));
                return false;
            }
        });

        // If a live.mp4 path does not exist, the same relative path is tried on the second
        // external storage volume. For example, "/storage/ABCD-1234/Android/data/<pkg>/files" is
        // cut at "/Android", giving "/storage/ABCD-1234/4DLive/live/live.mp4". With only one
        // mounted volume, a toast is shown and the original path is still used.
        if (path.contains("live.mp4") && !new File(path).exists()) {
            String externalFilesPath = StorageUtils.getExternalStoragePath(this);
            if (externalFilesPath != null) {
                String externalSdRootPath = externalFilesPath.split("/Android")[0];
                path = externalSdRootPath + "/4DLive/live/live.mp4";
            } else {
                alertMsg("재생 파일이 존재하지 않습니다");
            }
        }

        player.setDataSource(path);
        player.setLooping(true);
        player.prepareAsync();

        // The prepared listener is attached after prepareAsync; MediaPlayer delivers onPrepared
        // through the looper of the thread that created it, so on the main thread the callback
        // runs after this method returns.
        player.setSurface(surface);

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparedPlayerCount++;
                try {
                    // Only the first prepared player, while mainDuration still holds the -1
                    // sentinel or 0, records the duration that AsyncSelectPosition uses as its
                    // upper bound.
                    if (DEFAULT_DURATION == mainDuration || 0 == mainDuration) {
                        mainDuration = mp.getDuration();
                        ti = mp.getTrackInfo();
                    }
                } catch (IllegalStateException e) {
                    bLoadFile = false;
                    e.printStackTrace();
                }

                Log.d(TAG, String.format("preparedPlayerCount@prepareMediaPlayer %d ", preparedPlayerCount)+bFirst +" " + currentVideoIdx);
                // The second prepared player of the pair starts the next step; with bFirst set or
                // in live mode that is the external display and camera position 0, which in turn
                // starts the bird view.
                if (preparedPlayerCount == 2) {
                    bInit = true;
                    if (bFirst || currentVideoIdx == 0) {
                        dualView();

                        changeMovieByTrack(0);
                    } else {
                        initGroundMediaPlayer(2);
                    }
                }

                // Runs on every prepare so the broadcast volume matches whether an external screen
                // exists.
                setVolume();
            }
        });

        Log.d(TAG, "[-] prepareMediaPlayer");
    }

    /**
     * Configures the main stream player with the shared UUID, the configured network protocol and
     * tag 1, then prepares it; its onPrepared marks it Prepared and counts toward the pair, as in
     * prepareMediaPlayer.
     */
    private void prepareStreamPlayer(@NotNull CustomMediaPlayer mediaPlayer, String path, Surface surface) throws IOException {
        Log.d(TAG, "[+] prepareStreamPlayer@" + path);

        mediaPlayer.setOnErrorListener(new CustomMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(CustomMediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        mediaPlayer.setUUID(uuid);
        mediaPlayer.setProtocol(Config.getNetworkProtocol());
        mediaPlayer.setDataSource("EMPTY");
        mediaPlayer.setLooping(true);
        mediaPlayer.setTag(1);
        mediaPlayer.setSurface(surface);

        mediaPlayer.setOnPreparedListener(new CustomMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(CustomMediaPlayer mp) {
                preparedPlayerCount++;

                mp.setState(CustomMediaPlayer.EnumMediaState.Prepared);

                Log.d(TAG, String.format("preparedPlayerCount@prepareStreamPlayer %d ", preparedPlayerCount)+bFirst +" " + currentVideoIdx);
                if (preparedPlayerCount == 2) {
                    bInit = true;

                    if (bFirst || currentVideoIdx == 0) {
                        dualView();
                        changeMovieByTrack(0);
                    } else {
                        initGroundMediaPlayer(2);
                    }
                }
            }
        });

        // Called last so the prepared listener and surface are already in place.
        mediaPlayer.prepareAsync();

        Log.d(TAG, "[-] prepareStreamPlayer");
    }

    /**
     * Prepares player 0, the main stream player on surface 0, or player 1, the broadcast player on
     * surface 1, on the calling thread; the AsyncTask class of the same name does the same work in
     * doInBackground.
     */
    void AsyncInitMediaPlayer(int i) {
        if (i == 0 && mainMediaPlayer != null) {
            try {
                prepareStreamPlayer(mainMediaPlayer, urls.getDefaultUrl(), surfaceList.get(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (1 == i) {
            try {
                prepareMediaPlayer(pipPlayer, urls.getBroadcastUrl(), surfaceList.get(1));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class AsyncInitMediaPlayer extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            int i = integers[0];

            if (i == 0 && mainMediaPlayer!= null) {
                try {
                    prepareStreamPlayer(mainMediaPlayer, urls.getDefaultUrl(), surfaceList.get(i));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (1 == i) {
                try {
                    prepareMediaPlayer(pipPlayer, urls.getBroadcastUrl(), surfaceList.get(i));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Starts the bird-view player from the bird-view URL in a background task; without a bird-view
     * player it clears bLoadFile and returns.
     */
    private void initGroundMediaPlayer(int i) {
        if (birdViewPlayer == null) {
            bLoadFile = false;
            return;
        }

        AsyncInitGroundMediaPlayerFromBirdView asyncInitGroundMediaPlayer = new AsyncInitGroundMediaPlayerFromBirdView();
        asyncInitGroundMediaPlayer.execute(urls.getBirdViewUrl());
    }

    /**
     * Configures the bird-view player with the shared UUID, protocol, bird-view URL, tag 2 and
     * surface 2; once prepared it starts both the bird-view and broadcast players, each on its own
     * thread.
     */
    public class AsyncInitGroundMediaPlayerFromBirdView extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            if (DEBUG) {
                Log.d(TAG, "[AsyncInitGroundMediaPlayerFromBirdView] i:" + 2);
            }

            try {
                birdViewPlayer.setOnErrorListener(new CustomMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(CustomMediaPlayer mp, int what, int extra) {
                        mp.setState(CustomMediaPlayer.EnumMediaState.Error);
                        return false;
                    }
                });
                birdViewPlayer.setUUID(uuid);
                birdViewPlayer.setProtocol(Config.getNetworkProtocol());

                birdViewPlayer.setDataSource(strings[0]);
                birdViewPlayer.setLooping(true);
                birdViewPlayer.setTag(2);

                // Surface index 2 belongs to the bird-view TextureView.
                birdViewPlayer.setSurface(surfaceList.get(2));

                birdViewPlayer.setOnPreparedListener(new CustomMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(CustomMediaPlayer mp) {
                        mp.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                        preparedPlayerCount++;
                        mp.getTag();
                        try {
                            bLoadFile = false;
                            // Both starts run on separate threads, so their order is not fixed; a
                            // failure to start clears bLoadFile and is logged.
                            startRunnable(mp);
                            startRunnable(pipPlayer);

                        } catch (IllegalStateException e) {
                            bLoadFile = false;
                            e.printStackTrace();
                            Log.w(TAG, e.getMessage(), e);
                        } catch (RuntimeException e) {
                            bLoadFile = false;
                            e.printStackTrace();
                            Log.w(TAG, e.getMessage(), e);
                        }
                    }
                });
                // prepareAsync posts onPrepared, which is dropped unless surface and listener are set.
                birdViewPlayer.prepareAsync();
            } catch (IOException e) {
                bLoadFile = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                bLoadFile = false;
                e.printStackTrace();
            }

            return null;
        }
    }

    @Deprecated
    public class AsyncInitGroundMediaPlayer extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... integers) {
            return null;
        }
    }

    /**
     * Switches the main view to a camera position 0 to 10: sets the track range and swipe camera
     * count, the title and picture-in-picture mode, aligns positions outside event mode, then asks
     * the main and external players for that path and parameter on new threads. The first call
     * after both players are ready instead starts the bird-view player.
     */
    private void changeMovieByTrack(int positionIdx) {
        Log.d(TAG, "[+] changeMovieByTrack#" + positionIdx);

        String path = null;
        String param = null;

        // Any zoom from the previous camera is reset.
        textureView.setScaleFactor(1.0f);

        this.positionIdx = positionIdx;

        tickAction();

        // Live mode uses trackList as is; otherwise the values are shifted: for position 5, {2,
        // 52} becomes min 1, max 50 and current 0.
        if (currentVideoIdx == 0) {
            minTrack = trackList.get(positionIdx)[0];
            maxTrack = trackList.get(positionIdx)[1];
            currentTrack = trackList.get(positionIdx)[0];
        } else {
            // Outside live mode position 1 means going back to live, which changeVideo does before
            // returning.
            if (positionIdx == 1) {
                changeVideo(0);

                return;
            }
            minTrack = trackList.get(positionIdx)[0] - 1;
            maxTrack = trackList.get(positionIdx)[1] - 2;
            currentTrack = trackList.get(positionIdx)[0] - 2;
        }

        cameraCount = 0;

        // Positions 0 and 1 are the broadcast view with track 0; outside live mode they keep
        // picture-in-picture.
        if (positionIdx == 0 || positionIdx == 1) {
            currentTrack = 0;

            if (currentVideoIdx == 0) {
                smallScreenVisible(false);
            } else {
                smallScreenVisible(true);
            }

            tvCameraLogo.setText ("Broadcast");
            ivCameraImg.setVisibility(View.INVISIBLE);
        } else {
            smallScreenVisible(true);

            if (positionIdx == 2) {
                tvCameraLogo.setText ("Bird view");
                ivCameraImg.setVisibility(View.INVISIBLE);

                path = urls.getBirdViewUrl();
            } else if (positionIdx == 3) {
                tvCameraLogo.setText ("Second - Third");
                ivCameraImg.setVisibility(View.INVISIBLE);

                path = urls.get2nd3rdUrl();

                param = "position_2_3";

                cameraCount = 1;
            } else if (positionIdx == 4) {
                tvCameraLogo.setText ("First - Second");
                ivCameraImg.setVisibility(View.INVISIBLE);

                path = urls.get1st2ndUrl();
                param = "position_1_2";

                cameraCount = 1;
            } else if (positionIdx == 5) {
                tvCameraLogo.setText ("Pitcher");
                ivCameraImg.setVisibility(View.VISIBLE);

                path = urls.getPitcherUrl();
                param = "position_p";

                cameraCount = 44;
            } else if (positionIdx == 6) {
                tvCameraLogo.setText ("Hitter");
                ivCameraImg.setVisibility(View.VISIBLE);
                path = urls.getHitterUrl();
                param = "position_c";

                cameraCount = 48;
            } else if (positionIdx == 7) {
                tvCameraLogo.setText ("First base");
                ivCameraImg.setVisibility(View.VISIBLE);

                path = urls.get1stBaseUrl();
                param = "position_1";

                cameraCount = 10;
            } else if (positionIdx == 8) {
                tvCameraLogo.setText ("Second base");
                ivCameraImg.setVisibility(View.VISIBLE);

                path = urls.get2ndBaseUrl();
                param = "position_2";

                cameraCount = 10;
            } else if (positionIdx == 9) {
                tvCameraLogo.setText ("Third base");
                ivCameraImg.setVisibility(View.VISIBLE);

                path = urls.get3rdBaseUrl();
                param = "position_3";

                cameraCount = 10;
            } else if (positionIdx == 10) {
                tvCameraLogo.setText ("Pitcher Hitter");
                ivCameraImg.setVisibility(View.INVISIBLE);
            }
        }

        try {
            if (!bEventMode) {
                syncCurrentPos(-1);
            }

            // bInit is consumed here, so only the first camera change after both players are ready
            // starts the bird view, and later calls select tracks.
            if (bInit) {
                bInit = false;
                if (bFirst || currentVideoIdx == 0) {
                    initGroundMediaPlayer(2);
                }
            } else {
                Log.d(TAG, "[changeMovieByTrack] url: " + path);
                if (mainMediaPlayer != null) {
                    if (externalScreen != null) {
                        // Copies for the thread; the external screen is given the uhd variant of
                        // the same path.
                        String finalUrl = path;
                        String finalParam = param;
                        new Thread(new Runnable() {
                            public void run() {
                                // the external screen plays the uhd variant of the same stream
                                externalScreen.mainMediaPlayer.selectTrack(finalUrl != null ? finalUrl.replace("fhd", "uhd") : null, finalParam);
                            }
                        }).start();
                    }
                    String finalPath1 = path;
                    String finalParam1 = param;

                    new Thread(new Runnable() {
                        public void run() {
                            mainMediaPlayer.selectTrack(finalPath1, finalParam1);
                        }

                    }).start();
                }
            }
        } catch (IllegalStateException e) {
            bLoadFile = false;
            e.printStackTrace();
        } catch (RuntimeException e) {
            bLoadFile = false;
            e.printStackTrace();
        }
    }

    /**
     * Pauses only a Started main player, together with the external player, and switches the icon
     * to play for the device type.
     */
    private void mediaPause() {
        if (mainMediaPlayer != null && mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
            if (currentVideoIdx == 0) {
                if (externalScreen != null) {
                    externalScreen.mainMediaPlayer.pause();
                }
                mainMediaPlayer.pause();

                if (bIsTablet)
                    ivPlay.setImageResource(R.drawable.play); // for Tablet
                else
                    ivPlay.setImageResource(R.drawable.p_play); // for Mobile

            } else {
                mainMediaPlayer.pause();
                if (externalScreen != null) {
                    externalScreen.mainMediaPlayer.pause();
                }
                if (bIsTablet)
                    ivPlay.setImageResource(R.drawable.play); // for Tablet
                else
                    ivPlay.setImageResource(R.drawable.p_play); // for Mobile

            }
        }
    }


    /**
     * Starts only a main player that is not already Started. In event mode it either resumes after
     * a user pause by restarting the stream players, or seeks main and bird view to the chosen
     * event start and starts them; outside event mode it starts main and external players.
     */
    private void mediaPlay() {
        Log.d(TAG, "[+] mediaPlay");

        if (mainMediaPlayer != null && mainMediaPlayer.getState() != CustomMediaPlayer.EnumMediaState.Started) {
            if (bEventMode) {
                if (isbEventModePause) {
                    isbEventModePause = false;
                    playAll();
                    if (externalScreen != null) {
                        externalScreen.mediaPlay();
                    }
                } else {
                    // Defaults to the first event's start if eventNo is not 1 to 3.
                    int position = event1Time;

                    if (eventNo == 1) {
                        position = event1Time;
                        mainMediaPlayer.seekTo(event1Time);
                    } else if (eventNo == 2) {
                        position = event2Time;
                        mainMediaPlayer.seekTo(event2Time);
                    } else if (eventNo == 3) {
                        position = event3Time;
                        mainMediaPlayer.seekTo(event3Time);
                    }

                    if (mainMediaPlayer != null) {
                        mainMediaPlayer.seekTo(position);
                        if (mainMediaPlayer.getState() != CustomMediaPlayer.EnumMediaState.Started)
                            mainMediaPlayer.start();
                    }

                    birdViewPlayer.seekTo(position);
                    if (birdViewPlayer.getState() != CustomMediaPlayer.EnumMediaState.Started) {
                        birdViewPlayer.start();
                    }

                    if (externalScreen != null) {
                        externalScreen.mainMediaPlayer.start();
                    }
                }
            } else {
                if (mainMediaPlayer != null) {
                    mainMediaPlayer.start();
                }
                if (externalScreen != null) {
                    externalScreen.mainMediaPlayer.start();
                }
            }

            if (bIsTablet)
                ivPlay.setImageResource(R.drawable.pause); // for Tablet
            else
                ivPlay.setImageResource(R.drawable.p_pause); // for Mobile
        }

        Log.d(TAG, "[-] mediaPlay");
    }

    /**
     * Index 0 reads the main player, any other the broadcast player. Returns -1 when that player
     * is missing or in a state that throws. Callers treat a negative value as no position.
     */
    public int getCurrentPosition(int i) {
        int posLive = -1;
        try {
            posLive = i == 0 ? mainMediaPlayer.getCurrentPosition() : pipPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // pipPlayer may not exist yet
        }

        return posLive;
    }

    /**
     * Broadcast player position in ms, or -1 when that player is absent.
     */
    private int currentLivePosition() {
        if (pipPlayer != null) {
            return pipPlayer.getCurrentPosition();
        }

        return -1;
    }

    /**
     * Seeks the main, bird-view and external players to one position: pos when given, or with -1
     * the broadcast position in live mode or the main position otherwise. With -1 and a broadcast
     * position of 0 or less it does nothing, and without a broadcast player it does nothing at
     * all.
     */
    public void syncCurrentPos(int pos) {
        try {
            if (pipPlayer != null) {
                if (pos == -1) {
                    int posLive = currentLivePosition();
                    if (posLive <= 0)
                        return;

                    liveCurrentPos = posLive;

                    if (currentVideoIdx == 0) {
                        currentPos = liveCurrentPos;
                    } else {
                        int finalPos = getCurrentPosition(0);
                        if (finalPos >= 0) {
                            currentPos = finalPos;
                        }

                        if (DEBUG) {
                            Log.d(TAG, "[syncCurrentPos] currentPos:" + currentPos + ", p:" + finalPos);
                        }

                    }
                } else {
                    currentPos = pos;
                }

                if (mainMediaPlayer != null) {
                    mainMediaPlayer.seekTo(currentPos);
                }

                if (birdViewPlayer != null) {
                    birdViewPlayer.seekTo(currentPos);
                }

                if (externalScreen != null)
                    externalScreen.syncCurrentPos(currentPos);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the main and bird-view players, each on its own thread, stopping a Started player
     * before starting it; the two threads run in no fixed order.
     */
    private void playAll() {

        Log.d(TAG, "[+] playAll");

        new Thread(new Runnable() {
            public void run() {
                if (mainMediaPlayer != null) {
                    if (CustomMediaPlayer.EnumMediaState.Started == mainMediaPlayer.getState())
                        mainMediaPlayer.stop();
                    mainMediaPlayer.start();
                }
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {
                if (birdViewPlayer != null) {
                    if (CustomMediaPlayer.EnumMediaState.Started == birdViewPlayer.getState())
                        birdViewPlayer.stop();

                    birdViewPlayer.start();
                }
            }
        }).start();

        Log.d(TAG, "[-] playAll");
    }

    /**
     * Moves the main player sDir tracks from currentTrack within minTrack to maxTrack, keeping its
     * position, then tells the external screen. For example, currentTrack 10 with sDir 1 selects
     * track 11 when maxTrack is 11 or more; sDir 0 does nothing.
     */
    public class AsyncSelectTrack extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (sDir == 0) {
                    bTrackSelecting = false;
                    return null;
                }

                int t = currentTrack + sDir;
                if (t < minTrack) {
                    bTrackSelecting = false;
                    return null;
                }
                if (t <= maxTrack) {
                    int pos = 0;

                    if (currentVideoIdx == 0) {
                        if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                            if (DEBUG) {
                                Log.d(TAG, "change track in play:" + t + " = " + minTrack + ", " + maxTrack + ", sDir:" + sDir);
                            }

                            mainMediaPlayer.pause();

                            mainMediaPlayer.selectTrack(t);

                            // In live mode a playing player is realigned to the broadcast position
                            // after the track change.
                            mainMediaPlayer.seekTo(currentLivePosition());

                            mainMediaPlayer.start();

                            pos = currentLivePosition();
                        } else {
                            mainMediaPlayer.selectTrack(t);

                            if (DEBUG) {
                                Log.d(TAG, "change track in pause: " + pausePos);
                            }

                            // A paused player is returned to pausePos only when that value is
                            // positive.
                            if (pausePos > 0) {
                                mainMediaPlayer.seekTo(pausePos);
                                pos = pausePos;
                            }
                        }
                    } else {
                        if (DEBUG) {
                            Log.d(TAG, "change track in play:" + t + " = " + minTrack + ", " + maxTrack + ", sDir:" + sDir);
                        }

                        if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                            mainMediaPlayer.pause();

                            mainMediaPlayer.selectTrack(t);

                            mainMediaPlayer.start();
                        } else {
                            mainMediaPlayer.selectTrack(t);

                            if (pausePos > 0) {
                                mainMediaPlayer.seekTo(pausePos);
                                pos = pausePos;
                            }
                        }
                    }

                    if (externalScreen != null) {
                        externalScreen.selectTrack(t, pos);
                    }
                } else {
                    bTrackSelecting = false;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                sDir = 0;
                bTrackSelecting = false;
            }
            return null;
        }
    }

    // 영상 변경 방향
    private int sDir = 0;

    /**
     * Shifts the main player by the given number of milliseconds and mirrors it on the external
     * screen; a result below 0 or past mainDuration is ignored. For example, 5000 ms with -10000
     * gives -5000 and nothing is sought.
     */
    public class AsyncSelectPosition extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            int dir = integers[0];
            bPositionSelecting = true;

            int pos = mainMediaPlayer.getCurrentPosition();
            if (pos < 0) {
                return null;
            }


            pos += dir;

            try {
                if (pos < 0 || pos > mainDuration) {
                    return null;
                }

                currentPos = pos;
                mainMediaPlayer.seekTo(currentPos);

                if (externalScreen != null) {
                    externalScreen.syncCurrentPos(currentPos);
                }
                if (DEBUG) {
                    Log.d(TAG, "change pos:" + currentPos);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                bPositionSelecting = false;
            }

            return null;
        }
    }

    /**
     * The swipe direction comes from the argument; top and bottom map to the player's time-shift
     * calls.
     */
    public class AsyncSwipePosition extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            // SWIPE_LEFT and SWIPE_RIGHT reach no player call here; the code is still passed to
            // the external screen.
            int onSwipe = integers[0];
            switch (onSwipe) {
                case SWIPE_TOP:
                    mainMediaPlayer.onSwipeTop();
                    break;
                case SWIPE_BOTTOM:
                    mainMediaPlayer.onSwipeBottom();
                    break;
            }
            if (externalScreen != null)
                externalScreen.setTime(onSwipe);

            return null;
        }
    }

    /**
     * Hands a horizontal swipe to the main player's own camera step and passes the swipe code, 1
     * or 2, to the external screen as its track with position 0.
     */
    public class AsyncSwipeTrack extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            int onSwipe = integers[0];
            try {
                switch (onSwipe) {
                    case SWIPE_RIGHT:
                        mainMediaPlayer.onSwipeRight();
                        break;
                    case SWIPE_LEFT:
                        mainMediaPlayer.onSwipeLeft();
                        break;
                }

                if (externalScreen != null)
                    externalScreen.selectTrack(onSwipe, 0);

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                sDir = 0;
                bTrackSelecting = false;
            }
            return null;
        }
    }

    /**
     * Silences the broadcast player while an external screen exists and plays it at full volume
     * otherwise.
     */
    void setVolume() {
        if (pipPlayer != null) {
            if (externalScreen != null) {
                pipPlayer.setVolume(0.0f, 0.0f);
            } else {
                pipPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    private void clearGroundSelection() {
    }

    /**
     * Shows the small view at picture-in-picture size for the current orientation, 479 by 269 px
     * in portrait or 826 by 464 px in landscape, or back at full size; the controller is hidden
     * and the external screen follows.
     */
    private void smallScreenVisible(boolean bVisible) {
        Log.d(TAG, "smallScreenVisible#" + bVisible);

        bSmallScreenVisible = bVisible;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallTextureView.getLayoutParams();
        if (bSmallScreenVisible) {
            if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                layoutParams.width = 479;
                layoutParams.height = 269;
            } else {
                layoutParams.width = 826;
                layoutParams.height = 464;
            }
        } else {
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        smallTextureView.setLayoutParams(layoutParams);

        hideMediaController();

        if (externalScreen != null) {
            externalScreen.smallScreenVisible(bSmallScreenVisible);
        }
    }

    /**
     * Sentinel meaning no duration has been read yet; onPrepared replaces it with the first
     * player's duration.
     */
    private final static int DEFAULT_DURATION = -1;

    /**
     * Broadcast player on surface 1; its position is the reference for live timing and markers.
     */
    private MediaPlayer pipPlayer;
    private CustomMediaPlayer mainMediaPlayer;
    private CustomMediaPlayer birdViewPlayer;

    private ArrayList<Button> positionButtonList;

    /**
     * Shared playback position in ms applied to all players by the sync and seek methods.
     */
    private int currentPos = 0;
    /**
     * Last positive broadcast position, used by tickAction for the signboard.
     */
    private int liveCurrentPos = 0;
    private int mainDuration = 0;

    /**
     * Toggles the controller, using the progress area's visibility as the current state.
     */
    private void mediaControllerVisible() {
        if (rlProgress.getVisibility() == View.VISIBLE) {
            hideMediaController();
        } else {
            showMediaController();
        }
    }

    /**
     * Read by tickAction so marker thumbnails appear only while the controller is shown.
     */
    private boolean bShownMediaController = false;
    /**
     * The play controls are shown only in picture-in-picture mode.
     */
    private void showMediaController() {
        bShownMediaController = true;
        rlProgress.setVisibility(View.VISIBLE);
        rlCameraTitle.setVisibility(View.VISIBLE);
        if (bSmallScreenVisible) {
            ivPlay.setVisibility (View.VISIBLE);
            btnPlay.setVisibility (View.VISIBLE);
        } else {
            ivPlay.setVisibility (View.GONE);
            btnPlay.setVisibility (View.GONE);
        }
    }

    /**
     * Also hides the marker thumbnails; tickAction shows them again only after
     * showMediaController.
     */
    private void hideMediaController() {
        bShownMediaController = false;
        rlProgress.setVisibility(View.GONE);
        rlCameraTitle.setVisibility(View.GONE);
        rlMarkerThum1.setVisibility(View.GONE);
        rlMarkerThum2.setVisibility(View.GONE);
        rlMarkerThum3.setVisibility(View.GONE);
    }

    /**
     * Each call starts a new thread just for this player call, off the UI thread.
     */
    void startRunnable(CustomMediaPlayer mp) {
        new Thread(new Runnable() {
            public void run() {
                mp.start();
            }
        }).start();
    }

    /**
     * Seeks a stream player on a new thread; unlike the MediaPlayer version it seeks whatever the
     * player state.
     */
    void seekRunnable(CustomMediaPlayer mp, int msec) {
        new Thread(new Runnable() {
            public void run() {
                mp.seekTo(msec);
            }
        }).start();
    }

    void startRunnable(MediaPlayer mp) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    mp.start();
                } catch (IllegalStateException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * Seeks only a MediaPlayer that is playing; an illegal state is logged instead of thrown.
     */
    void seekRunnable(MediaPlayer mp, int msec) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (mp.isPlaying()){
                        mp.seekTo(msec);
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    public void alertMsg(String str){

        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    private RelativeLayout rlBottomBg;

    private CoordinatorLayout rlMainArea;
    /**
     * Pins the collapsing toolbar with no scroll flags and disables scrolling in the FirstFragment
     * instance.
     */
    private void disableCollapse() {
        CollapsingToolbarLayout collapsedToolbar = findViewById(R.id.layout_collapsing_toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsedToolbar.getLayoutParams();
        params.setScrollFlags(0);
        collapsedToolbar.setLayoutParams(params);

        FirstFragment firstFragment = FirstFragment.getInstance();
        firstFragment.disableScroll();
    }

    /**
     * Lets the toolbar scroll and collapse until its minimum height, and enables scrolling in
     * FirstFragment.
     */
    private void enableCollapse() {
        CollapsingToolbarLayout collapsedToolbar = findViewById(R.id.layout_collapsing_toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsedToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsedToolbar.setLayoutParams(params);
        FirstFragment firstFragment = FirstFragment.getInstance();
        firstFragment.enableScroll();
    }

    /**
     * Which half of an inning an event belongs to; All is used for the whole-inning live entry.
     */
    public enum EnumInningBottomTop {
        Bottom, Top, All
    }

    public enum EnumEventType {
        // 이닝 내 모든 이벤트
        Live,
        // 안타
        Hit,
        HomeOut,
        // Double play
        DoublePlay,
        // 삼진
        StrikeOut,
        // 방망이 던지는
        BatFlip,
        // 2루 슬라이딩
        SecondSliding
    }

    /**
     * Metadata for one event clip as built in loadMetadata: type, inning, half, start and length
     * in seconds, player text and field spot.
     */
    public class FDVideoInfo {

        // Event type
        private EnumEventType event;
        // 이닝
        private int inning;
        // 이닝 상/하
        private EnumInningBottomTop inningBottomTop;
        // 이벤트 시작 시간(Sec)
        private int startTime;
        // 이벤트 기간(Sec)
        private int duration;
        // 선수
        private String player;

        /**
         * Field position label, or several labels joined by arrows such as "C -> 2B -> 1B".
         */
        private String hotSpot;

        public EnumEventType getEvent() {
            return event;
        }

        public void setEvent(EnumEventType event) {
            this.event = event;
        }

        public int getInning() {
            return inning;
        }

        public void setInning(int inning) {
            this.inning = inning;
        }

        public EnumInningBottomTop getInningBottomTop() {
            return inningBottomTop;
        }

        public void setInningBottomTop(EnumInningBottomTop inningBottomTop) {
            this.inningBottomTop = inningBottomTop;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getPlayer() {
            return player;
        }

        public void setPlayer(String player) {
            this.player = player;
        }

        public String getHotSpot() {
            return hotSpot;
        }

        public void setHotSpot(String hotSpot) {
            this.hotSpot = hotSpot;
        }
    }
}
