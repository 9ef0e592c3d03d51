/*
 * Thin wrappers over newer Android APIs: reading this app's own package info, a typed Bundle read,
 * two AccessibilityNodeInfo getters, and paired adding and removing of a back callback on the
 * dispatcher that an im1 finds.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.window.OnBackInvokedDispatcher;

public abstract class CompatKt {
    public static PackageInfo getPackageInfoCompat(PackageManager packageManager, Context context) throws PackageManager.NameNotFoundException {
        // Uses the PackageInfoFlags overload with no flags set; a NameNotFoundException for the
        // context's own package name passes straight to the caller.
        return packageManager.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0L));
    }

    public static Object getParcelableCompat(String key, Bundle bundle) {
        return bundle.getParcelable(key, a3.class);
    }

    public static String getUniqueId(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getUniqueId();
    }

    public static boolean isTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isTextSelectable();
    }

    public static final void registerBackCallback(im1 backHost, xb backCallback) {
        if (backCallback == null) {
            return;
        }
        OnBackInvokedDispatcher dispatcher = backHost.findOnBackInvokedDispatcher();
        if (dispatcher != null) {
            // PRIORITY_OVERLAY puts this callback ahead of callbacks registered at default
            // priority; in both methods a null callback or a missing dispatcher means nothing is
            // done.
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, backCallback);
        }
    }

    public static final void unregisterBackCallback(im1 backHost, xb backCallback) {
        if (backCallback == null) {
            return;
        }
        OnBackInvokedDispatcher dispatcher = backHost.findOnBackInvokedDispatcher();
        if (dispatcher != null) {
            dispatcher.unregisterOnBackInvokedCallback(backCallback);
        }
    }
}
