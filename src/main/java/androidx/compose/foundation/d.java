/*
 * Builds composed vertical scrolling from one state holder, which is passed to the semantics
 * element, to the scrollable setup together with the holder's own interaction source, and to the
 * layout element chained after it. All three therefore work from the same state, and the composer
 * group opened before building is closed before the result is returned.
 */
package androidx.compose.foundation;

import unnamed.ArityLambda;
import unnamed.ComposerScope;
import unnamed.ScrollOrientation;
import unnamed.ScrollStateHolder;
import unnamed.TriFunction;
import unnamed.UiHelpers;
import unnamed.UiModifier;

public final class d extends ArityLambda implements TriFunction {
    public final ScrollStateHolder i;

    public d(ScrollStateHolder scrollState) {
        super(3);
        this.i = scrollState;
    }

    @Override
    public final Object invoke(Object modifierArg, Object composerArg, Object changedArg) {
        ComposerScope composer = (ComposerScope) composerArg;
        composer.startGroup(1478351300);
        ScrollOrientation orientation = ScrollOrientation.Vertical;
        UiModifier combined = UiHelpers.scrollable(new ScrollSemanticsElement(this.i), this.i, orientation, true, null, this.i.internalInteractionSource, composer).then(new ScrollingLayoutElement(this.i));
        composer.endGroup(false);
        return combined;
    }
}
