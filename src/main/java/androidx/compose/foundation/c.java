/*
 * Holds a shared SessionModifier built from the default value provider, and turns an indication
 * source into a modifier tied to a change handler.
 */
package androidx.compose.foundation;

import unnamed.ChangeHandler;
import unnamed.ComposeLambda;
import unnamed.ComposedModifiers;
import unnamed.DefaultValueProvider;
import unnamed.EmptyModifier;
import unnamed.IndicationFactory;
import unnamed.IndicationSource;
import unnamed.SessionModifier;
import unnamed.UiModifier;

public abstract class c {
    public static final SessionModifier a;

    static {
        DefaultValueProvider defaultValueProvider;
        defaultValueProvider = DefaultValueProvider.INSTANCE;
        a = new SessionModifier(defaultValueProvider);
    }

    public static final UiModifier a(ChangeHandler changeHandler, IndicationSource indicationSource) {
        EmptyModifier empty = EmptyModifier.INSTANCE;
        // A null source yields the empty modifier; a factory becomes an element directly, while
        // any other source is wrapped in a composed modifier.
        if (indicationSource == null) {
            return empty;
        }
        return indicationSource instanceof IndicationFactory ? new IndicationModifierElement(changeHandler, (IndicationFactory) indicationSource) : ComposedModifiers.composed(empty, new ComposeLambda(1, indicationSource, changeHandler));
    }
}
