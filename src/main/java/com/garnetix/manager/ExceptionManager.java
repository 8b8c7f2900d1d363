package com.garnetix.manager;

import android.util.Log;

import util.Logger;

/**
 * Catches the app's uncaught exceptions to log them, then hands each on to the handler that was
 * installed before.
 */
public class ExceptionManager {

    public void enableAutoCatchException() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Logger.error("uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(throwable));
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
