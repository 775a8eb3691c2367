package app.font;

/**
 * Identifies one node of a chain; compared by identity and used as a Handler token.
 */
public final class MessageKey {
}
