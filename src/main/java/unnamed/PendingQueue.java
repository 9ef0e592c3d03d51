/*
 * Holds an hv0 scope and an ArrayList of items that starts empty.
 */
package unnamed;

import java.util.ArrayList;

public final class PendingQueue {
    public final ArrayList items;
    public final hv0 scope;

    public PendingQueue(hv0 scope) {
        this.scope = scope;
        this.items = new ArrayList();
    }
}
