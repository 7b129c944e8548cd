/*
 * Checks that MediaPlayerString names MediaPlayer error, extra and info codes, with UNKNOWN for
 * codes it does not map. Also checks that StorageUtils takes storage paths from the volumes
 * Robolectric reports.
 */
package com.dalvezo.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void mediaPlayerCodesGetTheirNames() {
        assertEquals("MEDIA_ERROR_SERVER_DIED", MediaPlayerString.errorToString(MediaPlayer.MEDIA_ERROR_SERVER_DIED));
        assertEquals("MEDIA_ERROR_UNKNOWN", MediaPlayerString.errorToString(MediaPlayer.MEDIA_ERROR_UNKNOWN));
        // -1004 is MediaPlayer.MEDIA_ERROR_IO, which errorToString does not name.
        assertEquals("UNKNOWN", MediaPlayerString.errorToString(-1004));
        assertEquals("MEDIA_ERROR_SYSTEM", MediaPlayerString.extraToString(MediaPlayer.MEDIA_ERROR_SYSTEM));
        assertEquals("UNKNOWN", MediaPlayerString.extraToString(MediaPlayer.MEDIA_ERROR_IO));
        // 703 and 10953 are passed as bare numbers and still get names.
        assertEquals("MEDIA_INFO_NETWORK_BANDWIDTH", MediaPlayerString.infoToString(703));
        assertEquals("MEDIA_INFO_UNSUPPORTED_TICKPLAY", MediaPlayerString.infoToString(10953));
        assertEquals("MEDIA_INFO_BUFFERING_START", MediaPlayerString.infoToString(MediaPlayer.MEDIA_INFO_BUFFERING_START));
        assertEquals("UNKNOWN", MediaPlayerString.infoToString(12345));
    }

    @Test
    public void storagePathsComeFromTheVolumes() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getExternalFilesDirs(null)[0].getAbsolutePath(), StorageUtils.getInternalStoragePath(context));
        // Robolectric reports no second volume, so the removable storage path is null.
        assertNull(StorageUtils.getExternalStoragePath(context));
        // The overload without a context returns the primary external storage directory instead.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), StorageUtils.getExternalStoragePath());

        Context cardUnmounted = new ContextWrapper(context) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                // A null entry is how getExternalFilesDirs reports an unavailable volume, and the
                // path must then come back null instead of failing.
                return new File[]{super.getExternalFilesDirs(type)[0], null};
            }
        };
        assertNull(StorageUtils.getExternalStoragePath(cardUnmounted));
    }
}
