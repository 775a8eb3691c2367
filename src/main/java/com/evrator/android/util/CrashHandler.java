/*
 * Uncaught-exception handler that only logs the throwable together with the thread's name; it
 * neither rethrows nor ends the process itself.
 */
package com.evrator.android.util;

import android.content.Context;

import app.log.Log2;

/**
 * Logs exceptions that no thread caught, tagged with the app's package.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log2.error(context.getPackageName(), throwable, "uncaught in thread " + thread.getName());
    }
}
