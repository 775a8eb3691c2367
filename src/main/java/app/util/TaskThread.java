/*
 * Thread whose run only calls the listener's call(); args stay in a public field and are not
 * passed on.
 */
package app.util;

import app.task.ConnectionListener;

public final class TaskThread extends Thread {
    public final ConnectionListener listener;
    public final Object[] args;

    public TaskThread(ConnectionListener listener, Object[] args) {
        this.listener = listener;
        this.args = args;
    }

    @Override
    public final void run() {
        listener.call();
    }
}
