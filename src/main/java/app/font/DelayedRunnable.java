/*
 * Runnable that trims the shared node chain of a HandlerState when a delayed hover callback fires.
 */
package app.font;

import java.util.List;

/**
 * Posted by postDelayedCallback: when it runs, the nodes from next on leave the chain.
 */
public final class DelayedRunnable implements Runnable {
    public final TaggedHolder holder;
    public final ChainNode next;
    public final MenuEvent menuEvent;
    public final MessageKey key;
    public final int kind;

    public DelayedRunnable(TaggedHolder holder, ChainNode next, MenuEvent menuEvent, MessageKey key, int kind) {
        this.holder = holder;
        this.next = next;
        this.menuEvent = menuEvent;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A null next leaves the chain untouched.
        if (next == null) {
            return;
        }
        // holder.value must be a HandlerState; this is the state's own list, so trimming it here
        // changes it for every holder of that state.
        List<ChainNode> chain = ((HandlerState) holder.value).chain;
        int index = chain.indexOf(next);
        if (index != -1) {
            // Clearing the subList view drops next and every later node from the backing list.
            // Example: chain [a, b, c, d] with next c leaves [a, b]; if next is no longer present,
            // nothing changes.
            chain.subList(index, chain.size()).clear();
        }
    }
}
