package app.font;

/**
 * The hover event a delayed callback carries.
 */
public final class MenuEvent {
}
