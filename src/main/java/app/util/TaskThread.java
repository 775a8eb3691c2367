package app.util;

import app.task.ConnectionListener;

/**
 * Runs the listener's call() on its own thread once started.
 */
public final class TaskThread extends Thread {
    public final ConnectionListener field;
    public final Object[] value;

    public TaskThread(ConnectionListener connectionListener, Object[] objArr) {
        field = connectionListener;
        value = objArr;
    }

    @Override
    public final void run() {
        field.call();
    }
}
