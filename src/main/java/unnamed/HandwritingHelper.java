package unnamed;

import android.view.inputmethod.EditorInfo;

/**
 * Wrapper around {@link EditorInfo#setStylusHandwritingEnabled}.
 */
public abstract class HandwritingHelper {
    /**
     * Sets whether stylus handwriting is enabled for the editor.
     */
    public static void setStylusHandwriting(EditorInfo outAttrs, boolean enabled) {
        // Writes into the caller's EditorInfo; nothing is returned or kept.
        outAttrs.setStylusHandwritingEnabled(enabled);
    }
}
