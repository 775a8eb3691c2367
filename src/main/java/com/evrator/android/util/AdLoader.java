package com.evrator.android.util;

import android.app.Activity;
import android.os.Handler;

/**
 * The ad plug-in that MainApplication.showAd loads by name.
 */
public interface AdLoader {
    /**
     * Shows an ad in the activity's view of id parentId, working through handler.
     */
    void showAd(Handler handler, Activity activity, int parentId);
}
