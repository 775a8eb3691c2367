package androidx.activity.result;

/**
 * The value a kind-2 TaggedHolder keeps.
 */
public final class g_2 {
}
