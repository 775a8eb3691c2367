package app.font;

/**
 * The value a kind-2 TaggedHolder keeps.
 */
public final class Kind2Value {
}
