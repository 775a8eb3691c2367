/*
 * Immutable record of a provided font: its weight, its italic flag and the Uri it is found at.
 */
package compat;

import android.net.Uri;

/**
 * One font a provider offers.
 */
public final class FontCandidate {
    public final int weight;
    public final boolean italic;
    public final Uri uri;

    public FontCandidate(int weight, boolean italic, Uri uri) {
        this.weight = weight;
        this.italic = italic;
        this.uri = uri;
    }
}
