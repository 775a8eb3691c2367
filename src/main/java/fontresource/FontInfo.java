/*
 * Holds the entries array as given; the array is not copied.
 */
package fontresource;

/**
 * A font family resource: its font files.
 */
public final class FontInfo {
    public final FontEntry[] entries;

    public FontInfo(FontEntry[] entries) {
        this.entries = entries;
    }
}
