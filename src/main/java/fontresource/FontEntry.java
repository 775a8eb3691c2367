/*
 * Immutable record of one font file: its weight, italic flag, resource id and path, all fixed at
 * construction.
 */
package fontresource;

/**
 * One font file of a font family resource.
 */
public final class FontEntry {
    public final int weight;
    public final boolean italic;
    public final int resourceId;
    public final String path;

    public FontEntry(int weight, boolean italic, int resourceId, String path) {
        this.weight = weight;
        this.italic = italic;
        this.resourceId = resourceId;
        this.path = path;
    }
}
