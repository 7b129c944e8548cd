/*
 * Drives CustomMediaPlayer and the FDLivePlayer under it against the server from prepareHost. Each
 * action is checked by the request line the server logs for the player's session. openedPlayer
 * builds a player on a fresh SurfaceTexture, prepares it asynchronously and starts it once the
 * Prepared state is set. The tests cover a playing player's control requests, a retry after a
 * failed open, reopening after error type 100, and which URLs and how many opens FDLivePlayer
 * accepts.
 */
package com.dalvezo.sportmediapoc.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.dalvezo.sportmediapoc.Config;
import com.dalvezo.sportmediapoc.module.FDLivePlayer;
import com.dalvezo.sportmediapoc.module.FDLivePlayerCallback;
import com.dalvezo.sportmediapoc.module.FDLivePlayerLibJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import host.AppLauncher;
import server.FourDServer;

import static com.dalvezo.sportmediapoc.SportMediaTestBase.sessionOf;
import static host.Waits.await;
import static host.Waits.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomMediaPlayerTest {
    private FourDServer server;

    @Before
    public void prepareHost() throws Exception {
        server = AppLauncher.prepareHost();
    }

    private CustomMediaPlayer openedPlayer(String url) throws Exception {
        CustomMediaPlayer player = new CustomMediaPlayer(RuntimeEnvironment.getApplication());
        player.setDataSource(url);
        player.setSurface(new Surface(new SurfaceTexture(0)));
        // The await below waits for exactly the state this listener sets.
        player.setOnPreparedListener(mp -> mp.setState(CustomMediaPlayer.EnumMediaState.Prepared));
        player.prepareAsync();
        await(() -> player.getState() == CustomMediaPlayer.EnumMediaState.Prepared);
        player.start();
        return player;
    }

    @Test
    public void playerOpensPausesSwipesZapsAndStopsOnItsSession() throws Exception {
        CustomMediaPlayer player = openedPlayer(Config.getPitcherUri());
        assertTrue(player.isPlaying());
        // Kept so each request below can be matched to this player's session.
        String session = sessionOf(player);

        player.onSwipeRight();
        awaitRequest(server, "/4dapp/movie/swipe", session, "\"actionType\":\"normal\",\"direction\":\"right\"");
        player.pause();
        assertEquals(CustomMediaPlayer.EnumMediaState.Paused, player.getState());
        // Pausing switches the session to timeshift mode, so the left swipe that follows is sent
        // as a timeshift request with playType pause instead of a swipe.
        awaitRequest(server, "/4dapp/service/mode", session, "timeshift");
        player.onSwipeLeft();
        awaitRequest(server, "/4dapp/movie/timeshift", session, "\"playType\":\"pause\",\"direction\":\"left\"");
        player.onSwipeTop();
        awaitRequest(server, "/4dapp/movie/timeshift", session, "\"playType\":\"rewind\",\"direction\":\"stop\"");
        player.start();
        assertEquals(CustomMediaPlayer.EnumMediaState.Started, player.getState());
        // Starting again must return the server's session to realtime mode.
        await(() -> "realtime".equals(server.session(session).get("mode")));
        player.selectTrack(Config.getHitterUri(), "position_c");
        awaitRequest(server, "/4dapp/movie/zapping", session, "position_c");
        // Zapping to another camera position keeps the same session.
        assertEquals(session, sessionOf(player));

        player.release();
        assertEquals(CustomMediaPlayer.EnumMediaState.End, player.getState());
        assertFalse(player.isPlaying());
        // Release clears the session id to an empty string; the second player checks the same when
        // it is released from Paused instead of Started.
        assertEquals("", sessionOf(player));

        CustomMediaPlayer paused = openedPlayer(Config.getPitcherUri());
        paused.pause();
        paused.release();
        assertEquals("", sessionOf(paused));
    }

    @Test
    public void failedOpensTellTheErrorListenerAndALaterStartTriesAgain() throws Exception {
        // openedPlayer's own start fails here before any error listener is set, yet the player
        // still reaches Prepared.
        CustomMediaPlayer player = openedPlayer("http://127.0.0.1/a.mp4");
        int[] errors = {0};
        player.setOnErrorListener((mp, what, extra) -> {
            errors[0]++;
            return false;
        });
        player.start();
        // The second start reports exactly one error and leaves the state at Prepared, so the
        // player can still be retried.
        assertEquals(1, errors[0]);
        assertEquals(CustomMediaPlayer.EnumMediaState.Prepared, player.getState());
        // From that Prepared state, selectTrack with a valid URL opens and plays.
        player.selectTrack(Config.getPitcherUri());
        assertTrue(player.isPlaying());
        player.release();
    }

    @Test
    public void errorType100ReopensTheStreamOnANewSession() throws Exception {
        CustomMediaPlayer player = openedPlayer(Config.getHitterUri());
        String session = sessionOf(player);
        // onError is called directly on the JNI object, as native code would call it, with an
        // error type and a message.
        Object jni = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "fdLivePlayer"), "mJNI");
        ReflectionHelpers.callInstanceMethod(jni, "onError",
                ClassParameter.from(int.class, 99), ClassParameter.from(String.class, "slow"));
        // Type 99 is given 300 ms to act and must leave the session unchanged.
        AppLauncher.run(300);
        assertEquals(session, sessionOf(player));

        ReflectionHelpers.callInstanceMethod(jni, "onError",
                ClassParameter.from(int.class, 100), ClassParameter.from(String.class, "lost"));
        // Type 100 must bring a new session id on the same URL and resume playing.
        await(() -> player.isPlaying() && !session.equals(sessionOf(player)));
        assertEquals(Config.getHitterUri(), player.getUrl());
    }

    @Test
    public void livePlayerRefusesOtherUrlsAndASecondOpen() {
        FDLivePlayer player = new FDLivePlayer(new FDLivePlayerCallback());
        Surface surface = new Surface(new SurfaceTexture(0));
        // A URL FDLivePlayer does not accept returns -1 and leaves nothing open; closing then
        // still returns 0.
        assertEquals(-1, player.streamOpen("http://127.0.0.1/a.mp4", surface, true, true));
        assertFalse(player.isStreamOpened());
        assertEquals(0, player.streamClose());

        assertEquals(0, player.streamOpen(Config.getBirdViewUri(), surface, true, true));
        // A second open while one is open returns -1.
        assertEquals(-1, player.streamOpen(Config.getBirdViewUri(), surface, true, true));
        assertTrue(player.isStreamOpened());
        assertEquals(0, player.streamClose());
        assertFalse(player.isStreamOpened());
        // After a close, the player can open again.
        assertNotEquals(-1, player.streamOpen(Config.getBirdViewUri(), surface, true, true));

        // The stream ends natively; the next open releases that session before opening its own.
        FDLivePlayerLibJNI jni = ReflectionHelpers.getField(player, "mJNI");
        int ended = ReflectionHelpers.getField(player, "mPlayerID");
        jni.fdStop(ended);
        assertEquals(0, player.streamOpen(Config.getBirdViewUri(), surface, true, true));
        // An open state of 1 would mean the natively ended session was left open.
        assertNotEquals(1, jni.fdGetOpenState(ended));
        player.streamClose();
    }
}
