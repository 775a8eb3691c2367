/*
 * Immutable holder of one int mode; only zero is treated specially.
 */
package app.font;

/**
 * How pickBestMatch reads its items: 0 as FontCandidate, anything else as FontEntry.
 */
public final class MatchMode {
    public final int kind;

    public MatchMode(int kind) {
        this.kind = kind;
    }
}
