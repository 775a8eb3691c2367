/*
 * Stand-in for the ad service, which is not rebuilt here: it puts an empty view in the ad slot
 * and loads no ad.
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import com.evrator.android.util.AdRelativeLayout;

public final class AdLoader {
    private AdLoader() {
    }

    public static void show(Activity activity, AdRelativeLayout layout) {
        View adView = new View(activity);
        layout.removeAllViews();
        layout.addView(adView);
        layout.adView = adView;
    }
}
