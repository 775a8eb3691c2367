/*
 * Stand-in for the mobile ads SDK, which is not rebuilt here: initialising it does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
