/*
 * Looks up a string resource through the application singleton, with a fallback given by the
 * caller.
 */
package com.evrator.android.filemanager;

import android.content.res.Resources;

import com.evrator.android.util.MainApplication;

/**
 * 资源访问
 */
public class ResourceUtil {

    /**
     * The string resource id in the app's language, or fallback when there is no app instance or
     * no such resource.
     */
    public static String getString(int id, String fallback) {
        MainApplication app = MainApplication.getInstance();
        // While no application instance exists, the fallback is returned without any lookup.
        if (app == null) {
            return fallback;
        }
        try {
            return app.getString(id);
        } catch (Resources.NotFoundException e) {
            return fallback;
        }
    }
}
