package unnamed;

import com.zaltazo.ikaraoke.EspBleSnapshot;

/**
 * Receives every state that KaraokeBluetoothClient publishes.
 */
public interface BindingStateListener {
   void onStateChanged(EspBleSnapshot state);
}
