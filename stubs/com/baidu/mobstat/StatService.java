/*
 * Stand-in for the analytics service, which is not rebuilt here: it records and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {
    private StatService() {
    }

    /** The app key. */
    public static void setAppKey(String appKey) {
    }

    /** The app's package suffix. */
    public static void b(String suffix) {
    }

    public static void a(int value) {
    }

    /** An activity resumes. */
    public static void onResume(Context context) {
    }

    /** An activity pauses. */
    public static void onPause(Context context) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
    }
}
