package menu;

/**
 * The target a chain node stands for; compared by identity.
 */
public final class ListenerRecord {
}
