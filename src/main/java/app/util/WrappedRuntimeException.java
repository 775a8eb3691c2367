/*
 * Unchecked wrapper carrying any throwable as its cause, letting checked exceptions pass through.
 */
package app.util;

public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
