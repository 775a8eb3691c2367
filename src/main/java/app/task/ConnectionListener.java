/*
 * One no-argument callback; BrowserTask implements it with its kind switch.
 */
package app.task;

public interface ConnectionListener {
    void call();
}
