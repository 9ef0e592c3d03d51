/*
 * A single shared predicate object that reports whether a sidecar display feature should be
 * skipped; invoke casts its argument and forwards it to isIgnorable.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class IgnorableFeatureCheck extends LambdaBase implements Action {
    /**
     * Built with arity 1, matching the one argument that invoke takes.
     */
    public static final IgnorableFeatureCheck INSTANCE = new IgnorableFeatureCheck(1);

    @Override
    public final Object invoke(Object obj) {
        return isIgnorable((SidecarDisplayFeature) obj);
    }

    // ignored unless the feature is of type 1 and has non-empty bounds
    public final Boolean isIgnorable(SidecarDisplayFeature it) {
        return it.getType() != 1 || it.getRect().width() == 0 || it.getRect().height() == 0;
    }

    public IgnorableFeatureCheck(int arity) {
        super(arity);
    }
}
