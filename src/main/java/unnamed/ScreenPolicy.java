package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * The saved screen mode: "landscape" or "portrait" fixes the orientation (either way up); any
 * other value leaves it to the device.
 */
public final class ScreenPolicy {
   private ScreenPolicy() {
   }

   public static void apply(Activity activity, String screenMode) {
      int orientation;
      if ("landscape".equals(screenMode)) {
         orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
      } else if ("portrait".equals(screenMode)) {
         orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
      } else {
         orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
      }
      activity.setRequestedOrientation(orientation);
   }
}
