/*
 * Shared setup for the sport media activity tests. Before each test it takes the server from
 * AppLauncher.prepareHost, and after each test it pauses, stops and destroys any activity that was
 * built. Subclasses call launch, or start, which also grants storage and waits for the bird view
 * player to reach Started. Players and the live session id are read by reflection, so the field
 * names used here must match the app's.
 */
package com.dalvezo.sportmediapoc;

import android.view.View;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import host.AppLauncher;
import server.FourDServer;

import static host.Waits.await;

/** Starts the sport media app as its host does: storage granted, surfaces given, bird view open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxxhdpi")
public abstract class SportMediaTestBase {
    protected FourDServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void prepareHost() throws IOException {
        server = AppLauncher.prepareHost();
    }

    @After
    public void closeApp() {
        // Tests that never call launch leave controller null, so teardown skips it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Surfaces are handed out only after setup has built the views; without this, no
        // TextureView listener hears that its surface is available.
        AppLauncher.giveSurfaces(activity.getWindow().getDecorView());
    }

    protected void start() {
        launch();
        AppLauncher.grantStorage(activity, true);
        // The null check comes first so the state read cannot throw while the field is unset;
        // await polls every 10 ms and fails after 10 s.
        await(() -> player("birdViewPlayer") != null
                && player("birdViewPlayer").getState() == CustomMediaPlayer.EnumMediaState.Started);
    }

    protected CustomMediaPlayer player(String field) {
        return ReflectionHelpers.getField(activity, field);
    }

    public static String sessionOf(CustomMediaPlayer player) {
        // The session id sits two fields deep: fdLivePlayer, then its mRTSPSessionID. Tests
        // compare it before and after an action to see whether a new session was opened.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "fdLivePlayer"), "mRTSPSessionID");
    }

    /** Presses a camera button and waits until the main stream of that camera is open. */
    protected CustomMediaPlayer openCamera(int buttonId, String url) {
        click(buttonId);
        CustomMediaPlayer main = activity.getMainMediaPlayer();
        // The main player is fetched once before waiting, so the wait follows that one object
        // until it plays the given URL.
        await(() -> url.equals(main.getUrl()) && main.isPlaying());
        return main;
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    protected int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    protected static final int VISIBLE = View.VISIBLE;
    protected static final int GONE = View.GONE;
}
