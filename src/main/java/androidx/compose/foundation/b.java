/*
 * Supplies the composed click behaviour used when the caller gives an indication source that is
 * not a factory and no change handler. Each composition reuses one remembered ChangeHandler, so
 * the indication from c and the ClickableElement share the same handler across recompositions.
 */
package androidx.compose.foundation;

import unnamed.ArityLambda;
import unnamed.ChangeHandler;
import unnamed.ComposerScope;
import unnamed.ComposerSentinels;
import unnamed.IndicationSource;
import unnamed.Result;
import unnamed.SemanticRole;
import unnamed.TriFunction;
import unnamed.UiModifier;

public final class b extends ArityLambda implements TriFunction {
    public final IndicationSource i;
    public final boolean j;
    public final String k;
    public final SemanticRole l;
    public final Result m;

    public b(IndicationSource indicationSource, boolean enabled, String label, SemanticRole role, Result result) {
        super(3);
        this.i = indicationSource;
        this.j = enabled;
        this.k = label;
        this.l = role;
        this.m = result;
    }

    @Override
    public final Object invoke(Object modifierArg, Object composerArg, Object changedArg) {
        ComposerScope composer = (ComposerScope) composerArg;
        composer.startGroup(-1525724089);
        Object remembered = composer.rememberedValue();
        // EMPTY means nothing is stored yet at this position, so the first composition creates the
        // handler and every later one gets the stored instance back.
        if (remembered == ComposerSentinels.EMPTY) {
            remembered = new ChangeHandler();
            composer.updateRememberedValue(remembered);
        }
        ChangeHandler changeHandler = (ChangeHandler) remembered;
        UiModifier indication = c.a(changeHandler, this.i);
        UiModifier combined = indication.then(new ClickableElement(changeHandler, null, this.j, this.k, this.l, this.m));
        composer.endGroup(false);
        return combined;
    }
}
