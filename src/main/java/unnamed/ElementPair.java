/*
 * An immutable pair of two elements compared by value: equal pairs need the same exact class and
 * equal elements in the same order, and the hash is 31 times the first element's hash plus the
 * second's.
 */
package unnamed;

/**
 * Pair of elements.
 */
public final class ElementPair {

    public final Element first;
    public final Element second;

    public ElementPair(Element first, Element second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ElementPair.class != obj.getClass()) {
            return false;
        }
        ElementPair other = (ElementPair) obj;
        return this.first.equals(other.first) &&
                this.second.equals(other.second);
    }

    @Override
    public int hashCode() {
        int hc = 31 * this.first.hashCode();
        return hc + this.second.hashCode();
    }

    @Override
    public String toString() {
        // When both elements are equal only one is shown, so a pair of A and A prints as "[A]" and
        // a pair of A and B as "[A, B]".
        return "[" + this.first + (this.first.equals(this.second) ? "" : (", " + this.second)) + "]";
    }

}
