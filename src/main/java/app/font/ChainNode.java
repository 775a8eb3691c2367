/*
 * Immutable link of a delayed-callback chain: a listener record, the message key that identifies
 * it, and its position.
 */
package app.font;

import menu.ListenerRecord;

public final class ChainNode {
    public final ListenerRecord target;
    public final MessageKey key;
    public final int index;

    public ChainNode(ListenerRecord target, MessageKey key, int index) {
        this.target = target;
        this.key = key;
        this.index = index;
    }
}
