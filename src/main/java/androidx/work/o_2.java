package androidx.work;

/**
 * How pickBestMatch reads its items: 0 as FontCandidate, anything else as FontEntry.
 */
public final class o_2 {
    public final int a_2;

    public o_2(int a_2) {
        this.a_2 = a_2;
    }
}
