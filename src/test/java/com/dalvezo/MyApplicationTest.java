/*
 * Checks the app's file logging in the log folder under the external files directory. Log.i lines
 * must land in log.txt. The crash handler installed by the application's onCreate must append one
 * timestamped trace per crash to stackTrace.txt and pass each crash on to the handler that was the
 * default before it.
 */
package com.dalvezo;

import com.dalvezo.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void logsGoToTheFileAndEachCrashAppendsATimestampedStackTrace() throws Exception {
        File logDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "log");
        Log.i("Test", "a line for the log file");
        assertTrue(new String(Files.readAllBytes(new File(logDir, "log.txt").toPath())).contains("a line for the log file"));

        List<Throwable> handedOn = new ArrayList<>();
        // Set before onCreate, so the handler that onCreate installs has this recorder to pass
        // crashes on to; the size check of 2 depends on it.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> handedOn.add(crash));
        RuntimeEnvironment.getApplication().onCreate();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second crash"));
        assertEquals(2, handedOn.size());

        String traces = new String(Files.readAllBytes(new File(logDir, "stackTrace.txt").toPath()));
        // Matches a yyyy-MM-dd HH:mm:ss stamp, then CRLF, then the exception class name, so each
        // match is one logged crash.
        Matcher stamps = Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\r\\njava.lang.IllegalStateException").matcher(traces);
        int count = 0;
        while (stamps.find()) {
            count++;
        }
        assertEquals(2, count);
        // The order check shows the second trace was appended after the first instead of replacing
        // it.
        assertTrue(traces.indexOf("first crash") < traces.indexOf("second crash"));
    }
}
