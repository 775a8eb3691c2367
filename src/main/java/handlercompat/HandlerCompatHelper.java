/*
 * Static wrapper over Handler.createAsync, whose messages are not held back by synchronization
 * barriers.
 */
package handlercompat;

import android.os.Handler;
import android.os.Looper;

public final class HandlerCompatHelper {
    private HandlerCompatHelper() {
    }

    /** An asynchronous Handler on the looper (SDK 28 and up). */
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
