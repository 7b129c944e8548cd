/*
 * Checks how Config and DefaultContents read the settings file written by
 * AppLauncher.writeSettings. The arguments are the protocol, gesture range, gesture division and
 * external screen flag. It covers URLs built from the configured host, the rebuilding of a missing
 * file with defaults, and the fallback for each unusable value.
 */
package com.dalvezo.sportmediapoc;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import host.AppLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Running before and after each test leaves the same known settings for whichever test runs
     * next.
     */
    @Before
    @After
    public void pointAtThisMachine() throws Exception {
        AppLauncher.writeSettings("TCP", "1", "100", "1");
    }

    @Test
    public void urlsAreBuiltFromTheConfiguredIp() {
        // The four stream URLs differ only in position name and quality, while the broadcast is a
        // file path under external storage.
        DefaultContents urls = DefaultContents.getInstance();
        assertEquals("rtsp://127.0.0.1/position_p.4ds?type=vod&quality=fhd", urls.getDefaultUrl());
        assertEquals("rtsp://127.0.0.1/position_c.4ds?type=vod&quality=fhd", urls.getHitterUrl());
        assertEquals("rtsp://127.0.0.1/position_2_3.4ds?type=vod&quality=fhd", urls.get2nd3rdUrl());
        assertEquals("rtsp://127.0.0.1/birdsview.4ds?type=vod&quality=sd", urls.getBirdViewUrl());
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/4DLive/live/broadcast.mp4",
                urls.getBroadcastUrl());
    }

    @Test
    public void missingFileIsWrittenWithDefaults() throws Exception {
        File file = AppLauncher.settingsFile();
        assertTrue(file.delete());
        // reInit returns true once it has written the missing file, and the getters then report
        // the written defaults.
        assertTrue(Config.reInit());
        String written = new String(Files.readAllBytes(file.toPath()));
        assertTrue(written.contains("<IP>192.168.0.25</IP>"));
        assertEquals("192.168.0.25", Config.getNetworkIP());
        assertEquals(Config.TCP, Config.getNetworkProtocol());
        assertEquals(1, Config.getGestureRange());
        assertEquals(100, Config.getGestureDivision());
        assertTrue(Config.canExternalScreen());
    }

    @Test
    public void settingsAreParsedWithTheirFallbacks() throws Exception {
        // Lower-case udp is accepted, range 0 falls back to 1 and a negative division to 100, and
        // only "1" turns the external screen on, so "true" leaves it off.
        AppLauncher.writeSettings("udp", "0", "-3", "true");
        assertEquals(Config.UDP, Config.getNetworkProtocol());
        assertEquals(1, Config.getGestureRange());
        assertEquals(100, Config.getGestureDivision());
        assertFalse(Config.canExternalScreen());

        // An unknown protocol falls back to TCP and a non-numeric division to 100, while a range
        // of 8 is kept.
        AppLauncher.writeSettings("rtp", "8", "six", "1");
        assertEquals(Config.TCP, Config.getNetworkProtocol());
        assertEquals(8, Config.getGestureRange());
        assertEquals(100, Config.getGestureDivision());
        assertTrue(Config.canExternalScreen());
    }
}
