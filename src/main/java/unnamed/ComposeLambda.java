/*
 * Holds four composable bodies chosen by kind. Each takes a scope, a composer and a change mask,
 * and reads its inputs from firstArg and secondArg. Each body keeps objects across calls by
 * reading a slot with M, comparing it with the yq.a marker, and storing a new value with h0 when
 * needed. Kind 0 builds a button row and returns Unit. Kinds 1, 2 and the default wrap their work
 * in X and q(false) and return the value they build.
 */
package unnamed;

public final class ComposeLambda extends lr0 implements Function3 {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;

    public ComposeLambda(int kind, Object firstArg, Object secondArg) {
        super(3);
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        return switch (kind) {
            case 0 -> {
                oo buttonsScope = (oo) scope;
                gr activityComposer = (gr) composer;
                // When bits 0x11 of the mask equal 16 and B() is true, the body calls S and
                // returns early; for example changed 0x10 takes this path, while 0x11 or 0x01 goes
                // on to build the row.
                if ((((Number) changed).intValue() & 0x11) == 16 && activityComposer.B()) {
                    activityComposer.S();
                    yield Unit.a;
                }
                // The st is made once and reused on later calls through its slot.
                Object buttonState = activityComposer.M();
                if (buttonState == yq.a) {
                    buttonState = new st();
                    activityComposer.h0(buttonState);
                }
                st buttonRow1 = (st) buttonState;
                n92 content = (n92) this.firstArg;
                pt rowScope = (pt) this.secondArg;
                // The list is emptied before content refills it, so entries from the previous call
                // do not pile up next to the new ones.
                buttonRow1.a.clear();
                content.a(buttonRow1);
                buttonRow1.a(rowScope, activityComposer, 0);
                yield Unit.a;
            }
            case 1 -> {
                h71 requestScope = (h71) scope;
                gr indicationComposer = (gr) composer;
                ((Number) changed).intValue();
                // X with a fixed number and q(false) before the yield bracket this body; kinds 2
                // and the default follow the same pattern with their own numbers.
                indicationComposer.X(-353972293);
                im0 indication = (im0) this.firstArg;
                z81 interactionSource = (z81) this.secondArg;
                jm0 instance = indication.a(interactionSource, indicationComposer);
                boolean instanceChanged = indicationComposer.f(instance);
                Object remembered = indicationComposer.M();
                // A new km0 is stored only when f reports that instance changed, or when
                // nothing is stored yet.
                if (instanceChanged || remembered == yq.a) {
                    remembered = new km0(instance);
                    indicationComposer.h0(remembered);
                }
                km0 indicationModifier = (km0) remembered;
                indicationComposer.q(false);
                yield indicationModifier;
            }
            case 2 -> {
                h71 ulScope = (h71) scope;
                gr magnifierComposer = (gr) composer;
                ((Number) changed).intValue();
                magnifierComposer.X(759876635);
                Function0 magnifierCenter = (Function0) this.firstArg;
                // targetValue is created once from magnifierCenter through xa1.m and kept in its
                // slot for later calls.
                Object targetValueSlot = magnifierComposer.M();
                if (targetValueSlot == yq.a) {
                    targetValueSlot = xa1.m(magnifierCenter);
                    magnifierComposer.h0(targetValueSlot);
                }
                z42 targetValue = (z42) targetValueSlot;
                Object animatableSlot = magnifierComposer.M();
                if (animatableSlot == yq.a) {
                    // The start position is copied once from targetValue's value at creation time.
                    // Later values reach the wa only through the ri effect.
                    vc1 startValue = new vc1(((vc1) targetValue.getValue()).a);
                    ne2 offsetConverter = by1.b;
                    vc1 visibilityThreshold = new vc1(by1.c);
                    animatableSlot = new wa(startValue, offsetConverter, visibilityThreshold, 8);
                    magnifierComposer.h0(animatableSlot);
                }
                wa animatable = (wa) animatableSlot;
                // A new ri, which receives targetValue and the wa, is stored only when h reports a
                // change for the wa or the slot is empty; pf.i is then called with that ri and
                // Unit.
                boolean animatableChanged = magnifierComposer.h(animatable);
                Object animationSideEffect = magnifierComposer.M();
                if (animatableChanged || animationSideEffect == yq.a) {
                    animationSideEffect = new ri(targetValue, animatable, null, 18);
                    magnifierComposer.h0(animationSideEffect);
                }
                Function2 launchedEffect = (Function2) animationSideEffect;
                pf.i(magnifierComposer, launchedEffect, Unit.a);
                eb state = animatable.c;
                hg0 platformMagnifier = (hg0) this.secondArg;
                boolean stateChanged = magnifierComposer.f(state);
                Object animatedCenter = magnifierComposer.M();
                if (stateChanged || animatedCenter == yq.a) {
                    // The getter reads state on every invocation, so platformMagnifier sees current
                    // values rather than a snapshot.
                    animatedCenter = new DerivedStateGetter(state, 0);
                    magnifierComposer.h0(animatedCenter);
                }
                // platformMagnifier.a receives the getter, and its result is the value this case
                // returns.
                h71 magnifierModifier = (h71) platformMagnifier.a((Function0) animatedCenter);
                magnifierComposer.q(false);
                yield magnifierModifier;
            }
            default -> {
                h71 effectScope = (h71) scope;
                gr handlerComposer = (gr) composer;
                ((Number) changed).intValue();
                z81 newValue = (z81) this.secondArg;
                handlerComposer.X(-102778667);
                // A cs holding a scope from pf.H is stored once, and later calls read the same
                // scope through its h field.
                Object saved = handlerComposer.M();
                if (saved == yq.a) {
                    nv createCoroutineScope = pf.H(handlerComposer);
                    saved = new cs(createCoroutineScope);
                    handlerComposer.h0(saved);
                }
                nv coroutineScope = ((cs) saved).h;
                Object activeRemember = handlerComposer.M();
                // isActiveState starts from xa1.s(null) and is shared by both the n92 and the i8
                // below.
                if (activeRemember == yq.a) {
                    activeRemember = xa1.s(null);
                    handlerComposer.h0(activeRemember);
                }
                t91 isActiveState = (t91) activeRemember;
                // latestState comes from xa1.y with firstArg on each call and is passed to the i8.
                t91 latestState = xa1.y((hg0) this.firstArg, handlerComposer);
                boolean keyChanged = handlerComposer.f(newValue);
                Object disposableEffect = handlerComposer.M();
                // The n92 is rebuilt when newValue changes and is handed to pf.d together with
                // newValue.
                if (keyChanged || disposableEffect == yq.a) {
                    disposableEffect = new n92(0, isActiveState, newValue);
                    handlerComposer.h0(disposableEffect);
                }
                pf.d(newValue, (hg0) disposableEffect, handlerComposer);
                // The single | keeps all three checks running on every call, whereas || would stop
                // at the first true one.
                boolean effectChanged = handlerComposer.h(coroutineScope) | handlerComposer.f(newValue) | handlerComposer.f(latestState);
                z81 newState = (z81) this.secondArg;
                Object pointerInputBlock = handlerComposer.M();
                if (effectChanged || pointerInputBlock == yq.a) {
                    pointerInputBlock = new i8(coroutineScope, isActiveState, newState, latestState, null, 11);
                    handlerComposer.h0(pointerInputBlock);
                }
                Function2 effect = (Function2) pointerInputBlock;
                // The returned value comes from j72.a with e71.a, newValue and the stored i8.
                h71 disposable = j72.a(e71.a, newValue, effect);
                handlerComposer.q(false);
                yield disposable;
            }
        };
    }
}
