/*
 * Iterates a j21 bag by index and, depending on kind, yields h21 entry views, keys from its h
 * array, or values from its i array. Each next first calls b(), reads at cursor h while h is below
 * the bag's m, advances h, records the read index in i, then calls c().
 */
package unnamed;

import java.util.Iterator;

public final class ItemIterator extends i21 implements Iterator, op0 {
    public final int kind;

    public ItemIterator(j21 itemBag, int kind) {
        super(0);
        this.kind = kind;
        this.k = itemBag;
        // i = -1 records that no element has been returned yet.
        this.i = -1;
        this.j = itemBag.o;
        c();
    }

    @Override
    public final Object next() {
        int kind = this.kind;
        Object element = null;
        switch (kind) {
            case 0:
                b();
                int entryIndex = this.h;
                j21 entryBag = (j21) this.k;
                if (entryIndex < entryBag.m) {
                    this.h = entryIndex + 1;
                    this.i = entryIndex;
                    element = new h21(entryBag, entryIndex);
                    c();
                } else {
                    // With the cursor at or past m, cv0.n() is called instead of reading, and next
                    // returns null if that call returns.
                    cv0.n();
                }
                return element;
            case 1:
                b();
                int keyIndex = this.h;
                j21 keyBag = (j21) this.k;
                if (keyIndex < keyBag.m) {
                    this.h = keyIndex + 1;
                    this.i = keyIndex;
                    // With h = 2 and m = 5, this returns keyBag.h[2] and leaves h = 3 and i = 2.
                    element = keyBag.h[keyIndex];
                    c();
                } else {
                    cv0.n();
                }
                return element;
            default:
                b();
                int valueIndex = this.h;
                j21 valueBag = (j21) this.k;
                if (valueIndex < valueBag.m) {
                    this.h = valueIndex + 1;
                    this.i = valueIndex;
                    Object[] values = valueBag.i;
                    element = values[this.i];
                    c();
                } else {
                    cv0.n();
                }
                return element;
        }
    }
}
