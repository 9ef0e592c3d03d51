package unnamed;

import com.zaltazo.ikaraoke.EspBleSnapshot;
import com.zaltazo.ikaraoke.MainActivity;

/**
 * Mirrors the coin box's state into MainActivity.espState, where the root composable reads it.
 */
public final class BleStateListener implements BindingStateListener {
   private final MainActivity activity;

   public BleStateListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onStateChanged(EspBleSnapshot state) {
      activity.espState.setValue(state);
   }
}
