/*
 * Starts the activity, adds a simulated external display and checks the presentation shown on it.
 * The presentation plays its own broadcast and a UHD copy of the chosen camera, and the phone's
 * broadcast is muted while it shows. Swipes and pauses on the phone reach the server for the
 * presentation's session. Removing the display tears the presentation down, and a settings flag
 * that is off at start keeps it from appearing.
 */
package com.dalvezo.sportmediapoc;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Display;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

import host.AppLauncher;

import static host.Waits.await;
import static host.Waits.awaitRequest;
import static host.Waits.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExternalScreenTest extends SportMediaTestBase {

    /**
     * Adds an external display through Robolectric's shadow and returns its id, which
     * removeDisplay needs later.
     */
    private int addPresentationDisplay() {
        return ShadowDisplayManager.addDisplay("w640dp-h360dp", Display.TYPE_EXTERNAL);
    }

    /**
     * Reads the activity's private field by reflection; null means no presentation is up.
     */
    private ExternalScreen externalScreen() {
        return ReflectionHelpers.getField(activity, "externalScreen");
    }

    @Test
    public void presentationPlaysTheUhdStreamAndFollowsTheMainScreen() {
        start();
        int display = addPresentationDisplay();
        ExternalScreen screen = externalScreen();
        assertTrue(screen.isShowing());
        // The presentation's views get surfaces here, before its players are awaited.
        AppLauncher.giveSurfaces(screen.getWindow().getDecorView());
        MediaPlayer broadcast = ReflectionHelpers.getField(activity, "pipPlayer");
        assertEquals(0f, shadowOf(broadcast).getLeftVolume(), 0f);
        await(() -> screen.pipPlayer != null && screen.pipPlayer.isPlaying());

        click(R.id.btn_textureview2);
        CustomMediaPlayer external = screen.mainMediaPlayer;
        await(() -> external.isPlaying());
        // The external player opens the same hitter stream as the phone, with uhd in place of fhd.
        assertEquals(Config.getHitterUri().replace("fhd", "uhd"), external.getUrl());
        assertEquals(826, screen.findViewById(R.id.tv_pip).getLayoutParams().width);
        String session = sessionOf(external);

        CustomMediaPlayer main = activity.getMainMediaPlayer();
        await(main::isPlaying);
        // A drag one pixel longer than one swipe step on the phone's main view is expected as a
        // right swipe on the external session.
        drag(activity.findViewById(R.id.id_textureview), 300, 300,
                (activity.findViewById(R.id.id_textureview).getWidth() - 200) / 48 + 1, 0);
        awaitRequest(server, "/4dapp/movie/swipe", session, "\"direction\":\"right\"");
        click(R.id.btnPlay);
        assertEquals(CustomMediaPlayer.EnumMediaState.Paused, external.getState());
        awaitRequest(server, "/4dapp/service/mode", session, "\"serviceType\":\"timeshift\"");

        // Idling the main looper delivers the display removal before the checks.
        ShadowDisplayManager.removeDisplay(display);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(externalScreen());
        assertFalse(screen.isShowing());
        assertEquals(CustomMediaPlayer.EnumMediaState.End, external.getState());
    }

    @Test
    public void externalScreenFlagReadAtStartKeepsThePresentationOff() throws Exception {
        // Written before start, so the activity reads the flag as off when it starts.
        AppLauncher.writeSettings("TCP", "1", "100", "0");
        start();
        addPresentationDisplay();
        assertNull(externalScreen());
        MediaPlayer broadcast = ReflectionHelpers.getField(activity, "pipPlayer");
        assertEquals(1f, shadowOf(broadcast).getLeftVolume(), 0f);
        assertFalse(Config.canExternalScreen());
    }
}
