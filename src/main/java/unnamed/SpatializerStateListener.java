/*
 * Listens for Spatializer changes. When either availability or the enabled state changes, it asks
 * its FormatSupport owner to refresh. The new values passed in are not used.
 */
package unnamed;

import android.media.Spatializer;

public final class SpatializerStateListener implements Spatializer.OnSpatializerStateChangedListener {

    public final FormatSupport owner;

    public SpatializerStateListener(FormatSupport owner) {
        this.owner = owner;
    }

    @Override
    public final void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
        FormatLog log = FormatSupport.LOG;
        owner.refresh();
    }

    @Override
    public final void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        FormatLog log = FormatSupport.LOG;
        owner.refresh();
    }
}
