/*
 * Null check that throws NullPointerException with the given message, and otherwise returns the
 * argument so calls can chain.
 */
package compat;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
