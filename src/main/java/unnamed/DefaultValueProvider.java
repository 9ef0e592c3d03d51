/*
 * Supplies default values by index: each DEFAULT_n constant calls invoke to get the value for slot
 * n. That value may be null, a boxed boolean, a shared static, a new object, or a failure for
 * indices 4 to 7. IndicationDefaults uses DEFAULT_21 and DEFAULT_20 for its settings.
 */
package unnamed;

import android.graphics.PathMeasure;

public final class DefaultValueProvider extends lr0 implements Function0 {
    /**
     * All thirty constants pass 0 to the superclass and differ only in index; indices 0 to 28 hit
     * explicit cases and 29 falls to the default.
     */
    public static final DefaultValueProvider DEFAULT_0 = new DefaultValueProvider(0, 0);
    public static final DefaultValueProvider DEFAULT_1 = new DefaultValueProvider(0, 1);
    public static final DefaultValueProvider DEFAULT_2 = new DefaultValueProvider(0, 2);
    public static final DefaultValueProvider DEFAULT_3 = new DefaultValueProvider(0, 3);
    public static final DefaultValueProvider DEFAULT_4 = new DefaultValueProvider(0, 4);
    public static final DefaultValueProvider DEFAULT_5 = new DefaultValueProvider(0, 5);
    public static final DefaultValueProvider DEFAULT_6 = new DefaultValueProvider(0, 6);
    public static final DefaultValueProvider DEFAULT_7 = new DefaultValueProvider(0, 7);
    public static final DefaultValueProvider DEFAULT_8 = new DefaultValueProvider(0, 8);
    public static final DefaultValueProvider DEFAULT_9 = new DefaultValueProvider(0, 9);
    public static final DefaultValueProvider DEFAULT_10 = new DefaultValueProvider(0, 10);
    public static final DefaultValueProvider DEFAULT_11 = new DefaultValueProvider(0, 11);
    public static final DefaultValueProvider DEFAULT_12 = new DefaultValueProvider(0, 12);
    public static final DefaultValueProvider DEFAULT_13 = new DefaultValueProvider(0, 13);
    public static final DefaultValueProvider DEFAULT_14 = new DefaultValueProvider(0, 14);
    public static final DefaultValueProvider DEFAULT_15 = new DefaultValueProvider(0, 15);
    public static final DefaultValueProvider DEFAULT_16 = new DefaultValueProvider(0, 16);
    public static final DefaultValueProvider DEFAULT_17 = new DefaultValueProvider(0, 17);
    public static final DefaultValueProvider DEFAULT_18 = new DefaultValueProvider(0, 18);
    public static final DefaultValueProvider DEFAULT_19 = new DefaultValueProvider(0, 19);
    public static final DefaultValueProvider DEFAULT_20 = new DefaultValueProvider(0, 20);
    public static final DefaultValueProvider DEFAULT_21 = new DefaultValueProvider(0, 21);
    public static final DefaultValueProvider DEFAULT_22 = new DefaultValueProvider(0, 22);
    public static final DefaultValueProvider DEFAULT_23 = new DefaultValueProvider(0, 23);
    public static final DefaultValueProvider DEFAULT_24 = new DefaultValueProvider(0, 24);
    public static final DefaultValueProvider DEFAULT_25 = new DefaultValueProvider(0, 25);
    public static final DefaultValueProvider DEFAULT_26 = new DefaultValueProvider(0, 26);
    public static final DefaultValueProvider DEFAULT_27 = new DefaultValueProvider(0, 27);
    public static final DefaultValueProvider DEFAULT_28 = new DefaultValueProvider(0, 28);
    public static final DefaultValueProvider DEFAULT_29 = new DefaultValueProvider(0, 29);
    public final int index;

    public DefaultValueProvider(int kind, int index) {
        super(kind);
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Each call to invoke recomputes the value, so cases that build objects return a fresh
        // instance every time, while 11, 22, 26 and 27 hand back existing static fields.
        return switch (index) {
            case 0, 2, 3, 18, 19, 23 -> null;
            // Indices 1, 10, 15 and 21 give Boolean false through autoboxing; 9 and 12 give true.
            case 1, 10, 15, 21 -> false;
            // Indices 4 to 7 call bs.b with a name and then throw null, which in Java raises a
            // NullPointerException if bs.b returns normally; none of them yields a value.
            case 4 -> {
                bs.b("LocalTextToolbar");
                throw null;
            }
            case 5 -> {
                bs.b("LocalUriHandler");
                throw null;
            }
            case 6 -> {
                bs.b("LocalViewConfiguration");
                throw null;
            }
            case 7 -> {
                bs.b("LocalWindowInfo");
                throw null;
            }
            case 8 -> new xn(xn.b);
            case 9, 12 -> true;
            case 11 -> iy.a;
            case 13 -> new p30(48.0f);
            case 14 -> new hs0(3);
            case 16 -> new ag1();
            case 17 -> new u8(new PathMeasure());
            case 20 -> new ws1();
            case 22 -> ep.c;
            case 24 -> new b02();
            case 25 -> new p30(0.0f);
            case 26 -> gf2.a;
            case 27 -> gb2.b;
            // The t22 has d() called on it before it is returned.
            case 28 -> {
                t22 state = new t22(hw1.C);
                state.d();
                yield state;
            }
            // Index 29, and any index outside the listed cases, returns a new df2 built with null
            // and 32767.
            default -> new df2(null, 32767);
        };
    }
}
