package com.ralnovia.a4dlivelibapp;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Closes the activity on a second back press within two seconds of the first.
 */
public class BackPressCloseSystem {
    private static final long CLOSE_WINDOW_MS = 2000;

    private final Activity activity;
    private long backPressedAt = -CLOSE_WINDOW_MS;

    public BackPressCloseSystem(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns 1 when the activity closes, 0 when the user is told to press again.
     */
    public int onBackPressed() {
        long now = SystemClock.elapsedRealtime();
        if (now - backPressedAt < CLOSE_WINDOW_MS) {
            activity.finish();
            return 1;
        }
        backPressedAt = now;
        Toast.makeText(activity, "Press back again to close", Toast.LENGTH_SHORT).show();
        return 0;
    }
}
