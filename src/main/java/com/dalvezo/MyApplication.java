/*
 * Sets up file logging and crash capture for the app. onCreate makes a "log" folder under the
 * app-specific external files directory, points Log at log.txt there, and installs an inner
 * handler for uncaught exceptions. When a thread dies, the handler starts a logcat dump into a
 * timestamped file and appends the time and stack trace to stackTrace.txt. It then asks
 * ActivityManager to kill the package's background processes and passes the crash to the handler
 * that was default before it. createLogFile supplies the timestamped names for both the crash dump
 * and saveLogCat.
 */
package com.dalvezo;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.dalvezo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // mkdirs runs only when the folder is missing, and its result is not checked.
        File logDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        try {
            // An IOException from Log.configure is only printed, so startup continues without file
            // logging.
            Log.configure("mwc", logDir.getAbsolutePath() + "/log.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The handler is constructed before the setter runs, so its defaultHandler field captures
        // the previously installed handler rather than itself.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
    }

    /**
     * Non-static so it can call getExternalFilesDir, getSystemService, getPackageName and
     * createLogFile on the application.
     */
    private final class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        // The handler this one replaced, which ends the process once the crash is saved.
        private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            File logDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/log");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            // Only a path is built here; the logcat process creates the file itself.
            File logcat = createLogFile(logDir, "logcat");
            try {
                // exec returns as soon as the process starts, so the dump of every tag at verbose
                // level runs alongside the rest of this handler.
                Runtime.getRuntime().exec(
                        "logcat -f " + logcat + " *:v");
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                Date time = new Date(System.currentTimeMillis());
                SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // Append mode keeps earlier crashes; each entry is a line break, the time, the
                // stack trace and another line break.
                PrintWriter writer = new PrintWriter(new FileWriter(logDir + "/stackTrace.txt", true));
                writer.append("\r\n");
                writer.append(timeFormatter.format(time));
                writer.append("\r\n");
                e.printStackTrace(writer);
                writer.append("\r\n");
                writer.close();

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(getPackageName());
            // This is null when no default handler existed before onCreate installed this one; the
            // crash is then only recorded here.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }

    }

    private void saveLogCat(File logDir) {
        // The logcat_debug prefix keeps these files apart from crash dumps, which use the logcat
        // prefix.
        File logcat = createLogFile(logDir, "logcat_debug");
        // 로그 버퍼 초기화
        try {
            Runtime.getRuntime().exec("logcat -c");
            // I 이상의 로그레벨만 출력
            Runtime.getRuntime().exec(
                    "logcat -f " + logcat + " *:I");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a path without touching disk, in the form prefix_yyyyMMdd-HHmmss.txt; for example,
     * "logcat" gives logcat_ plus the stamp plus .txt, and null gives just the stamp. Two calls
     * with the same prefix in the same second produce the same name.
     */
    private File createLogFile(File logDir, @Nullable String filename) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String time = sdfNow.format(date) + ".txt";
        String fileNm = filename == null ? time : filename + "_" + time;
        File logcat = new File(logDir,fileNm);

        return logcat;
    }
}
