/*
 * Default uncaught-exception handler that only logs the throwable; nothing else is called.
 */
package app.web;

import app.log.Log2;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {

		Log2.error("o0.l", throwable);
	}
}
