/*
 * Returns an animated z42 for a color by caching a converter in the composer's next slot and
 * passing it, with the target and the label "ColorAnimation", to ya.a.
 */
package unnamed;

public abstract class ColorAnimationKt {
    static {
        tq0.w0(7, null);
    }

    public static final z42 colorAnimation(long color, me2 colorTarget, gr composer) {
        // The cached converter is rebuilt whenever the key taken from the color changes.
        boolean changed = composer.f(xn.f(color));
        Object nextSlotForCache = composer.M();
        // A slot holding yq.a has nothing cached yet, so the converter is also built and stored
        // through h0 in that case.
        if (changed || nextSlotForCache == yq.a) {
            ho colorKey = xn.f(color);
            o5 colorConverter = o5.E;
            r4 recomputeLambda = new r4(9, colorKey);
            ne2 defaultConverter = pg2.a;
            ne2 transitionImpl = new ne2(colorConverter, recomputeLambda);
            composer.h0(transitionImpl);
            nextSlotForCache = transitionImpl;
        }
        ne2 colorTransition = (ne2) nextSlotForCache;
        z42 animateValue = ya.a(new xn(color), colorTransition, colorTarget, "ColorAnimation", composer, 384);
        return animateValue;
    }
}
