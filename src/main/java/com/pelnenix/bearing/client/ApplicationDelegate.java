/*
 * Keeps the running Application reachable from static code and, at start, wraps the default
 * uncaught-exception handler so that every crash first writes a report and then reaches whatever
 * handler was installed before.
 */
package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.util.CrashReporter;

public class ApplicationDelegate extends Application {

    private static ApplicationDelegate instance;

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Save a crash report for every uncaught exception, then hand on to the handler that was
        // there before.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashReporter.getInstance().saveCrashReportToFile(throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

}
