/*
 * Builds UI modifiers for backgrounds, click handling and focus, each by chaining a new element
 * onto the given modifier with then. The click builder has three ways to produce its result,
 * chosen by the indication source: an element that holds the source directly, an indication
 * modifier from c placed before the element, or a composed modifier run through b. d narrows the
 * click builder's arguments, and a paints a brush over the fixed rectangle shape.
 */
package androidx.compose.foundation;

import unnamed.BuildersKt;
import unnamed.ChangeHandler;
import unnamed.ComposedModifiers;
import unnamed.Creator;
import unnamed.EmptyModifier;
import unnamed.IndicationFactory;
import unnamed.IndicationSource;
import unnamed.PaintBrush;
import unnamed.RectShape;
import unnamed.Result;
import unnamed.SemanticRole;
import unnamed.UiModifier;

public abstract class a {
    public static final UiModifier b(UiModifier modifier, long color, Creator creator) {
        return modifier.then(new BackgroundElement(color, null, creator, 2));
    }

    /**
     * When the source is a factory it goes straight into the element; otherwise the element gets
     * null and any indication is built separately and placed ahead of it, sharing the same change
     * handler.
     */
    public static final UiModifier c(UiModifier modifier, ChangeHandler changeHandler, IndicationSource indicationSource, boolean enabled, String label, SemanticRole role, Result result) {
        UiModifier clickable;
        if (indicationSource instanceof IndicationFactory) {
            clickable = new ClickableElement(changeHandler, (IndicationFactory) indicationSource, enabled, label, role, result);
        } else if (indicationSource == null) {
            clickable = new ClickableElement(changeHandler, null, enabled, label, role, result);
        } else if (changeHandler != null) {
            clickable = c.a(changeHandler, indicationSource).then(new ClickableElement(changeHandler, null, enabled, label, role, result));
        } else {
            // Without an interaction source, one is remembered inside the composed modifier.
            clickable = ComposedModifiers.composed(EmptyModifier.INSTANCE, new b(indicationSource, enabled, label, role, result));
        }
        return modifier.then(clickable);
    }

    /**
     * When bit 16 of mask is set, role is reset to null before delegating; the label is always
     * passed as null here.
     */
    public static UiModifier d(UiModifier modifier, ChangeHandler changeHandler, IndicationSource indicationSource, boolean enabled, SemanticRole role, Result result, int mask) {
        if ((mask & 16) != 0) {
            role = null;
        }
        return c(modifier, changeHandler, indicationSource, enabled, null, role, result);
    }

    public static final UiModifier e(UiModifier modifier, boolean enabled, ChangeHandler changeHandler) {
        return modifier.then(enabled ? new FocusableElement(changeHandler) : EmptyModifier.INSTANCE);
    }

    public static UiModifier a(UiModifier modifier, PaintBrush brush) {
        RectShape rectShape = BuildersKt.RECT_SHAPE;
        return modifier.then(new BackgroundElement(0L, brush, rectShape, 1));
    }
}
