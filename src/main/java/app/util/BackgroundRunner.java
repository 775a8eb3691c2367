/*
 * Runs the listener's call() on a new daemon TaskThread, so it never keeps the JVM from exiting;
 * args are only stored.
 */
package app.util;

import app.task.ConnectionListener;

import java.util.WeakHashMap;

public abstract class BackgroundRunner {
    public static final int ZERO;

    static {
        ZERO = 0;
        new WeakHashMap<>();
    }

    public static void runInBackground(ConnectionListener listener, Object... args) {
        TaskThread thread = new TaskThread(listener, args);
        thread.setDaemon(true);
        thread.start();
    }
}
