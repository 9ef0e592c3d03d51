/*
 * configure always sets the flag key to true. It then builds one axis range from AxisValue(this,
 * 0) to AxisValue(this, 1) and stores it under exactly one key, chosen by reversed.
 */
package unnamed;

/**
 * Sets a flag and an axis range on the property builder.
 */
public final class ViewConfigurator extends ConfigurableBase implements Configurable {
    public ScrollStateHolder session;
    public boolean reversed;

    @Override
    public final void configure(PropertyBuilder builder) {
        PropertyRef[] refs = PropertyRefs.all;
        PropertyKey flagKey = PropertyKeys.flag;
        PropertyRef flagRef = refs[6];
        builder.set(flagKey, Boolean.TRUE);
        AxisRange range = new AxisRange(new AxisValue(this, 0), new AxisValue(this, 1));
        // When reversed is true the range goes under reversedRange and the plain range key is
        // never set; otherwise only range is set.
        if (reversed) {
            PropertyKey reversedKey = PropertyKeys.reversedRange;
            PropertyRef reversedRef = refs[12];
            builder.set(reversedKey, range);
            return;
        }
        PropertyKey rangeKey = PropertyKeys.range;
        PropertyRef rangeRef = refs[11];
        builder.set(rangeKey, range);
    }
}
