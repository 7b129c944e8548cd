/*
 * Drives a multi-camera sports video screen: it lays out a main, a small and a bird-view texture
 * view, moves the bird view and info panel, and swaps pixel layouts between tablet and phone and
 * between portrait and landscape. Playback state lives in shared fields (current video index,
 * event mode, event number, the main player); tickAction reads them to show event markers, move
 * the seek bar, write the time text and pause at the end of an event clip. gotoMarker switches
 * event mode on and tickAction acts on it afterwards. Storage permissions must be granted before
 * startApp runs, and a display listener mirrors playback onto a presentation display through
 * ExternalScreen.
 */
package com.dalvezo.sportmediapoc;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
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
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;
import com.dalvezo.sportmediapoc.video.CustomTextureView;
import com.dalvezo.util.Log;
import com.dalvezo.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

public class SportMediaActivity extends MyActivity {
    /**
     * Gates the debug log lines written during permission handling and event-mode ticks.
     */
    public static boolean DEBUG = true;
    /**
     * Log tag passed to every Log.d call in this class.
     */
    public static String TAG = "4DLive";

    // region> control Objects

    protected ViewPager vp;
    /**
     * Root content view from android.R.id.content, which onCreate hands to the Signboard.
     */
    View content;

    /**
     * Its params are cast to FrameLayout.LayoutParams in syncOrientation, so its parent must be a
     * FrameLayout.
     */
    protected CoordinatorLayout rlMainArea;
    protected RelativeLayout rlTop;
    protected RelativeLayout rlTexture;

    ImageButton btnBirdViewClose;
    ImageButton btnBirdViewOpen;

    RelativeLayout rlInfo;

    RelativeLayout rlCameraTitle;
    ImageView ivCameraImg;
    TextView tvCameraLogo;

    RelativeLayout rlProgress;
    SeekBar seekBar;
    ImageView ivPlay;

    RelativeLayout rlMarkerThum1;
    RelativeLayout rlMarkerThum2;
    RelativeLayout rlMarkerThum3;

    ImageView ivEvent1;
    ImageView ivEvent2;
    ImageView ivEvent3;
    TextView tvDuration;

    RelativeLayout rlBirdViewGroup;
    RelativeLayout rlBirdView;

    Button btnBirdView;
    Button btnPlay;
    ImageView ivLive;

    Button btn_textureview1;
    Button btn_textureview2;
    Button btn_textureview3;
    Button btn_textureview4;
    Button btn_textureview5;
    Button btn_textureview8;
    Button btn_textureview9;


    RelativeLayout rlMainTextureView;
    CustomTextureView textureView;

    CustomTextureView smallTextureView;

    ImageButton btnMoreInformation;
    ImageButton btnMoreCameras;

    /**
     * Parallel lists of texture views and their surfaces; the methods here only declare them.
     */
    ArrayList<TextureView> textureViewList;
    ArrayList<Surface> surfaceList;

    CustomTextureView birdTextureView;

    RelativeLayout rlProgress2;

    RelativeLayout rlProgressBar;
    ImageButton btnReplayImg1;
    ImageButton btnReplayImg2;
    ImageButton btnReplayImg3;
    ImageButton btnReplayImg4;
    ImageButton btnReplayImg5;
    ImageButton btnReplayImg6;
    ImageButton btnReplayImg7;

    /**
     * Non-null only while a presentation display is shown. dualView creates it, and
     * onDisplayRemoved dismisses it and sets it back to null. mediaPause and smallScreenVisible
     * forward to it when it is set.
     */
    ExternalScreen externalScreen;

    // endregion>

    int mainScreenResolutionX = 1600;
    /**
     * syncOrientation updates only the X value; the Y value stays at its initial 900.
     */
    int mainScreenResolutionY = 900;

    /**
     * Registered lazily in onResume and cleared in onDestroy; the null check in onResume keeps the
     * listener from being registered twice.
     */
    private DisplayManager displayManager;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * request.
     */
    private static final int MULTIPLE_PERMISSIONS = 1;

    /**
     * Set to true once checkPermissions has to ask the user for a missing permission.
     */
    boolean bInstalling = false;

    boolean bInit = false;
    boolean bFirst = true;
    /**
     * While true, getCurrentPosition(int) with any factor other than 1 returns -1 without touching
     * the player.
     */
    boolean bLoadFile = false;

    RelativeLayout rlBottomBg;

    /**
     * Tracks whether the small texture view is shrunk. syncOrientation resizes it only when this
     * is true, and showMediaController shows the play controls only then.
     */
    boolean bSmallScreenVisible = false;

    /**
     * Players for the camera feeds. currentLivePosition reads the one at index 1.
     */
    ArrayList<CustomMediaPlayer> mediaPlayerList;
    /**
     * The player whose position drives tickAction, the seek bar and the signboard. Most readers
     * check it for null first; getCurrentPosition() does not.
     */
    CustomMediaPlayer mainMediaPlayer;
    boolean[] mediaplayerSafe = {false, false, false, false, false, false, false, false, false, false, false,};
    /**
     * Filled by loadMetadata with eleven int arrays of either two or four values, and exposed
     * through getTrackList.
     */
    ArrayList<int[]> trackList;

    int sDir = 0;
    int positionIdx = 0;

    ArrayList<Button> positionButtonList;

    boolean bPositionSelecting = false;
    boolean bTrackSelecting = false;

    /**
     * Index into videoListKeys of the clip on screen. Zero selects the live layouts in
     * syncOrientation and the live branch of tickAction.
     */
    int currentVideoIdx = 0;

    int currentTrack = 0;
    int minTrack = 1;
    int maxTrack = 1;

    /**
     * Position in milliseconds that gotoMarker sets to an event start and changeVideo resets to
     * zero; exposed through getCurrentPos.
     */
    int currentPos = 0;
    /**
     * Last positive live position in milliseconds seen by tickAction.
     */
    int liveCurrentPos = 0;
    int mainDuration = 0;

    int preparedSurfaceCount = 0;
    int preparedPlayerCount = 0;

    boolean dragStart = false;

    boolean[] stu = {false, false, false, false, false, false, false, false, false, false, false};
    boolean[] sta = {false, false, false, false, false, false, false, false, false, false, false};

    /**
     * Set by gotoMarker. When true, tickAction uses the raw event times for markers and pauses
     * playback ten seconds after the chosen event starts.
     */
    boolean bEventMode = false;
    boolean isbEventModePause = false;

    /**
     * Chosen event, 1 to 3, set by gotoMarker; zero means none chosen.
     */
    int eventNo = 0;
    int pausePos = -1;

    Timer playBackPositionTimer;

    /**
     * Maps each clip path in videoListKeys to the metadata entries for that clip, as built by
     * loadMetadata.
     */
    HashMap<String, ArrayList<FDVideoInfo>> videoList;
    /**
     * Clip paths in a fixed order: index 0 is the live file and 1 to 7 are the event clips.
     */
    ArrayList<String> videoListKeys;

    /**
     * Event start times in milliseconds on the live clip. gotoMarker seeks to them, and in event
     * mode tickAction pauses once the clip passes 72, 212 or 252 seconds, ten seconds after each
     * start.
     */
    int event1Time = 62000;
    int event2Time = 202000;
    int event3Time = 242000;

    /**
     * Marker times used outside event mode, ten seconds after each event: 72000, 212000 and 252000
     * ms. Each marker thumbnail then stays visible for 5000 ms, for example from 72000 to 77000.
     */
    private int event1ViewTime = event1Time + 10000;
    private int event2ViewTime = event2Time + 10000;
    private int event3ViewTime = event3Time + 10000;

    /**
     * Given the root view in onCreate; tickAction calls draw with the live position in whole
     * seconds.
     */
    Signboard signboard;

    private int mCurrentPosition = -1;

    /**
     * Read from the isTablet boolean resource in onCreate. It picks the layout branch in
     * syncOrientation, the play icon in mediaPause and the button rule in hideBirdview.
     */
    boolean bIsTablet = true;

    /**
     * Storage permissions that checkPermissions verifies; onRequestPermissionsResult checks each
     * returned name against this array.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private DefaultContents urls;

    MediaPlayer.TrackInfo[] ti;

    Rect touchRect;
    private PointF mLastPoint = null;
    private PointF mFirstPoint = null;

    private int cameraCount;
    private int onSwipe;
    private int swipeThreshold;
    float startX;
    float startY;
    float x1;
    float x2;
    float y1;
    float y2;

    /**
     * A random identifier made once for each activity instance.
     */
    String uuid = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be inflated before findViewById can return the content view handed to
        // the Signboard.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.main2);

        content = findViewById(android.R.id.content);

        signboard = new Signboard();
        signboard.setMainView(content);

        bIsTablet = getResources().getBoolean(R.bool.isTablet);

        // Short-circuit evaluation means checkPermissions runs only on API level O_MR1 or later.
        // When it returns false a request is already pending, and startApp is then called from
        // onRequestPermissionsResult once the user has granted access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && checkPermissions()) {
            startApp();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases media first, then stops the position timer and unregisters the display
        // listener, all before super.onDestroy. Nulling each field keeps a second pass from
        // cancelling or unregistering again.
        Log.d(TAG, "onDestroy");

        clearMedia();

        if (playBackPositionTimer != null) {
            playBackPositionTimer.cancel();
            playBackPositionTimer = null;
        }

        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
            displayManager = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passing a null handler delivers display callbacks on the looper of the thread calling
        // onResume. The field check means the listener is registered once per instance, even
        // though onResume runs many times.
        if (displayManager == null) {
            displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            displayManager.registerDisplayListener(displayListener, null);
        }
    }

    void initSurface() {
    }

    void startApp() {
    }

    void clearMedia() {
    }

    // type이 2이면 bird view를 위로 올리고, 아니면 원위치로 되돌린다.
    void goBirdViewMove(int type) {
        // Type 2 slides the bird-view layout up by a fixed 1354 px, shows the bird view and hides
        // its toggle button. It then starts the five-second auto-hide. Any other type only slides
        // the layout back to 0 and leaves visibility as it is.
        if (type == 2) {
            findViewById(R.id.layout_bird_view).animate().translationY(-1354);
            rlBirdView.setVisibility(View.VISIBLE);
            btnBirdView.setVisibility(View.GONE);

            asynHideBirdViewButton();
        } else {
            findViewById(R.id.layout_bird_view).animate().translationY(0);
        }
    }

    /**
     * Switches the phone layout to the info view. It marks the info view visible, hides the bird
     * view and its buttons, and slides the bird-view layout down by its own height. After the
     * animation ends it brings rlInfo to the front and lets the toolbar collapse again.
     */
    void goPhoneMoreInfo() {
        View row = findViewById(R.id.layout_bird_view);

        // 보이는 영역이면 안 보이면 셋팅하자.
        bVisibleInfoView = true;

        btnMoreInformation.setVisibility(View.GONE);
        rlBirdView.setVisibility(View.GONE);

        btnBirdView.setVisibility(View.GONE);

        // The translation equals the row's current height, so the row moves fully below its
        // resting place. The listener set on the row's animator stays attached to later
        // animations, which is why goCameraMore clears it.
        row.animate().translationY(row.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // bringToFront is posted to rlInfo's queue, so it runs after the animation
                // callback returns and the info panel ends up above the moved row.
                rlInfo.post(new Runnable() {
                    @Override
                    public void run() {
                        rlInfo.bringToFront();
                    }
                });
            }
        });
        // Lets the user go back to the camera view; goCameraMore hides this button again.
        btnMoreCameras.setVisibility(View.VISIBLE);

        CollapsingToolbarLayout layout = findViewById(R.id.layout_collapsing_toolbar);
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) layout.getLayoutParams();
        // Scroll plus exit-until-collapsed lets the collapsing toolbar shrink as the info content
        // scrolls.
        toolbarLayoutParams.setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        layout.setLayoutParams(toolbarLayoutParams);

        enableCollapse();
    }

    /**
     * Set by showMediaController and cleared by hideMediaController. tickAction shows marker
     * thumbnails only while it is true.
     */
    boolean bShownMediaController = false;

    /**
     * The reverse of goPhoneMoreInfo: it clears bVisibleInfoView, shows the bird view again and
     * slides its layout back to 0, and pins the toolbar. setListener(null) removes the listener
     * left by goPhoneMoreInfo, so rlInfo is not brought to the front over the bird view when this
     * animation ends. The bird-view button is re-enabled but kept hidden, and the auto-hide timer
     * shows it again after five seconds.
     */
    public void goCameraMore() {
        View row = findViewById(R.id.layout_bird_view);

        bVisibleInfoView = false;

        btnMoreInformation.setVisibility(View.VISIBLE);
        rlBirdView.setVisibility(View.VISIBLE);

        btnBirdView.setVisibility(View.GONE);
        btnBirdView.setEnabled(true);

        asynHideBirdViewButton();

        // 이동하는 Translate View에 전면에 표시되도록 한다.
        findViewById(R.id.layout_bird_view).bringToFront();

        // bird view를 보인다.
        row.animate().translationY(0).setListener(null);

        btnMoreCameras.setVisibility(View.GONE);

        disableCollapse();
    }

    /**
     * Returns true only when every entry in the permissions field is already granted. Otherwise it
     * asks only for the missing ones under MULTIPLE_PERMISSIONS and returns false, and the answer
     * arrives later in onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        int result;
        List<String> permissionList = new ArrayList<>();
        for (String pm : permissions) {
            result = checkSelfPermission(pm);
            if (result != PackageManager.PERMISSION_GRANTED) { //사용자가 해당 권한을 가지고 있지 않을 경우 리스트에 해당 권한명 추가
                permissionList.add(pm);
            }
        }
        if (!permissionList.isEmpty()) { //권한이 추가되었으면 해당 리스트가 empty가 아니므로 request 즉 권한을 요청합니다.
            bInstalling = true;
            // The request is asynchronous. Returning false here keeps onCreate from starting the
            // app before the user answers.
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // An empty grantResults array, as when the request is cancelled, only logs. A
                // result entry counts when its name is in the field array. A denial finishes the
                // activity; once all are granted, the app starts.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        // The parameter hides the field of the same name, so this.permissions is
                        // needed to check against the requested set.
                        if (Arrays.asList(this.permissions).contains(permissions[i])) {
                            // The loop does not stop after a denial. Later entries are still
                            // logged, and finish only marks the activity for closing.
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                if (DEBUG) Log.d(TAG, "영상 재생을 위해 파일 접근 권한이 필요합니다." + i);
                                finish();
                            } else {
                                if (DEBUG) Log.d(TAG, "권한 승인 완료");
                            }
                        }
                    }
                    // isFinishing is true once any denial above has called finish, so startApp
                    // runs only when every matched permission was granted.
                    if (!isFinishing()) startApp();
                } else {
                    if (DEBUG) Log.d(TAG, "영상 재생을 위해 파일 접근 권한이 필요합니다. -1");
                }
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The new orientation is passed along so that syncOrientation reads the incoming value
        // rather than the resource configuration.
        syncOrientation(newConfig.orientation);
    }

    /**
     * Rebuilds the screen layout for one orientation by editing, in place, the LayoutParams
     * objects the views already hold. Every size and margin is a fixed pixel value chosen by
     * tablet or phone, and on phones also by whether the live clip (index 0) is showing. Each
     * branch sets the same properties its opposite branch changes, so switching orientation back
     * and forth does not leave stale values. For example, landscape removes the BELOW rule from
     * rlBottomBg and portrait adds it back.
     */
    void syncOrientation(int orientation) {
        // 변경을 위한 param 정리
        RelativeLayout.LayoutParams sookLayoutParams = (RelativeLayout.LayoutParams) rlMarkerThum1.getLayoutParams();
        RelativeLayout.LayoutParams izzyLayoutParams = (RelativeLayout.LayoutParams) rlMarkerThum2.getLayoutParams();
        RelativeLayout.LayoutParams jabariLayoutParams = (RelativeLayout.LayoutParams) rlMarkerThum3.getLayoutParams();

        RelativeLayout.LayoutParams mainTextureViewLayoutParams = (RelativeLayout.LayoutParams) rlMainTextureView.getLayoutParams();
        RelativeLayout.LayoutParams smallTextureViewLayoutParams = (RelativeLayout.LayoutParams) smallTextureView.getLayoutParams();
        RelativeLayout.LayoutParams birdTextureViewLayoutParams = (RelativeLayout.LayoutParams) birdTextureView.getLayoutParams();
        RelativeLayout.LayoutParams bottomProgressLayoutParams = (RelativeLayout.LayoutParams) rlProgress.getLayoutParams();
        RelativeLayout.LayoutParams bottomProgressLayoutParams2 = (RelativeLayout.LayoutParams) rlProgress2.getLayoutParams();
        RelativeLayout.LayoutParams progressBottomParam = (RelativeLayout.LayoutParams) rlProgressBar.getLayoutParams();
        RelativeLayout.LayoutParams event1LayoutParams = (RelativeLayout.LayoutParams) ivEvent1.getLayoutParams();
        RelativeLayout.LayoutParams event2LayoutParams = (RelativeLayout.LayoutParams) ivEvent2.getLayoutParams();
        RelativeLayout.LayoutParams event3LayoutParams = (RelativeLayout.LayoutParams) ivEvent3.getLayoutParams();

        RelativeLayout.LayoutParams rpTxt = (RelativeLayout.LayoutParams) tvDuration.getLayoutParams();

        RelativeLayout.LayoutParams liveLayoutParams = (RelativeLayout.LayoutParams) ivLive.getLayoutParams();

        RelativeLayout.LayoutParams birdViewGroupLayoutParams = (RelativeLayout.LayoutParams) rlBirdViewGroup.getLayoutParams();

        FrameLayout.LayoutParams lpRlMainArea = (FrameLayout.LayoutParams) rlMainArea.getLayoutParams();

        RelativeLayout.LayoutParams lpRlBottomBg = (RelativeLayout.LayoutParams) rlBottomBg.getLayoutParams();

        RelativeLayout.LayoutParams lpbtnBirdView = (RelativeLayout.LayoutParams) btnBirdView.getLayoutParams();
        RelativeLayout.LayoutParams lpRlBirdView = (RelativeLayout.LayoutParams) rlBirdView.getLayoutParams();

        RelativeLayout.LayoutParams lpbtn_textureview1 = (RelativeLayout.LayoutParams) btn_textureview1.getLayoutParams();
        RelativeLayout.LayoutParams lpbtn_textureview2 = (RelativeLayout.LayoutParams) btn_textureview2.getLayoutParams();
        RelativeLayout.LayoutParams lpbtn_textureview3 = (RelativeLayout.LayoutParams) btn_textureview3.getLayoutParams();
        RelativeLayout.LayoutParams lpbtn_textureview4 = (RelativeLayout.LayoutParams) btn_textureview4.getLayoutParams();
        RelativeLayout.LayoutParams lpbtn_textureview5 = (RelativeLayout.LayoutParams) btn_textureview5.getLayoutParams();
        RelativeLayout.LayoutParams lpbtn_textureview8 = (RelativeLayout.LayoutParams) btn_textureview8.getLayoutParams();
        RelativeLayout.LayoutParams lpbtn_textureview9 = (RelativeLayout.LayoutParams) btn_textureview9.getLayoutParams();

        // Landscape hides the top bar, and the texture area grows to 1600 px high on tablets or
        // 1440 px on phones.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rlTop.setVisibility(View.GONE);

            RelativeLayout.LayoutParams textureLayoutParams = (RelativeLayout.LayoutParams) rlTexture.getLayoutParams();
            // The tablet branches only set the texture height and the three marker-thumbnail start
            // margins; the phone-only views keep whatever values they had.
            if (bIsTablet) {
                mainScreenResolutionX = 2560;

                textureLayoutParams.height = 1600;

                sookLayoutParams.setMarginStart(734);
                izzyLayoutParams.setMarginStart(1229);
                jabariLayoutParams.setMarginStart(1399);

                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_LANDSCAPE-Tablet");
            } else {
                mainScreenResolutionX = 2560;

                textureLayoutParams.height = 1440;
                lpRlMainArea.height = 2790;

                // These sizes must match the landscape values in smallScreenVisible. When the
                // small screen is not shrunk it keeps its MATCH_PARENT size.
                if (bSmallScreenVisible) {
                    smallTextureViewLayoutParams.width = 826;
                    smallTextureViewLayoutParams.height = 464;
                }

                event1LayoutParams.setMarginStart(360);
                sookLayoutParams.setMargins(237, 0, 0, 157);

                event2LayoutParams.setMarginStart(1090);
                izzyLayoutParams.setMargins(965, 0, 0, 157);

                event3LayoutParams.setMarginStart(1313);
                jabariLayoutParams.setMargins(1185, 0, 0, 157);

                mainTextureViewLayoutParams.width = 2560;

                bottomProgressLayoutParams.width = 2400;
                bottomProgressLayoutParams.height = 739;
                bottomProgressLayoutParams.setMargins(81, 0, 79, 81);
                bottomProgressLayoutParams2.width = 2400;
                rlProgress2.setBackgroundResource(R.drawable.p_progress_bar_bg2);

                progressBottomParam.width = 1700;

                rpTxt.setMargins(0, 0, 430, 0);
                liveLayoutParams.setMargins(0, 0, 240, 48);

                // bird view에서는 bird view가 크게
                if (currentVideoIdx == 0) {
                    // Without the BELOW rule, and with MATCH_PARENT sizes, the bottom background
                    // covers the whole area behind the enlarged landscape bird view.
                    lpRlBottomBg.removeRule(RelativeLayout.BELOW);
                    lpRlBottomBg.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lpRlBottomBg.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lpRlBottomBg.setMargins(0, 0, 0, 0);

                    // New params of 2400 by 1350 px replace the bird-view row's params. Resetting
                    // translationY to 0 cancels any offset left by goPhoneMoreInfo or
                    // goBirdViewMove.
                    RelativeLayout.LayoutParams loLp = new RelativeLayout.LayoutParams(
                            2400, 1350);
                    loLp.setMargins(320, 1399, 0, 0);
                    View row = findViewById(R.id.layout_bird_view);
                    row.animate().translationY(0);
                    row.setLayoutParams(loLp);

                    // In landscape the info panel is hidden and both bird-view open and close
                    // buttons are shown; portrait reverses this.
                    rlInfo.setVisibility(View.INVISIBLE);

                    btnBirdViewClose.setVisibility(View.VISIBLE);
                    btnBirdViewOpen.setVisibility(View.VISIBLE);

                    birdViewGroupLayoutParams.height = 1350;
                    birdViewGroupLayoutParams.setMargins(0, 0, 0, 0);

                    lpbtnBirdView.height = 1350;
                    lpbtnBirdView.setMargins(0, 0, 0, 0);

                    lpRlBirdView.height = 1350;

                    // The seven camera buttons are 320 by 180 px hotspots placed at fixed spots
                    // over the landscape bird view.
                    lpbtn_textureview9.width = 320;
                    lpbtn_textureview9.height = 180;
                    lpbtn_textureview9.setMargins(1496, 442, 0, 0);

                    lpbtn_textureview4.width = 320;
                    lpbtn_textureview4.height = 180;
                    lpbtn_textureview4.setMargins(1164, 442, 0, 0);

                    lpbtn_textureview8.width = 320;
                    lpbtn_textureview8.height = 180;
                    lpbtn_textureview8.setMargins(830, 442, 0, 0);

                    lpbtn_textureview2.width = 320;
                    lpbtn_textureview2.height = 180;
                    lpbtn_textureview2.setMargins(1230, 812, 0, 0);

                    lpbtn_textureview1.width = 320;
                    lpbtn_textureview1.height = 180;
                    lpbtn_textureview1.setMargins(1200, 620, 0, 0);

                    lpbtn_textureview3.width = 320;
                    lpbtn_textureview3.height = 180;
                    lpbtn_textureview3.setMargins(1808, 620, 0, 0);

                    lpbtn_textureview5.width = 320;
                    lpbtn_textureview5.height = 180;
                    lpbtn_textureview5.setMargins(580, 620, 0, 0);
                } else {
                    // The non-live landscape branch leaves the bird-view row's params and
                    // translation untouched and only moves the camera buttons and group heights.
                    lpRlBottomBg.removeRule(RelativeLayout.BELOW);

                    rlInfo.setVisibility(View.INVISIBLE);

                    btnBirdViewClose.setVisibility(View.VISIBLE);
                    btnBirdViewOpen.setVisibility(View.VISIBLE);

                    birdViewGroupLayoutParams.height = 1350;
                    birdViewGroupLayoutParams.setMargins(0, 0, 0, 0);

                    lpbtnBirdView.height = 1350;
                    lpbtnBirdView.setMargins(0, 0, 0, 0);

                    lpRlBirdView.height = 1350;

                    lpbtn_textureview9.width = 320;
                    lpbtn_textureview9.height = 180;
                    lpbtn_textureview9.setMargins(1560, 447, 0, 0);

                    lpbtn_textureview4.width = 320;
                    lpbtn_textureview4.height = 180;
                    lpbtn_textureview4.setMargins(1000, 517, 0, 0);

                    lpbtn_textureview8.width = 320;
                    lpbtn_textureview8.height = 180;
                    lpbtn_textureview8.setMargins(520, 447, 0, 0);

                    lpbtn_textureview3.width = 320;
                    lpbtn_textureview3.height = 180;
                    lpbtn_textureview3.setMargins(1840, 657, 0, 0);

                    lpbtn_textureview1.width = 320;
                    lpbtn_textureview1.height = 180;
                    lpbtn_textureview1.setMargins(1040, 657, 0, 0);

                    lpbtn_textureview2.width = 320;
                    lpbtn_textureview2.height = 180;
                    lpbtn_textureview2.setMargins(1120, 890, 0, 0);

                    lpbtn_textureview5.width = 320;
                    lpbtn_textureview5.height = 180;
                    lpbtn_textureview5.setMargins(240, 657, 0, 0);
                }

                // Landscape on a phone always hides the more-information button; portrait decides
                // by bVisibleInfoView below.
                btnMoreInformation.setVisibility(View.INVISIBLE);

                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_LANDSCAPE-Phone");
            }
        } else {
            rlTop.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams textureLayoutParams = (RelativeLayout.LayoutParams) rlTexture.getLayoutParams();
            if (bIsTablet) {
                mainScreenResolutionX = 1600;

                textureLayoutParams.height = 900;

                sookLayoutParams.setMarginStart(254);
                izzyLayoutParams.setMarginStart(749);
                jabariLayoutParams.setMarginStart(899);

                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_PORTRAIT-Tablet");
            } else {
                // If the info view was open, hideBirdview hides the bird view and, because the
                // layout is not landscape, keeps its button hidden.
                mainScreenResolutionX = 1440;

                if (bVisibleInfoView) {
                    hideBirdview();
                }

                textureLayoutParams.height = 810;
                lpRlMainArea.height = RelativeLayout.LayoutParams.MATCH_PARENT;

                // These sizes must match the portrait values in smallScreenVisible.
                if (bSmallScreenVisible) {
                    smallTextureViewLayoutParams.width = 479;
                    smallTextureViewLayoutParams.height = 269;
                }

                event1LayoutParams.setMarginStart(210);
                sookLayoutParams.setMargins(38, 0, 0, 112);

                event2LayoutParams.setMarginStart(595);
                izzyLayoutParams.setMargins(423, 0, 0, 112);

                event3LayoutParams.setMarginStart(710);
                jabariLayoutParams.setMargins(535, 0, 0, 112);

                mainTextureViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

                bottomProgressLayoutParams.width = 1375;
                bottomProgressLayoutParams.height = 473;
                bottomProgressLayoutParams.setMargins(32, 0, 33, 32);
                bottomProgressLayoutParams2.width = 1375;
                rlProgress2.setBackgroundResource(R.drawable.p_progress_bar_bg);

                progressBottomParam.width = 1000;

                rpTxt.setMargins(0, 0, 204, 0);
                liveLayoutParams.setMargins(0, 0, 49, 48);

                // bird view에서는 bird view가 크게
                if (currentVideoIdx == 0) {
                    lpRlBottomBg.width = 1440;
                    lpRlBottomBg.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    lpRlBottomBg.setMargins(0, 0, 0, 0);
                    // Placing the bottom background below layout_info puts back the portrait
                    // stacking that landscape removed.
                    lpRlBottomBg.addRule(RelativeLayout.BELOW, R.id.layout_info);

                    // The row gets new params, full width and 810 px high. If the info view is
                    // open it slides down by its own height; otherwise it returns to 0.
                    RelativeLayout.LayoutParams loLp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, 810);
                    View row = findViewById(R.id.layout_bird_view);
                    row.setLayoutParams(loLp);

                    if (bVisibleInfoView) {
                        row.animate().translationY(row.getHeight());
                    } else {
                        row.animate().translationY(0);
                    }
                    
                    rlInfo.setVisibility(View.VISIBLE);
                    btnBirdViewClose.setVisibility(View.INVISIBLE);
                    btnBirdViewOpen.setVisibility(View.INVISIBLE);


                    birdViewGroupLayoutParams.height = 810;
                    birdViewGroupLayoutParams.setMargins(0, 0, 0, 0);


                    // In portrait the bird-view button is 700 px high with a 110 px top margin,
                    // inside an 810 px group.
                    lpbtnBirdView.height = 700;
                    lpbtnBirdView.setMargins(0, 110, 0, 0);

                    lpRlBirdView.height = 810;


                    // Portrait camera hotspots are 192 by 108 px, the landscape 320 by 180 size
                    // scaled to 60 percent.
                    lpbtn_textureview9.width = 192;
                    lpbtn_textureview9.height = 108;
                    lpbtn_textureview9.setMargins(906, 270, 0, 0);

                    lpbtn_textureview4.width = 192;
                    lpbtn_textureview4.height = 108;
                    lpbtn_textureview4.setMargins(700, 270, 0, 0);

                    lpbtn_textureview8.width = 192;
                    lpbtn_textureview8.height = 108;
                    lpbtn_textureview8.setMargins(490, 270, 0, 0);

                    lpbtn_textureview2.width = 192;
                    lpbtn_textureview2.height = 108;
                    lpbtn_textureview2.setMargins(740, 490, 0, 0);

                    lpbtn_textureview1.width = 192;
                    lpbtn_textureview1.height = 108;
                    lpbtn_textureview1.setMargins(720, 380, 0, 0);

                    lpbtn_textureview3.width = 192;
                    lpbtn_textureview3.height = 108;
                    lpbtn_textureview3.setMargins(1080, 380, 0, 0);

                    lpbtn_textureview5.width = 192;
                    lpbtn_textureview5.height = 108;
                    lpbtn_textureview5.setMargins(350, 380, 0, 0);
                } else {
                    lpRlBottomBg.width = 1440;
                    lpRlBottomBg.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    lpRlBottomBg.setMargins(0, 0, 0, 0);
                    lpRlBottomBg.addRule(RelativeLayout.BELOW, R.id.layout_info);

                    // Only this non-live portrait branch resizes birdTextureView, making it full
                    // width and 810 px high with no margins.
                    birdTextureViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    birdTextureViewLayoutParams.height = 810;
                    birdTextureViewLayoutParams.setMargins(0, 0, 0, 0);

                    rlInfo.setVisibility(View.VISIBLE);
                    btnBirdViewClose.setVisibility(View.INVISIBLE);
                    btnBirdViewOpen.setVisibility(View.INVISIBLE);

                    birdViewGroupLayoutParams.height = 810;
                    birdViewGroupLayoutParams.setMargins(0, 0, 0, 0);


                    lpbtnBirdView.height = 700;
                    lpbtnBirdView.setMargins(0, 110, 0, 0);

                    lpRlBirdView.height = 810;


                    lpbtn_textureview9.width = 192;
                    lpbtn_textureview9.height = 108;
                    lpbtn_textureview9.setMargins(936, 268, 0, 0);

                    lpbtn_textureview4.width = 192;
                    lpbtn_textureview4.height = 108;
                    lpbtn_textureview4.setMargins(600, 310, 0, 0);

                    lpbtn_textureview8.width = 192;
                    lpbtn_textureview8.height = 108;
                    lpbtn_textureview8.setMargins(312, 268, 0, 0);

                    lpbtn_textureview2.width = 192;
                    lpbtn_textureview2.height = 108;
                    lpbtn_textureview2.setMargins(672, 534, 0, 0);

                    lpbtn_textureview1.width = 192;
                    lpbtn_textureview1.height = 108;
                    lpbtn_textureview1.setMargins(624, 394, 0, 0);

                    lpbtn_textureview3.width = 192;
                    lpbtn_textureview3.height = 108;
                    lpbtn_textureview3.setMargins(1104, 394, 0, 0);

                    lpbtn_textureview5.width = 192;
                    lpbtn_textureview5.height = 108;
                    lpbtn_textureview5.setMargins(144, 394, 0, 0);
                }

                // The button that opens the info view is shown only while the info view is closed.
                if (!bVisibleInfoView)
                    btnMoreInformation.setVisibility(View.VISIBLE);
                else
                    btnMoreInformation.setVisibility(View.INVISIBLE);

                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_PORTRAIT-Phone");
            }
        }
    }

    /**
     * True after goPhoneMoreInfo and false after goCameraMore. It decides the row's translation in
     * portrait, whether the bird-view button comes back in hideBirdview, and whether the
     * more-information button shows.
     */
    private boolean bVisibleInfoView = false;

    /**
     * Kinds of clip. loadMetadata tags the live clip with Live and each event clip with one of the
     * others.
     */
    public enum EnumEventType {
        Live, Hit, HomeOut, DoublePlay, StrikeOut, BatFlip, SecondSliding
    }

    /**
     * Metadata for one clip entry. As an inner class it needs an enclosing activity instance, and
     * loadMetadata sets its private fields directly instead of through the setters. Times are
     * stored after integer division by 100, so 4900 becomes 49 and 505 becomes 5 because the
     * remainder is dropped.
     */
    public class FDVideoInfo {
        /*
         event: 이벤트명
         inning: 선택한 이닝
         inningBottomTop: 초/말
         startTime: 시작시간 START
         duration: 재생시간 LENGTH
         player: 주요 선수명
         hotSpot: Hot Spot (Bird View에 표시될 DATA)
         */
        private EnumEventType event;
        private int inning;
        private EnumInningBottomTop inningBottomTop;
        private int startTime;
        private int duration;
        private String player;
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

    /**
     * All marks a clip entry that covers both halves of an inning, as the live entry does.
     */
    public enum EnumInningBottomTop {
        Bottom, Top, All
    }

    public void syncCurrentPos(int currentPos) {
    }

    /**
     * Registered in onResume and unregistered in onDestroy. Adding any display tries to open the
     * external screen. Removing any display dismisses it, whichever display id was removed.
     */
    DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        public void onDisplayAdded(int displayId) {
            Log.d(TAG, "onDisplayAdded");
            dualView();
        }

        public void onDisplayChanged(int displayId) {
        }

        public void onDisplayRemoved(int displayId) {
            Log.d(TAG, "onDisplayRemoved");

            if (externalScreen != null) {
                externalScreen.dismiss();
                externalScreen = null;
            }
        }
    };

    /**
     * Does nothing unless Config.canExternalScreen allows it, the display service is available and
     * a presentation-category display exists. It uses the first such display. The ExternalScreen
     * is created once and reused, and show is called every time a display is added.
     */
    void dualView() {
        if (Config.canExternalScreen()) {
            DisplayManager mDisplayManager;

            mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            if (mDisplayManager == null) return;

            Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            if (displays.length > 0) {
                Display display = displays[0];
                Log.d(TAG, "Service using display:" + display.getName());
                if (externalScreen == null) externalScreen = new ExternalScreen(this, display);
                externalScreen.show();
            }
        }
    }

    /**
     * Position in milliseconds as last set by gotoMarker or changeVideo, not read from a player.
     */
    public int getCurrentPos() {
        return currentPos;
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

    private Handler hideBirdviewButtonHandler = null;
    private Runnable hideBirdviewButtonRunnable = null;

    /**
     * Starts, or restarts, a five-second countdown that calls hideBirdview. The Handler is created
     * on the first call, bound to the calling thread's looper. Any pending runnable is removed
     * first, so repeated calls push the hide back: calls at 0 s and 3 s hide the view at 8 s.
     */
    protected void asynHideBirdViewButton() {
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

        // A failed post is caught and printed, so the bird view simply stays visible.
        try {
            hideBirdviewButtonHandler.postDelayed(hideBirdviewButtonRunnable, 5000L);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the bird view and decides whether its reopen button comes back. Tablets always show
     * it. Phones show it unless the info view is open in portrait.
     */
    private void hideBirdview() {
        rlBirdView.setVisibility(View.GONE);

        int orientation = getResources().getConfiguration().orientation;

        if (bIsTablet) btnBirdView.setVisibility(View.VISIBLE);
        else if (!bVisibleInfoView || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            btnBirdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Jumps to event idx, 0 to 2, which maps to events 1 to 3. It acts only when the live player
     * has already passed that event's start; otherwise, or for any other idx, nothing changes. It
     * sets the seek bar to a fixed percentage, sets currentPos to the event time, shrinks the main
     * view to the small screen and turns on event mode with the matching eventNo, which tickAction
     * later uses to pause.
     */
    protected void gotoMarker(int idx) {
        if (idx == 0) {
            // currentLivePosition returns -1 when there are no players, so the check fails and
            // nothing happens.
            if (currentLivePosition() > event1Time) {
                seekBar.setProgress(22);
                currentPos = event1Time;
                syncCurrentPos(currentPos);

                smallScreenVisible(true);

                bEventMode = true;
                eventNo = 1;
            }
        } else if (idx == 1) {
            if (currentLivePosition() > event2Time) {
                seekBar.setProgress(68);
                currentPos = event2Time;
                syncCurrentPos(currentPos);

                smallScreenVisible(true);

                bEventMode = true;
                eventNo = 2;
            }
        } else if (idx == 2) {
            if (currentLivePosition() > event3Time) {
                seekBar.setProgress(81);
                currentPos = event3Time;
                syncCurrentPos(currentPos);

                smallScreenVisible(true);

                bEventMode = true;
                eventNo = 3;
            }
        }
    }

    protected void loadMetadata() {
        // Rebuilds all metadata from fixed values each time it is called, replacing the previous
        // lists and map.
        trackList = new ArrayList<int[]>();

        trackList.add(new int[]{1, 1});
        trackList.add(new int[]{1, 1});

        trackList.add(new int[]{126, 126, 132, 132});
        trackList.add(new int[]{128, 128, 134, 134});
        trackList.add(new int[]{129, 129, 135, 135});

        trackList.add(new int[]{2, 47, 2, 52});
        trackList.add(new int[]{48, 96, 53, 102});
        trackList.add(new int[]{97, 105, 103, 112});
        trackList.add(new int[]{106, 115, 113, 121});
        trackList.add(new int[]{116, 125, 122, 131});
        trackList.add(new int[]{127, 127, 133, 133});

        // Key order matters: changeVideo and currentVideoIdx use these indexes, and every
        // videoList.put below looks its key up by position.
        videoListKeys = new ArrayList<String>();

        // 라이브 재생파일 경로 설정: Live View
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/4DLive/live/HD.mp4";
        // When HD.mp4 is missing from primary external storage, the path falls back to live.mp4
        // under getExternalFilesDirs index 1, the first secondary storage volume. With only one
        // mounted volume a toast is shown, and the missing primary path is still registered as
        // key 0.
        if (!new File(filePath).exists()) {
            String externalFilesPath = StorageUtils.getExternalStoragePath(this);

            if (externalFilesPath != null)
                filePath = externalFilesPath + "/4DLive/live/live.mp4";
            else {
                alertMsg("재생 파일이 존재하지 않습니다");
            }
        }

        // Key 0 is whichever path was chosen above, so the live metadata is stored under the
        // fallback path when that was used.
        videoListKeys.add(filePath);

        // The seven event clips are always expected on primary external storage under
        // 4DLive/event, numbered 1 to 7, with no existence check.
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/1.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/2.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/3.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/4.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/5.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/6.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/7.mp4");

        videoList = new HashMap<>();

        //
        // Live
        //

        ArrayList<FDVideoInfo> lVideos = new ArrayList<>();

        // The live clip's single Live entry runs from 0 for 43000/100 = 430 units and marks the
        // bird view as its hotspot.
        FDVideoInfo videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.Live;
        videoInfo.inning = 6;
        videoInfo.inningBottomTop = EnumInningBottomTop.All;
        videoInfo.startTime = 0;
        videoInfo.duration = 43000 / 100;
        videoInfo.player = "ALL";
        videoInfo.hotSpot = "Bird View";

        lVideos.add(videoInfo);

        // The following entries mark events inside the live clip. Their startTime values are 49,
        // 297 and 359 after the division by 100.
        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.Hit;
        videoInfo.inning = 6;
        videoInfo.inningBottomTop = EnumInningBottomTop.Top;
        videoInfo.startTime = 4900 / 100;
        videoInfo.duration = 505 / 100;
        videoInfo.player = "AZD, #44 Paul Goldschmidt";
        videoInfo.hotSpot = "C";

        lVideos.add(videoInfo);

        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.Hit;
        videoInfo.inning = 6;
        videoInfo.inningBottomTop = EnumInningBottomTop.Top;
        videoInfo.startTime = 29700 / 100;
        videoInfo.duration = 510 / 100;
        videoInfo.player = "AZD, #13 Nick Ahmed";
        videoInfo.hotSpot = "C";

        lVideos.add(videoInfo);

        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.HomeOut;
        videoInfo.inning = 6;
        videoInfo.inningBottomTop = EnumInningBottomTop.Top;
        videoInfo.startTime = 35900 / 100;
        videoInfo.duration = 500 / 100;
        videoInfo.player = "AZD, #44 Paul Goldschmidt";
        videoInfo.hotSpot = "C";

        lVideos.add(videoInfo);

        // The live list holds four entries; each event clip below gets a list of one entry.
        videoList.put(videoListKeys.get(0), lVideos);

        //
        // event/1.mp4
        //

        ArrayList<FDVideoInfo> h1Videos = new ArrayList<>();

        // Each event clip starts at 0 and lasts 1000/100 = 10 units.
        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.Hit;
        videoInfo.inning = 1;
        videoInfo.inningBottomTop = EnumInningBottomTop.Bottom;
        videoInfo.startTime = 0 / 100;
        videoInfo.duration = 1000 / 100;
        videoInfo.player = "SFG, #22 McCutchen";
        videoInfo.hotSpot = "C";

        h1Videos.add(videoInfo);

        videoList.put(videoListKeys.get(1), h1Videos);

        //
        // event/2.mp4
        //

        ArrayList<FDVideoInfo> h2Videos = new ArrayList<>();

        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.DoublePlay;
        videoInfo.inning = 1;
        videoInfo.inningBottomTop = EnumInningBottomTop.Bottom;
        videoInfo.startTime = 0 / 100;
        videoInfo.duration = 1000 / 100;
        videoInfo.player = "AZD, #13 Nick Ahmed";
        videoInfo.hotSpot = "C -> 2B -> 1B";

        h2Videos.add(videoInfo);

        videoList.put(videoListKeys.get(2), h2Videos);

        //
        // event/3.mp4
        //

        ArrayList<FDVideoInfo> lf2Videos = new ArrayList<>();

        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.Hit;
        videoInfo.inning = 2;
        videoInfo.inningBottomTop = EnumInningBottomTop.Top;
        videoInfo.startTime = 0 / 100;
        videoInfo.duration = 1000 / 100;
        videoInfo.player = "AZD, #14 Eduardo Escobar";
        videoInfo.hotSpot = "C";

        lf2Videos.add(videoInfo);

        videoList.put(videoListKeys.get(3), lf2Videos);

        //
        // event/4.mp4
        //

        ArrayList<FDVideoInfo> slVideos = new ArrayList<>();

        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.StrikeOut;
        videoInfo.inning = 2;
        videoInfo.inningBottomTop = EnumInningBottomTop.Top;
        videoInfo.startTime = 0 / 100;
        videoInfo.duration = 1000 / 100;
        videoInfo.player = "SFG, #40 Madison Bumgarner";
        videoInfo.hotSpot = "C";

        slVideos.add(videoInfo);

        videoList.put(videoListKeys.get(4), slVideos);

        //
        // event/5.mp4
        //

        ArrayList<FDVideoInfo> lf2Videos2 = new ArrayList<>();

        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.DoublePlay;
        videoInfo.inning = 2;
        videoInfo.inningBottomTop = EnumInningBottomTop.Bottom;
        videoInfo.startTime = 0 / 100;
        videoInfo.duration = 1000 / 100;
        videoInfo.player = "AZD, #4 Ketel Marte";
        videoInfo.hotSpot = "C -> 2B -> 1B ";

        lf2Videos2.add(videoInfo);

        videoList.put(videoListKeys.get(5), lf2Videos2);

        //
        // event/6.mp4
        //

        ArrayList<FDVideoInfo> bSlVideos = new ArrayList<>();

        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.BatFlip;
        videoInfo.inning = 3;
        videoInfo.inningBottomTop = EnumInningBottomTop.Bottom;
        videoInfo.startTime = 0 / 100;
        videoInfo.duration = 1000 / 100;
        videoInfo.player = "SFG, #40 Madison Bumgarner";
        videoInfo.hotSpot = "C";

        bSlVideos.add(videoInfo);

        videoList.put(videoListKeys.get(6), bSlVideos);

        //
        // event/7.mp4
        //

        ArrayList<FDVideoInfo> lf2Videos3 = new ArrayList<>();

        videoInfo = new FDVideoInfo();
        videoInfo.event = EnumEventType.SecondSliding;
        videoInfo.inning = 3;
        videoInfo.inningBottomTop = EnumInningBottomTop.Bottom;
        videoInfo.startTime = 0 / 100;
        videoInfo.duration = 1000 / 100;
        videoInfo.player = "SFG, #12 Joe Panik";
        videoInfo.hotSpot = "2B";

        lf2Videos3.add(videoInfo);

        videoList.put(videoListKeys.get(7), lf2Videos3);
    }

    /**
     * Null-safe live position: returns 0 when there is no main player, and tickAction then skips
     * the signboard update.
     */
    public int getLivePosition() {
        if (mainMediaPlayer == null)
            return 0;

        return mainMediaPlayer.getCurrentPosition();
    }

    /**
     * Precondition: mainMediaPlayer is non-null. tickAction calls this only inside its null check.
     */
    int getCurrentPosition() {
        return mainMediaPlayer.getCurrentPosition();
    }

    /**
     * Runs once per playback tick. For the live clip (index 0) it shows or hides the three event
     * markers by position, pauses at the end of an event in event mode, and updates the seek bar
     * and time text. For other clips it hides the markers and shows elapsed time. In both cases it
     * then passes the live position in whole seconds to the signboard.
     */
    protected void tickAction() {
        int i;

        if (mainMediaPlayer != null) {
            if (currentVideoIdx == 0) {
                i = getCurrentPosition();

                // Before the first event every marker and thumbnail is hidden, whatever the mode.
                if (i < event1Time) {
                    ivEvent1.setVisibility(View.GONE);
                    ivEvent2.setVisibility(View.GONE);
                    ivEvent3.setVisibility(View.GONE);

                    rlMarkerThum1.setVisibility(View.GONE);
                    rlMarkerThum2.setVisibility(View.GONE);
                    rlMarkerThum3.setVisibility(View.GONE);
                } else {
                    // Event mode uses the raw start times. At 65000 ms, event 1 (62000) shows its
                    // marker, and its thumbnail shows while the controller is visible, until 67000
                    // ms.
                    if (bEventMode) {
                        if (i > event1Time) {
                            ivEvent1.setVisibility(View.VISIBLE);
                            if (i > (event1Time + 5000))
                                rlMarkerThum1.setVisibility(View.GONE);
                            else if (bShownMediaController)
                                rlMarkerThum1.setVisibility(View.VISIBLE);
                        }
                        if (i > event2Time) {
                            ivEvent2.setVisibility(View.VISIBLE);
                            if (i > (event2Time + 5000))
                                rlMarkerThum2.setVisibility(View.GONE);
                            else if (bShownMediaController)
                                rlMarkerThum2.setVisibility(View.VISIBLE);
                        }
                        if (i > event3Time) {
                            ivEvent3.setVisibility(View.VISIBLE);
                            if (i > (event3Time + 5000))
                                rlMarkerThum3.setVisibility(View.GONE);
                            else if (bShownMediaController)
                                rlMarkerThum3.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Outside event mode the markers appear ten seconds later. At 65000 ms
                        // nothing new shows, because 65000 is below the 72000 view time.
                        if (i > event1ViewTime) {
                            ivEvent1.setVisibility(View.VISIBLE);
                            if (i > (event1ViewTime + 5000))
                                rlMarkerThum1.setVisibility(View.GONE);
                            else if (bShownMediaController)
                                rlMarkerThum1.setVisibility(View.VISIBLE);
                        }

                        if (i > event2ViewTime) {
                            ivEvent2.setVisibility(View.VISIBLE);
                            if (i > (event2ViewTime + 5000))
                                rlMarkerThum2.setVisibility(View.GONE);
                            else if (bShownMediaController)
                                rlMarkerThum2.setVisibility(View.VISIBLE);
                        }

                        if (i > event3ViewTime) {
                            ivEvent3.setVisibility(View.VISIBLE);
                            if (i > (event3ViewTime + 5000))
                                rlMarkerThum3.setVisibility(View.GONE);
                            else if (bShownMediaController)
                                rlMarkerThum3.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (bEventMode) {
                    // Switches i to whole seconds so it can be compared with the pause points and
                    // used for the seek bar.
                    i = (int) (mainMediaPlayer.getCurrentPosition() / 1000f);

                    // Each pause point is ten seconds after its event start: 62 + 10 = 72, 202 +
                    // 10 = 212 and 242 + 10 = 252. mediaPause acts only while the player is
                    // started, so later ticks past the point do nothing more.
                    if (eventNo == 1 && i > 72) {
                        mediaPause();
                        if (DEBUG) Log.d(TAG, "eventMode - pause");
                    } else if (eventNo == 2 && i > 212) {
                        mediaPause();
                        if (DEBUG) Log.d(TAG, "eventMode - pause");
                    } else if (eventNo == 3 && i > 252) {
                        mediaPause();
                        if (DEBUG) Log.d(TAG, "eventMode - pause");
                    }

                    if (DEBUG) Log.d(TAG, "eventMode - eventNo:" + eventNo + ", i:" + i);

                    // Progress is the share of a 302-second clip. For example, 151 s gives 151 /
                    // 302 * 100 = 50.
                    int pp = (int) (i / 302f * 100);
                    seekBar.setProgress(pp);

                    String strTime;
                    // Splits whole seconds into m:ss. Example: 125 s gives min 2 and sec 5, which
                    // is shown as "2:05".
                    int sec = i % 60;
                    int min = i / 60;

                    String str1 = sec < 10 ? ("0" + sec) : "" + sec;
                    String str2 = min + "";

                    strTime = str2 + ":" + str1;

                    // The m:ss text is appended to a fixed literal prefix.
                    tvDuration.setText("03:1" + strTime);
                } else {
                    // Outside event mode i still holds the millisecond position from above, so it
                    // is divided here, where event mode instead reads the player again.
                    i = (int) (i / 1000f);
                    int pp = (int) (i / 302f * 100);
                    seekBar.setProgress(pp);

                    String strTime;
                    int sec = i % 60;
                    int min = i / 60;

                    String str1 = sec < 10 ? ("0" + sec) : "" + sec;
                    String str2 = min + "";

                    strTime = str2 + ":" + str1;

                    tvDuration.setText("03:1" + strTime);
                }
            } else {
                ivEvent1.setVisibility(View.GONE);
                ivEvent2.setVisibility(View.GONE);
                ivEvent3.setVisibility(View.GONE);

                rlMarkerThum1.setVisibility(View.GONE);
                rlMarkerThum2.setVisibility(View.GONE);
                rlMarkerThum3.setVisibility(View.GONE);

                // With factor 0 this returns -1 while bLoadFile is set or the player cannot be
                // read, and the block below is then skipped.
                i = getCurrentPosition(0);

                if (i >= 0) {
                    // Progress counts tenths of a second. For example, 4500 ms gives pp 45, sec 4
                    // and the text "00:00:04". Two-digit seconds are used as they are.
                    int pp = (int) (i / 100.0f);
                    seekBar.setProgress(pp);

                    String strTime;
                    int sec = (int) (pp / 10);
                    if (sec < 10) strTime = "00:00:" + "0" + sec;
                    else strTime = "00:00:" + sec + "";

                    tvDuration.setText(strTime);
                }
            }

            // The live position comes from mainMediaPlayer in both branches, so the signboard
            // follows whichever clip that player holds.
            i = getLivePosition();

            if (i <= 0) return;

            liveCurrentPos = i;

            // The signboard is drawn with whole seconds, so 65432 ms draws as 65.
            i /= 1000;

            signboard.draw(i);
        } else {
            // With no main player the markers are hidden. A NullPointerException, as when the view
            // fields are not yet assigned, is printed and ignored.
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

    void clearGroundSelection() {
    }

    /**
     * Switching clips clears the ground selection, resets the seek bar and currentPos to zero, and
     * hides the live indicator. Only index 0, the live clip, shows it again with a zeroed time
     * text.
     */
    public void changeVideo(int selectedIdx) {
        clearGroundSelection();

        currentVideoIdx = selectedIdx;

        seekBar.setProgress(0);
        currentPos = 0;

        ivLive.setVisibility(View.GONE);

        if (selectedIdx == 0) {
            tvDuration.setText("-00:00:00");
            ivLive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only while the main player is in the Started state. It pauses the main player and, when
     * present, the external screen's player, and swaps the play icon for the tablet or phone
     * drawable. The two branches differ only in which player is paused first.
     */
    private void mediaPause() {
        if (mainMediaPlayer != null && mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
            if (currentVideoIdx == 0) {
                boolean bPositionMove;
                bPositionMove = bEventMode;

                if (externalScreen != null) {
                    externalScreen.mainMediaPlayer.pause();
                }
                mainMediaPlayer.pause();
                if (bIsTablet) ivPlay.setImageResource(R.drawable.play);
                else ivPlay.setImageResource(R.drawable.p_play);
            } else {
                mainMediaPlayer.pause();
                if (externalScreen != null) {
                    externalScreen.mainMediaPlayer.pause();
                }
                if (bIsTablet) ivPlay.setImageResource(R.drawable.play);
                else ivPlay.setImageResource(R.drawable.p_play);
            }
        }
    }

    /**
     * A factor of 1 skips the bLoadFile check. Because the return sits in finally, any exception
     * from the read is discarded, including a NullPointerException when there is no player, and -1
     * is returned whenever no position was read.
     */
    public int getCurrentPosition(int factor) {
        int i = -1;
        if (factor != 1) {
            if (bLoadFile) return i;
        }

        try {
            try {
                i = mainMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } finally {
            return i;
        }
    }

    /**
     * Returns the position of the player at index 1 of mediaPlayerList, or -1 when the list is
     * null or empty.
     */
    private int currentLivePosition() {
        int i = -1;

        if (mediaPlayerList != null && mediaPlayerList.size() > 0)
            i = mediaPlayerList.get(1).getCurrentPosition();

        return i;
    }

    // small screen 시에 bottom display bar 를 안 보이게 한다.
    void smallScreenVisible(boolean visible) {
        Log.d(TAG, "smallScreenVisible#" + visible);

        // The shrunk size depends on the current orientation, 479 by 269 px in portrait and 826 by
        // 464 px in landscape, matching syncOrientation. Turning it off restores MATCH_PARENT in
        // both directions.
        bSmallScreenVisible = visible;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) smallTextureView.getLayoutParams();
        if (bSmallScreenVisible) {
            if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                lp.width = 479;
                lp.height = 269;
            } else {
                lp.width = 826;
                lp.height = 464;
            }
        } else {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        smallTextureView.setLayoutParams(lp);

        // Any size change also hides the media controller and its marker thumbnails, and the new
        // state is passed on to the external screen.
        hideMediaController();

        if (externalScreen != null)
            externalScreen.smallScreenVisible(bSmallScreenVisible);
    }

    /**
     * rlProgress visibility is the toggle state: a visible controller is hidden, and any other
     * state shows it.
     */
    void mediaControllerVisible() {
        if (rlProgress.getVisibility() == View.VISIBLE)
            hideMediaController();
        else
            showMediaController();
    }

    /**
     * Shows the progress bar and camera title. The play icon and button appear only in
     * small-screen mode; at full size they are hidden.
     */
    private void showMediaController() {
        bShownMediaController = true;

        rlProgress.setVisibility(View.VISIBLE);
        rlCameraTitle.setVisibility(View.VISIBLE);

        if (bSmallScreenVisible) {
            ivPlay.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.VISIBLE);
        } else {
            ivPlay.setVisibility(View.GONE);
            btnPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Also hides the three marker thumbnails. tickAction will not show them again until
     * showMediaController sets the flag.
     */
    private void hideMediaController() {
        bShownMediaController = false;

        rlProgress.setVisibility(View.GONE);
        rlCameraTitle.setVisibility(View.GONE);

        rlMarkerThum1.setVisibility(View.GONE);
        rlMarkerThum2.setVisibility(View.GONE);
        rlMarkerThum3.setVisibility(View.GONE);
    }

    public void alertMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scroll flags of 0 pin the collapsing toolbar, and the info fragment's scrolling is turned
     * off with it. enableCollapse undoes both.
     */
    private void disableCollapse() {

        CollapsingToolbarLayout layout = findViewById(R.id.layout_collapsing_toolbar);

        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) layout.getLayoutParams();

        toolbarLayoutParams.setScrollFlags(0);

        layout.setLayoutParams(toolbarLayoutParams);

        FirstFragment.getInstance().disableScroll();
    }

    /**
     * Restores the scroll-and-exit-until-collapsed flags and turns the info fragment's scrolling
     * back on.
     */
    private void enableCollapse() {
        CollapsingToolbarLayout layout = findViewById(R.id.layout_collapsing_toolbar);
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) layout.getLayoutParams();
        toolbarLayoutParams.setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        layout.setLayoutParams(toolbarLayoutParams);

        FirstFragment.getInstance().enableScroll();
    }

    /**
     * Runs on a new thread each call: it selects the given track first, then starts the player.
     * The caller does not wait for either step.
     */
    void startRunnable(CustomMediaPlayer cmp, int selectedTrack) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                cmp.selectTrack(selectedTrack);
                cmp.start();
            }
        };

        new Thread(r).start();
    }

    /**
     * Starts the player on a new thread so that the calling thread does not wait for start to
     * return.
     */
    void startRunnable(CustomMediaPlayer cmp) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                cmp.start();
            }
        };

        new Thread(r).start();
    }

    void startRunnable(MediaPlayer cmp) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                cmp.start();
            }
        };

        new Thread(r).start();
    }

    /**
     * Seeks on a new thread each call. The caller returns at once, so the position may not have
     * moved yet when it reads it.
     */
    void seekRunnable(CustomMediaPlayer cmp, int pos) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                cmp.seekTo(pos);
            }
        };

        new Thread(r).start();
    }

    void seekRunnable(MediaPlayer cmp, int pos) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
            }
        };

        new Thread(r).start();
    }
}
