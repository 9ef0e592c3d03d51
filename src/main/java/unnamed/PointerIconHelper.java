package unnamed;

import android.content.Context;
import android.view.PointerIcon;
import android.view.View;

public final class PointerIconHelper {
    public static final PointerIconHelper INSTANCE = new PointerIconHelper();

    /**
     * A y8 supplies its system icon type in b. Any other value falls back to TYPE_DEFAULT.
     */
    public final void applyPointerIcon(View view, ul1 pointerIcon) {
        Context context = view.getContext();
        PointerIcon iconObj;
        if (pointerIcon instanceof y8) {
            iconObj = PointerIcon.getSystemIcon(context, ((y8) pointerIcon).b);
        } else {
            iconObj = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_DEFAULT);
        }

        // The icon is set only when lo0.m reports a mismatch with the current one.
        if (!lo0.m(view.getPointerIcon(), iconObj)) {
            view.setPointerIcon(iconObj);
        }
    }
}
