/*
 * Holds an xf0 format and reports a fixed integer code from a().
 */
package unnamed;

public final class AtomWriter implements df {

    public final xf0 format;

    public AtomWriter(xf0 format) {
        this.format = format;
    }

    @Override public final int a() { return 1718776947; }

}
