/*
 * Applies a fixed letter spacing, in the same units as the text size, when text is drawn and
 * measured.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class LetterSpacingSpan extends MetricAffectingSpan {
    public final float letterSpacing;

    public LetterSpacingSpan(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    /**
     * setLetterSpacing takes ems, so the value is divided by size times scaleX: 2 with size 20 and
     * scale 1 gives 0.1. A zero product leaves the paint unchanged rather than dividing by zero.
     */
    @Override
    public final void updateDrawState(TextPaint tp) {
        float workingTextSize = tp.getTextSize() * tp.getTextScaleX();
        if (workingTextSize == 0.0f) {
            return;
        }
        tp.setLetterSpacing(letterSpacing / workingTextSize);
    }

    @Override
    public final void updateMeasureState(TextPaint p) {
        float workingTextSize = p.getTextSize() * p.getTextScaleX();
        if (workingTextSize == 0.0f) {
            return;
        }
        p.setLetterSpacing(letterSpacing / workingTextSize);
    }
}
