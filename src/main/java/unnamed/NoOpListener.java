/*
 * g71 listener whose J callback ignores its builder and does nothing.
 */
package unnamed;

public final class NoOpListener extends g71 implements gy1 {
    @Override
    public final void J(ey1 builder) {
    }

}
