package fontbackend;

/**
 * Marks the font backend chosen for the running SDK.
 */
public final class LegacyFontBackend {
}
