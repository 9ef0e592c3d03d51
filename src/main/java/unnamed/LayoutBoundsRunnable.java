/*
 * Run with kind 0, walks the attached entries while holding the store's monitor and invalidates
 * the layout bounds of their roots; any other kind returns at once. On API level 30 and above
 * every root is invalidated; below that, each entry's flag is refreshed first and only changed
 * ones are invalidated.
 */
package unnamed;

import android.os.Build;

/** Refreshes the layout-bounds display of every attached root. */
public final class LayoutBoundsRunnable implements Runnable {
    public final int kind;

    public LayoutBoundsRunnable(int kind) {
        this.kind = kind;
    }

    private void noop() {}

    @Override
    public final void run() {
        switch(kind){
            case 0: final Store lock = Attacher.ATTACHED;
                synchronized (lock) {
                    Object[] items = lock.items;
                    // Only the first count slots of items are visited; entries past count are
                    // never read.
                    int bound = lock.count;
                    if (Build.VERSION.SDK_INT >= 30) {
                        // Only the roots are invalidated here.
                        int i = 0;
                        while (i < bound) {
                            Attacher.invalidateLayoutBounds(((Attacher) items[i]).getRoot());
                            i++;
                        }
                    } else {
                        // Re-read the flag; roots whose setting changed are invalidated.
                        int i = 0;
                        while (i < bound) {
                            Attacher view = (Attacher) items[i];
                            // The old value is kept so the comparison after setShowLayoutBounds
                            // can see a change: false to true invalidates, true to true does not.
                            var oldShowLayoutBounds = view.getShowLayoutBounds();
                            Class viewClass = Attacher.VIEW_CLASS;
                            view.setShowLayoutBounds(LayoutBoundsFlags.isEnabled());
                            if (oldShowLayoutBounds != view.getShowLayoutBounds())
                                Attacher.invalidateLayoutBounds(view.getRoot());
                            i++;
                        }
                    }
                }
                return;
            default:
                return;
        }

    }
}
