package unnamed;

public abstract class IndicationDefaults {
    public static final j52 LocalUseFallbackRippleImplementation;
    public static final es fastTween;
    public static final dt1 DefaultBoundedRipple;
    public static final dt1 DefaultUnboundedRipple;

    public static final im0 rememberDefault(gr composer, int changedFlags, int defaultsMask) {
        boolean enabled;
        float radius;
        im0 indication;
        long color;
        // Bit 0 of defaultsMask sets enabled. Bit 1 makes the radius NaN; otherwise it is 20.
        enabled = (defaultsMask & 0x1) != 0;
        radius = (defaultsMask & 0x2) != 0 ? Float.NaN : 20.0f;
        color = xn.g;
        composer.X(-1280632857);
        // If the value read through LocalUseFallbackRippleImplementation is true, an lj1 is kept
        // across calls. Otherwise a dt1 is returned.
        if ((Boolean) composer.j(LocalUseFallbackRippleImplementation)) {
            me2 defaults = bt1.a;
            t91 colorState = xa1.y(new xn(color), composer);
            // recreate the remembered instance when either argument has changed
            boolean changed = ((changedFlags & 0xE ^ 6) > 4 && composer.g(enabled) || (changedFlags & 6) == 4)
                    | ((changedFlags & 0x70 ^ 0x30) > 32 && composer.c(radius) || (changedFlags & 0x30) == 32);
            Object remembered = composer.M();
            // A new lj1 is built when either flag check reports a change or when M() returns the
            // yq.a marker.
            if (changed || remembered == yq.a) {
                remembered = new lj1(enabled, radius, colorState);
                composer.h0(remembered);
            }
            indication = (lj1) remembered;
        } else {
            // With a NaN radius and the default color, the static DefaultBoundedRipple or
            // DefaultUnboundedRipple is reused instead of allocating a dt1.
            indication = p30.a(radius, Float.NaN) && xn.c(color, color) ? (enabled ? DefaultBoundedRipple : DefaultUnboundedRipple) : new dt1(enabled, radius, color);
        }
        // q(false) runs on both branches, so every call to X here is matched.
        composer.q(false);
        return indication;
    }

    static {
        LocalUseFallbackRippleImplementation = new j52(DefaultValueProvider.DEFAULT_21);
        fastTween = new es(DefaultValueProvider.DEFAULT_20);
        long l = xn.g;
        DefaultBoundedRipple = new dt1(true, Float.NaN, l);
        DefaultUnboundedRipple = new dt1(false, Float.NaN, l);
    }
}
