/*
 * Stores one float and, from get, returns it passed to CoreUtils.clamp with bounds 0 and 1.
 */
package unnamed;

public final class ClampedFloat implements ValueSource {
    public final float value;

    public ClampedFloat(float value) {
        this.value = value;
    }

    @Override  // unnamed.ValueSource
    public final Object get() {
        float lower = 0f;
        return CoreUtils.clamp(this.value, lower, 1f);
    }
}
