/*
 * Pairs a Handler with the ArrayList of chain nodes that DelayedRunnable cuts from a given node
 * onward.
 */
package app.font;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler that runs hover callbacks and the chain of open nodes, in order.
 */
public final class HandlerState {
    public final Handler handler;
    public final List<ChainNode> chain = new ArrayList<>();

    public HandlerState(Handler handler) {
        this.handler = handler;
    }
}
