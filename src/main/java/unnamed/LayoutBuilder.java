/*
 * Collects item intervals into items by running a content callback against itself.
 */
package unnamed;

public final class LayoutBuilder {
    public final bn items;

    /**
     * items is assigned before content.a runs, so any addItem calls made from content find the
     * list ready.
     */
    public LayoutBuilder(hg0 content) {
        bn localBn = new bn();
        localBn.i = new x91(new fo0[16]);
        items = localBn;
        content.a(this);
    }

    /**
     * Each positive count adds an interval starting at the running total h: counts 3 then 2 give
     * starts 0 and 3, and h becomes 5. Zero adds nothing, and a negative count goes to cv0.g.
     */
    public final void addItem(int count, hg0 key, hg0 type, cq composable) {
        gc itemContent = new gc(key, type, composable, 17);
        bn intervals = items;
        if (count < 0) {
            cv0.g(ab.h("size should be >=0, but was ", count));
        } else if (count != 0) {
            fo0 interval = new fo0(intervals.h, count, itemContent);
            intervals.h += count;
            ((x91) intervals.i).b(interval);
        }
    }
}
