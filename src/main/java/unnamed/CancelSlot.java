/*
 * Handle for one element placed in a RingBuffer at a fixed logical index; cancel locks the buffer,
 * clears that slot and lets the buffer advance.
 */
package unnamed;

public final class CancelSlot implements Cancellable {
    public final RingBuffer buffer;
    public final long index;
    public final Object token;
    public final CancelHandler handler;

    @Override
    public final void cancel() {
        RingBuffer buffer = this.buffer;
        synchronized (buffer) {
            // Indices below head are already consumed, so cancelling them does nothing.
            if (this.index >= buffer.head()) {
                Object[] slots = buffer.slots;
                long index = this.index;
                // Masking with length minus one picks the slot for a power-of-two length: index 9
                // with 8 slots maps to slot 1. If another entry now sits there, this handle is
                // stale and nothing changes.
                if (slots[(int) index & slots.length - 1] != this) {
                    return;
                }

                ArraySlots.setSlot(slots, index, ArraySlots.EMPTY_SLOT);
                buffer.advance();
                return;
            }
        }
    }

    public CancelSlot(RingBuffer bq, long index, Object element, CancelHandler handler) {
        this.buffer = bq;
        this.index = index;
        this.token = element;
        this.handler = handler;
    }
}
