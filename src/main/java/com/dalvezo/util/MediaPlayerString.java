package com.dalvezo.util;

import android.media.MediaPlayer;

/**
 * Helper for {@link android.media.MediaPlayer.OnErrorListener} and
 * {@link android.media.MediaPlayer.OnInfoListener} conversion.
 *
 * Gets the constant values from {@link android.media.MediaPlayer.OnErrorListener}
 * and {@link android.media.MediaPlayer.OnInfoListener} and simplifies their usage.
 */
public class MediaPlayerString {

    /**
     * Fallback for any value not listed, distinct from the named *_UNKNOWN constants.
     */
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * Use the constants found in {@link android.media.MediaPlayer} to get
     * it's String name.
     * @param error The {@link android.media.MediaPlayer} error constant.
     * @return The name of the error.
     */
    public static String errorToString(int error) {
        switch (error) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return "MEDIA_ERROR_SERVER_DIED";
            // Maps to its own name, so callers can tell it apart from the generic UNKNOWN
            // fallback.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                return "MEDIA_ERROR_UNKNOWN";
        }
        return UNKNOWN;
    }

    /**
     * Use the constant found in {@link android.media.MediaPlayer} to get
     * it's String name.
     * @param extra The {@link android.media.MediaPlayer} extra constant.
     * @return The name of the extra.
     */
    public static String extraToString(int extra) {
        // Only one extra code has a name; every other extra value yields UNKNOWN.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                return "MEDIA_ERROR_SYSTEM";
        }
        return UNKNOWN;
    }

    /**
     * Use the constant found in {@link android.media.MediaPlayer} to get
     * it's String name.
     * @param info The {@link android.media.MediaPlayer} info constant.
     * @return The name of the info.
     */
    public static String infoToString(int info) {
        switch (info) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                return "MEDIA_INFO_BUFFERING_END";
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                return "MEDIA_INFO_BUFFERING_START";
            // Literal codes with no MediaPlayer constant used here; each must differ from every
            // other case label, or the switch will not compile.
            case 703:
                return "MEDIA_INFO_NETWORK_BANDWIDTH";
            case MediaPlayer.MEDIA_INFO_STARTED_AS_NEXT:
                return "MEDIA_INFO_STARTED_AS_NEXT";
            // Returns its own name, not the UNKNOWN fallback returned for unlisted values.
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                return "MEDIA_INFO_UNKNOWN";
            case 805:
                return "MEDIA_INFO_VIDEO_NOT_PLAYING";
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                return "MEDIA_INFO_VIDEO_RENDERING_START";
            case 10953:
                return "MEDIA_INFO_UNSUPPORTED_TICKPLAY";
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                return "MEDIA_INFO_VIDEO_TRACK_LAGGING";
        }
        return UNKNOWN;
    }
}
