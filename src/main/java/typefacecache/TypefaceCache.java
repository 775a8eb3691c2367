/*
 * Holds one shared TaggedHolder backend and a least-recently-used map from string keys to
 * typefaces, capped at 16 entries.
 */
package typefacecache;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.LruCache;

import app.font.TaggedHolder;

/**
 * Typefaces made from font resources, by key, and the backend that makes them.
 */
public final class TypefaceCache {
    public static final TaggedHolder backend;
    public static final LruCache<String, Typeface> cache = new LruCache<>(16);

    static {
        try {
            // A reflection failure here becomes an IllegalStateException, so the class fails to
            // initialize.
            backend = new TaggedHolder(4);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private TypefaceCache() {
    }

    public static String createKey(Resources resources, int resourceId, String path, int cookie, int style) {
        // Example: package p, path bold.ttf, cookie 0 and style 1 give p-bold.ttf-0-<id>-1.
        return resources.getResourcePackageName(resourceId) + '-' + path + '-' + cookie + '-' + resourceId + '-' + style;
    }
}
