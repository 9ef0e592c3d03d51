/*
 * Static helpers around the window sidecar library. One gets the sidecar implementation for the
 * application context, and the other reads and parses the sidecar API version.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

public abstract class SidecarHelper {
    public static SidecarInterface getSidecarImpl(Context context) {
        return SidecarProvider.getSidecarImpl(context.getApplicationContext());
    }

    public static SidecarVersion getSidecarVersion() {
        try {
            String apiVersion = SidecarProvider.getApiVersion();
            // An empty or null version string yields null.
            if (!TextUtils.isEmpty(apiVersion)) {
                SidecarVersion defaultVersion = SidecarVersion.DEFAULT;
                return VersionParser.parse(apiVersion);
            }
        } catch (NoClassDefFoundError error) {
        } catch (UnsupportedOperationException error) {
        }
        // The method also returns null when the sidecar classes are missing or the call is
        // unsupported, that is when NoClassDefFoundError or UnsupportedOperationException was
        // caught above.
        return null;
    }
}
