/*
 * Exercises the live library test app's MainActivity on a 360x740 dp xxxhdpi screen, with the
 * server from prepareHost. Each test sets up a fresh activity and destroys it afterwards. open
 * presses the connect button, waits for it to read Close, and returns the session id shown in
 * editRTSPID; pick chooses an item from the list dialog behind a button. The tests check the log
 * view, the requests the server gets for the shown session, touch gestures, screen recording, a
 * second display's presentation, the back button and the video layout on rotation.
 */
package com.ralnovia.a4dlivelibapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.AppLauncher;
import server.FourDServer;

import static host.Waits.await;
import static host.Waits.awaitRequest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxxhdpi")
public class LibTestAppTest {
    private FourDServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = AppLauncher.prepareHost();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * The generic return lets callers cast by assignment; a wrong type fails only where the value
     * is used.
     */
    private <T extends android.view.View> T view(int id) {
        return activity.findViewById(id);
    }

    private String log() {
        return ((TextView) view(R.id.textLog)).getText().toString();
    }

    private String open() {
        ((Button) view(R.id.btnConnect)).performClick();
        // The session field is read only after the button reads Close, so it already holds the new
        // id.
        await(() -> "Close".contentEquals(((Button) view(R.id.btnConnect)).getText()));
        return ((EditText) view(R.id.editRTSPID)).getText().toString();
    }

    private void pick(int buttonId, int item) {
        ((Button) view(buttonId)).performClick();
        // This clicks the item in the latest dialog shown, so the button click must have opened
        // its list dialog by now.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void startAsksPermissionAndPointsAtTheConfiguredServer() {
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("rtsp://127.0.0.1/live1.4ds?type=live&quality=fhd", ((EditText) view(R.id.editURL)).getText().toString());
        assertEquals("http://127.0.0.1:8000/", activity.getString(R.string.restful_url));
        // Half a second of looper time lets the app's delayed log output run while no stream is
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(log().contains(">> no stream"));
    }

    @Test
    public void openShowsTheSessionLogsBuffersAndCloseStops() {
        String session = open();
        assertFalse(session.isEmpty());
        assertTrue(log().contains("avOpenURL ok. rtsp session id -> " + session));
        assertTrue(activity.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After one second of looper time, the log shows a buffer line with zero video and zero
        // audio.
        assertTrue(log().contains("buffer video 0 audio 0"));

        ((Button) view(R.id.btnConnect)).performClick();
        await(() -> "Open".contentEquals(((Button) view(R.id.btnConnect)).getText()));
        assertFalse(activity.isPlaying());
        // Closing clears the session field.
        assertEquals("", ((EditText) view(R.id.editRTSPID)).getText().toString());
        assertTrue(log().contains(">> avStop\n"));

        ((EditText) view(R.id.editURL)).setText("http://127.0.0.1/live1.mp4");
        ((Button) view(R.id.btnConnect)).performClick();
        // The http URL does not open, so after 300 ms the button still reads Open.
        AppLauncher.run(300);
        assertEquals("Open", ((Button) view(R.id.btnConnect)).getText().toString());
        assertFalse(activity.isPlaying());
    }

    @Test
    public void urlSelectFillsTheUrlField() {
        ((EditText) view(R.id.editURL)).setText("");
        // Item 0 of the URL list is the same live URL the field starts with.
        pick(R.id.btnURLSelect, 0);
        assertEquals("rtsp://127.0.0.1/live1.4ds?type=live&quality=fhd", ((EditText) view(R.id.editURL)).getText().toString());
    }

    @Test
    public void timeshiftSwitchAndPostDriveTheServerForTheShownSession() {
        String session = open();
        ((Switch) view(R.id.switchTimeshift)).setChecked(true);
        // Turning the switch on posts the mode change for the session shown in the field.
        awaitRequest(server, "/4dapp/service/mode", session, "\"serviceType\":\"timeshift\"");
        assertTrue(log().contains("mode : Timeshift"));

        // Items 2 and 1 of the play type and direction lists give rewind and left, as the request
        // checked below shows.
        pick(R.id.btnPlayType, 2);
        pick(R.id.btnDirection, 1);
        ((Button) view(R.id.btnPost)).performClick();
        awaitRequest(server, "/4dapp/movie/timeshift", session, "\"playType\":\"rewind\",\"direction\":\"left\"");
        await(() -> Integer.valueOf(-1).equals(server.session(session).get("frame")));
        assertEquals(-1, server.session(session).get("channel"));

        ((Switch) view(R.id.switchTimeshift)).setChecked(false);
        await(() -> "realtime".equals(server.session(session).get("mode")));
    }

    private void touch(int action, long time, float x, float y) {
        // Down time is 0 and event time is as given, so the activity sees the gaps between events
        // as elapsed time.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        activity.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragsSwipeOrShiftTimeAndAFastFlingBounces() {
        String session = open();
        SurfaceView surface = ReflectionHelpers.getField(activity, "mSurfaceView");
        // Each move goes one pixel past a width/11 step or a height/21 rise, so each drag crosses
        // those distances by the smallest amount.
        int step = surface.getWidth() / 11;
        int rise = surface.getHeight() / 21;

        touch(MotionEvent.ACTION_DOWN, 0, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 1000, 500 + step + 1, 500);
        touch(MotionEvent.ACTION_UP, 2000, 500 + step + 1, 500);
        // A slow move to the right in realtime mode is sent as a normal right swipe.
        awaitRequest(server, "/4dapp/movie/swipe", session, "\"actionType\":\"normal\",\"direction\":\"right\"");

        ((Switch) view(R.id.switchTimeshift)).setChecked(true);
        touch(MotionEvent.ACTION_DOWN, 3000, 500, 500);
        // In timeshift, a left-and-down drag becomes forward left, and the short upward drag that
        // follows becomes rewind stop.
        touch(MotionEvent.ACTION_MOVE, 4000, 500 - step - 1, 500 + rise + 1);
        touch(MotionEvent.ACTION_UP, 5000, 500 - step - 1, 500 + rise + 1);
        touch(MotionEvent.ACTION_DOWN, 6000, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 6100, 500, 500 - rise - 1);
        touch(MotionEvent.ACTION_UP, 6200, 500, 500 - rise - 1);
        awaitRequest(server, "/4dapp/movie/timeshift", session, "\"playType\":\"forward\",\"direction\":\"left\"");
        awaitRequest(server, "/4dapp/movie/timeshift", session, "\"playType\":\"rewind\",\"direction\":\"stop\"");

        // A 1000 px move in 20 ms is taken as a fling and sent as a bounce swipe.
        touch(MotionEvent.ACTION_DOWN, 7000, 100, 500);
        touch(MotionEvent.ACTION_MOVE, 7010, 600, 500);
        touch(MotionEvent.ACTION_UP, 7020, 1100, 500);
        awaitRequest(server, "/4dapp/movie/swipe", session, "\"actionType\":\"bounce\",\"direction\":\"right\"");
    }

    @Test
    public void screenCaptureRecordsAVirtualDisplayOnConsentAndReleasesItOnStop() throws Exception {
        ((Button) view(R.id.button5)).performClick();
        // A denied consent shows a toast and leaves no virtual display.
        AppLauncher.answerScreenCapture(activity, false);
        assertEquals("Screen Cast Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(activity, "mVirtualDisplay"));

        ((Button) view(R.id.button5)).performClick();
        // On a grant, the activity makes a virtual display the size of the recorder's video. The
        // display draws into the recorder's surface, the very same object, and recording starts.
        AppLauncher.answerScreenCapture(activity, true);
        VirtualDisplay display = ReflectionHelpers.getField(activity, "mVirtualDisplay");
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mMediaRecorder");
        assertEquals("MyVirtualDisplay", display.getDisplay().getName());
        assertEquals(shadowOf(recorder).getVideoWidth(), display.getDisplay().getWidth());
        assertEquals(shadowOf(recorder).getVideoHeight(), display.getDisplay().getHeight());
        assertTrue(recorder.getSurface() == display.getSurface());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        int displayId = display.getDisplay().getDisplayId();
        ((Button) view(R.id.button6)).performClick();
        assertNull(ReflectionHelpers.getField(activity, "mVirtualDisplay"));
        assertNull(activity.getSystemService(DisplayManager.class).getDisplay(displayId));
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder).getState());

        ((Button) view(R.id.button5)).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
    }

    @Test
    public void newDisplayGetsThePresentationOnItsFirstChangeAndLosesItOnRemoval() {
        // Adding a display shows nothing; the presentation appears on the display's first change.
        int id = ShadowDisplayManager.addDisplay("w640dp-h360dp", "HDMI");
        assertNull(ReflectionHelpers.getField(activity, "mPresentation"));
        ShadowDisplayManager.changeDisplay(id, "w800dp-h450dp");
        DemoPresentation presentation = ReflectionHelpers.getField(activity, "mPresentation");
        assertTrue(presentation.isShowing());
        assertEquals(id, presentation.getDisplay().getDisplayId());
        assertNotNull(presentation.getSurfaceView());
        // A later change keeps the same presentation instead of showing a new dialog.
        ShadowDisplayManager.changeDisplay(id, "w640dp-h360dp");
        assertTrue(presentation == ShadowDialog.getLatestDialog());

        ShadowDisplayManager.removeDisplay(id);
        // Removing the display dismisses the presentation and clears the field.
        assertFalse(presentation.isShowing());
        assertNull(ReflectionHelpers.getField(activity, "mPresentation"));
    }

    @Test
    public void backTwiceSoonClosesAndStopsPlayback() {
        open();
        // The first press only shows a warning toast.
        activity.onBackPressed();
        assertEquals("Press back again to close", ShadowToast.getTextOfLatestToast());
        // After 3 s the earlier press no longer counts, so this press only warns again and
        // playback continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(activity.isPlaying());
        // A second press right after the warning finishes the activity and stops playback.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(activity.isPlaying());
    }

    /**
     * Rotation and orientation qualifier are both set before the configuration change, so the
     * activity sees them together.
     */
    private void rotate(int rotation, String orientation) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange();
    }

    @Test
    public void landscapeHidesTheControlsAndTheVideoKeepsSixteenByNine() {
        FrameLayout.LayoutParams video = (FrameLayout.LayoutParams)
                ((SurfaceView) ReflectionHelpers.getField(activity, "mSurfaceView")).getLayoutParams();
        // 360 dp at xxxhdpi (4x) is 1440 px, and 1440 * 9 / 16 = 810.
        assertEquals(1440, video.width);
        assertEquals(810, video.height);

        rotate(Surface.ROTATION_90, "land");
        assertEquals(android.view.View.GONE, ((android.view.View) view(R.id.controlLayout)).getVisibility());
        assertEquals(android.view.View.GONE, ((android.view.View) view(R.id.editURL)).getVisibility());
        video = (FrameLayout.LayoutParams) ((SurfaceView) ReflectionHelpers.getField(activity, "mSurfaceView")).getLayoutParams();
        Display display = ShadowDisplay.getDefaultDisplay();
        assertEquals(display.getHeight(), video.height);
        // In landscape, the height fills the display and the width follows 16:9 within 1 px of
        // rounding; a left margin of half the spare width centres the video.
        assertEquals(Math.round(display.getHeight() * 16 / 9f), video.width, 1);
        assertEquals((display.getWidth() - video.width) / 2, video.leftMargin);
        String before = log();
        open();
        // Opening in landscape adds nothing to the log.
        assertEquals(before, log());

        rotate(Surface.ROTATION_0, "port");
        assertEquals(android.view.View.VISIBLE, ((android.view.View) view(R.id.controlLayout)).getVisibility());
        // Back in portrait, the video width returns to 1440 px.
        assertEquals(1440, ((SurfaceView) ReflectionHelpers.getField(activity, "mSurfaceView")).getLayoutParams().width);
    }
}
