/*
 * Single-method callback onConfirm, which takes no arguments and returns nothing.
 */
package app.web;

public interface SessionListener {
    void onConfirm();
}
