/*
 * Layout params that add a mutable FoldingInfo field; each constructor only delegates to the
 * matching LayoutParamsBase constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class WindowLayoutParams extends LayoutParamsBase {
    /**
     * Starts null, since no constructor sets it.
     */
    public FoldingInfo layoutInfo;

    public WindowLayoutParams(int width, int height) {
        super(width, height);
    }

    public WindowLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public WindowLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public WindowLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
