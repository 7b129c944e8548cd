/*
 * Sends log calls either to logcat through android.util.Log or to a log4j file logger, based on
 * one static flag. configure builds the file appender and then sets the flag through create, so
 * calls made before it go to logcat. Once the flag is set, i, w and e write through the logger
 * stored for configure's tag. d instead looks up a logger by its own tag and adds the caller's
 * method and line to the message. v always goes to logcat.
 */
package com.dalvezo.util;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Logs through {@link android.util.Log} until {@link #configure(String, String)}
 * has been called, then through a log4j {@link Logger} writing to a file.
 */
public final class Log {

    private static Logger logger;
    /**
     * Set only by create and never cleared, so file logging stays on once configure has succeeded.
     */
    private static boolean LOGGER = false;

    public static void configure(String tag, String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            // An IOException here reaches the caller before the configurator runs, and the flag
            // stays false.
            file.createNewFile();
        }

        LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(fileName);
        logConfigurator.setFilePattern("%d [%p/%M@%F:%L] %m%n");
        logConfigurator.configure();
        // Runs only after configure() returns without throwing, so the flag never points at an
        // unconfigured appender.
        Log.create(tag);
    }

    /**
     * Returns the caller's class, method and line number.
     */
    public static String print() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement e = stackTraceElements[2];
        // Gives strings such as "com.example.Foo#bar:42".
        return e.getClassName()+"#"+e.getMethodName()+":"+e.getLineNumber();
    }

    private static void create(String tag) {
        logger = Logger.getLogger(tag);
        LOGGER = true;
    }

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        if (LOGGER) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            StackTraceElement e = stackTraceElements[2];
            Logger.getLogger(tag).debug(e.getMethodName()+":"+e.getLineNumber()+" "+ msg);
            // In file mode it returns 0, not the byte count that android.util.Log returns.
            return 0;
        }
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        if (LOGGER) {
            logger.info(msg);
            return 0;
        }
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        if (LOGGER) {
            logger.warn(msg);
            return 0;
        }
        return android.util.Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable throwable) {
        if (LOGGER) {
            logger.warn(msg, throwable);
            return 0;
        }
        return android.util.Log.w(tag, msg, throwable);
    }

    public static int e(String tag, String msg) {
        if (LOGGER) {
            logger.error(msg);
            return 0;
        }
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable throwable) {
        if (LOGGER) {
            logger.error(msg, throwable);
            return 0;
        }
        return android.util.Log.e(tag, msg, throwable);
    }
}
