/*
 * Drives the main activity against the fake server in server and follows the viewing flow from end
 * to end. It covers the storage permission at launch; the bird view, main and broadcast players;
 * camera buttons and zapping; swipes mapped to channel and time shifts; pause and play as server
 * modes; event markers on the seek bar; the live button; the clock tick; and teardown on screen
 * off. Time is advanced by idling Robolectric's main looper. Server calls are checked with
 * awaitRequest against a player's session.
 */
package com.dalvezo.sportmediapoc;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;
import com.dalvezo.sportmediapoc.video.CustomTextureView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.AppLauncher;

import static host.Waits.await;
import static host.Waits.awaitRequest;
import static host.Waits.count;
import static host.Waits.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends SportMediaTestBase {

    @Test
    public void startAsksStorageThenPreparesPlayersAndOpensTheBirdView() {
        // Launching without storage permission only requests it, and no main player exists until
        // it is granted.
        launch();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(activity.getMainMediaPlayer());

        // Granting starts the bird view player with a session, leaves the main player prepared but
        // not started, and starts the broadcast player on the broadcast file.
        AppLauncher.grantStorage(activity, true);
        CustomMediaPlayer bird = player("birdViewPlayer");
        await(() -> bird.getState() == CustomMediaPlayer.EnumMediaState.Started);
        assertEquals(Config.getBirdViewUri(), bird.getUrl());
        assertFalse(sessionOf(bird).isEmpty());
        assertEquals(CustomMediaPlayer.EnumMediaState.Prepared, activity.getMainMediaPlayer().getState());
        MediaPlayer broadcast = ReflectionHelpers.getField(activity, "pipPlayer");
        assertEquals(DataSource.toDataSource(Config.getBroadcastUri()), shadowOf(broadcast).getDataSource());
        await(() -> shadowOf(broadcast).getState() == ShadowMediaPlayer.State.STARTED);
        TextView time = activity.findViewById(R.id.tvDuration);
        await(() -> time.getText().toString().startsWith("03:1"));
    }

    @Test
    public void deniedStorageFinishes() {
        launch();
        // Refusing the permission finishes the activity before any player is made.
        AppLauncher.grantStorage(activity, false);
        assertTrue(activity.isFinishing());
        assertNull(activity.getMainMediaPlayer());
    }

    @Test
    public void cameraButtonOpensItsStreamThenZapsOnTheServer() {
        start();
        CustomMediaPlayer main = openCamera(R.id.btn_textureview1, Config.getPitcherUri());
        assertEquals("Pitcher", ((TextView) activity.findViewById(R.id.tvCameraLogo)).getText().toString());
        assertEquals(VISIBLE, visibility(R.id.ivCameraImg));
        assertEquals(479, activity.findViewById(R.id.id_textureview_small).getLayoutParams().width);
        String session = sessionOf(main);

        // Button 8 does not reopen the stream: it sends a zapping request on the open session, so
        // the URL and session stay the same while the label changes.
        click(R.id.btn_textureview8);
        awaitRequest(server, "/4dapp/movie/zapping", session, "\"position\":\"position_2_3\"");
        assertEquals("Second - Third", ((TextView) activity.findViewById(R.id.tvCameraLogo)).getText().toString());
        assertEquals(Config.getPitcherUri(), main.getUrl());
        assertEquals(session, sessionOf(main));
    }

    @Test
    public void swipesChangeChannelAndShiftTimeByTheConfiguredSteps() {
        start();
        String session = sessionOf(openCamera(R.id.btn_textureview1, Config.getPitcherUri()));
        CustomTextureView view = activity.findViewById(R.id.id_textureview);
        // step is the width less 200 divided by the rounded camera count; for a width of 1000 and
        // 8 cameras it would be 100, so a drag of step + 1 is just over one step. timeStep is the
        // height divided by the division of 100 set before each test.
        int step = (view.getWidth() - 200) / Math.round(Config.CAMERA_COUNT_PITCHER / 1f);
        int timeStep = view.getHeight() / 100;

        // A right drag sends a normal swipe, a downward drag a forward time shift, and an upward
        // drag a rewind.
        drag(view, 300, 300, step + 1, 0);
        awaitRequest(server, "/4dapp/movie/swipe", session, "\"actionType\":\"normal\",\"direction\":\"right\"");
        drag(view, 300, 300, 0, timeStep + 1);
        awaitRequest(server, "/4dapp/movie/timeshift", session, "\"playType\":\"forward\"");
        drag(view, 300, 300, 0, -timeStep - 1);
        awaitRequest(server, "/4dapp/movie/timeshift", session, "\"playType\":\"rewind\"");

        // While paused, the same horizontal drag is sent as a paused time shift instead of a
        // swipe, and the server session ends at channel 0, frame 0.
        click(R.id.btnPlay);
        drag(view, 300, 300, -step - 1, 0);
        awaitRequest(server, "/4dapp/movie/timeshift", session, "\"playType\":\"pause\",\"direction\":\"left\"");
        await(() -> Integer.valueOf(0).equals(server.session(session).get("channel")));
        assertEquals(0, server.session(session).get("frame"));
    }

    @Test
    public void swipeStepsFollowTheGestureRange() throws Exception {
        // With range 44, a drag of (width − 200) / 44 + 1 sends no swipe within 500 ms, yet a drag
        // of width − 199 starting at x 100 does.
        AppLauncher.writeSettings("TCP", "44", "100", "1");
        start();
        String session = sessionOf(openCamera(R.id.btn_textureview1, Config.getPitcherUri()));
        CustomTextureView view = activity.findViewById(R.id.id_textureview);

        drag(view, 300, 300, (view.getWidth() - 200) / 44 + 1, 0);
        AppLauncher.run(500);
        // Counts requests holding the session id followed by an actionType field, the form a swipe
        // request takes.
        assertEquals(0, count(server, session + "\",\"actionType\""));
        drag(view, 100, 300, view.getWidth() - 199, 0);
        awaitRequest(server, "/4dapp/movie/swipe", session, "\"direction\":\"right\"");
    }

    @Test
    public void tapTogglesTheMediaController() {
        start();
        CustomTextureView view = activity.findViewById(R.id.id_textureview);
        // A zero-length drag acts as a tap: the first shows the progress and camera title bars,
        // and the second hides the progress bar.
        drag(view, 300, 300, 0, 0);
        assertEquals(VISIBLE, visibility(R.id.rlProgress));
        assertEquals(VISIBLE, visibility(R.id.rlCameraTitle));
        drag(view, 300, 300, 0, 0);
        assertEquals(GONE, visibility(R.id.rlProgress));
    }

    @Test
    public void playButtonPausesAndResumesOnTheServer() {
        start();
        CustomMediaPlayer main = openCamera(R.id.btn_textureview1, Config.getPitcherUri());
        String session = sessionOf(main);
        ImageView icon = activity.findViewById(R.id.ivPlay);

        // Pausing also switches the server session to timeshift; resuming switches it back to
        // realtime on the same session, without reopening.
        click(R.id.btnPlay);
        assertEquals(CustomMediaPlayer.EnumMediaState.Paused, main.getState());
        assertEquals(R.drawable.p_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
        awaitRequest(server, "/4dapp/service/mode", session, "\"serviceType\":\"timeshift\"");

        click(R.id.btnPlay);
        assertEquals(CustomMediaPlayer.EnumMediaState.Started, main.getState());
        assertEquals(R.drawable.p_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        await(() -> "realtime".equals(server.session(session).get("mode")));
        assertEquals(session, sessionOf(main));
    }

    /** The user lets go of the seek bar at the given progress. */
    private static void releaseSeekBarAt(SeekBar seekBar, int progress) {
        // setProgress alone does not reach onStopTrackingTouch, so the listener taken from the
        // shadow is called directly.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void markersEnterEventModeOnlyOnceTheLiveClockPassedTheEvent() {
        start();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // At 50 s the clock has not yet passed the event at 22, so a release there stays out of
        // event mode. At 65 s a release at 20 enters event mode and moves the bar to 22.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        releaseSeekBarAt(seekBar, 22);
        assertFalse(ReflectionHelpers.getField(activity, "bEventMode"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        releaseSeekBarAt(seekBar, 20);
        assertTrue(ReflectionHelpers.getField(activity, "bEventMode"));
        assertEquals(22, seekBar.getProgress());
        assertEquals(479, activity.findViewById(R.id.id_textureview_small).getLayoutParams().width);
    }

    @Test
    public void eventModeClockFollowsTheMainStreamAndHoldsOnPause() {
        start();
        openCamera(R.id.btn_textureview1, Config.getPitcherUri());
        // After 65 s the release at 22 enters event mode, and the clock must then move off
        // 03:10:00 with the main stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        releaseSeekBarAt(seekBar, 22);
        assertTrue(ReflectionHelpers.getField(activity, "bEventMode"));
        TextView time = activity.findViewById(R.id.tvDuration);
        await(() -> !"03:10:00".equals(time.getText().toString()) && seekBar.getProgress() > 0);

        click(R.id.btnPlay);
        // The 500 ms wait lets the pause settle before the time is sampled; two more seconds must
        // not change it.
        AppLauncher.run(500);
        String held = time.getText().toString();
        AppLauncher.run(2000);
        assertEquals(held, time.getText().toString());
    }

    @Test
    public void liveButtonRestartsAtLiveOrLeavesEventModeForTheStoredCamera() {
        start();
        CustomMediaPlayer main = openCamera(R.id.btn_textureview1, Config.getPitcherUri());
        String first = sessionOf(main);
        // Outside event mode the live button reopens the stream, which shows as a new session. In
        // event mode it only leaves event mode and zaps back to the stored Pitcher position.
        click(R.id.ivLive);
        await(() -> main.isPlaying() && !first.equals(sessionOf(main)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        releaseSeekBarAt(seekBar, 22);
        assertTrue(ReflectionHelpers.getField(activity, "bEventMode"));
        click(R.id.ivLive);
        assertFalse(ReflectionHelpers.getField(activity, "bEventMode"));
        assertEquals("Pitcher", ((TextView) activity.findViewById(R.id.tvCameraLogo)).getText().toString());
        awaitRequest(server, "/4dapp/movie/zapping", sessionOf(main), "\"position\":\"position_p\"");
    }

    @Test
    public void tickShowsEventsProgressTimeAndTheScoreboardByTheBroadcastClock() {
        start();
        assertEquals(GONE, visibility(R.id.ivEvent1));
        // The tap opens the media controller, as tapTogglesTheMediaController shows.
        drag(activity.findViewById(R.id.id_textureview), 300, 300, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(73));
        TextView time = activity.findViewById(R.id.tvDuration);
        await(() -> time.getText().toString().startsWith("03:11:1"));

        assertEquals(VISIBLE, visibility(R.id.ivEvent1));
        assertEquals(GONE, visibility(R.id.ivEvent2));
        assertEquals(VISIBLE, visibility(R.id.rlMarkerThum1));
        int second = Integer.parseInt(time.getText().toString().substring(6));
        // Progress is the seconds past 03:10:00 divided by 302, as a truncated percent: at
        // 03:11:15, substring(6) gives 15, and (60 + 15) / 302 × 100 is 24.8, so 24.
        assertEquals((int) ((60 + second) / 302f * 100f), ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        // The score views are hidden at first and become visible once the board is drawn for a
        // second.
        assertEquals(VISIBLE, visibility(R.id.tvNYMR));
        assertEquals(VISIBLE, visibility(R.id.tvNYMScore8));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After six more seconds the first marker's thumbnail must be hidden again.
        await(() -> visibility(R.id.rlMarkerThum1) == GONE);
    }

    @Test
    public void screenOffClearsAllMedia() {
        start();
        CustomMediaPlayer bird = player("birdViewPlayer");
        String session = sessionOf(bird);
        // The screen-off broadcast is handled on the main looper, so it idles first. All three
        // players must then be released and the bird view session set back to realtime mode.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getMainMediaPlayer());
        assertNull(player("birdViewPlayer"));
        assertNull(ReflectionHelpers.getField(activity, "pipPlayer"));
        assertFalse(bird.isPlaying());
        awaitRequest(server, "/4dapp/service/mode", session, "\"serviceType\":\"realtime\"");
        assertNotEquals(CustomMediaPlayer.EnumMediaState.Started, bird.getState());
    }
}
