/*
 * Stateless shared instance. currentInsets asks the context's WindowManager for its current window
 * metrics and wraps their insets through WindowInsetsWrapper.fromPlatform, with a null second
 * argument.
 */
package unnamed;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Snapshots the current window insets from the [Context]'s window metrics.
 */
public final class WindowInsetsProvider {
  public static final WindowInsetsProvider instance = new WindowInsetsProvider();

  public final WindowInsetsWrapper currentInsets(Context context) {
    // getCurrentWindowMetrics exists from API 30.
    WindowManager wm = context.getSystemService(WindowManager.class);
    WindowInsets insets = wm.getCurrentWindowMetrics().getWindowInsets();
    return WindowInsetsWrapper.fromPlatform(insets, null);
  }
}
