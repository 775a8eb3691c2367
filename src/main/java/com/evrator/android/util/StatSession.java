/*
 * Measures one session in wall-clock milliseconds from construction and logs the length on stop;
 * each call to stop logs again.
 */
package com.evrator.android.util;

import app.log.Log2;

/**
 * One usage session of the app, from its creation until stop().
 */
public class StatSession {
    private final long start = System.currentTimeMillis();

    public void stop() {
        Log2.info("StatSession", "session ended after " + (System.currentTimeMillis() - start) + " ms");
    }
}
