/*
 * Pairs two functions that supply a current value and a maximum, read only when needed.
 */
package unnamed;

public final class ScrollAxisRange {
    public final Function0 value;
    public final Function0 maxValue;

    public ScrollAxisRange(Function0 value, Function0 maxValue) {
        this.value = value;
        this.maxValue = maxValue;
    }

    /**
     * Both functions are invoked on each toString call, and reverseScrolling is always printed as
     * false.
     */
    @Override
    public final String toString() {
        return "ScrollAxisRange(value=" + ((Number)value.invoke()).floatValue() + ", maxValue=" + ((Number)maxValue.invoke()).floatValue() + ", reverseScrolling=false)";
    }
}
