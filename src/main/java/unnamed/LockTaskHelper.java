package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Build;

/**
 * Lock task features for the kiosk: none of the system UI stays reachable.
 */
public final class LockTaskHelper {
   private LockTaskHelper() {
   }

   public static void applyLockTaskFeatures(DevicePolicyManager dpm, ComponentName admin) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         dpm.setLockTaskFeatures(admin, DevicePolicyManager.LOCK_TASK_FEATURE_NONE);
      }
   }
}
