/*
 * Every scan result rebuilds the client's state from the current map, so each sighting republishes
 * the whole discovered list, while a scan failure publishes only an error text carrying the
 * platform's error code.
 */
package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.zaltazo.ikaraoke.EspBleDevice;
import com.zaltazo.ikaraoke.EspBleSnapshot;

import java.util.ArrayList;

/**
 * Collects the coin boxes a scan finds into the client's discovered devices, by address.
 */
public final class DeviceScanCallback extends ScanCallback {
   private final KaraokeBluetoothClient client;

   public DeviceScanCallback(KaraokeBluetoothClient client) {
      this.client = client;
   }

   @Override
   public void onScanResult(int callbackType, ScanResult result) {
      String address = result.getDevice().getAddress();
      ScanRecord record = result.getScanRecord();
      String name = record != null ? record.getDeviceName() : null;
      // A missing scan record or a blank advertised name falls back to the default name.
      if (name == null || name.trim().isEmpty()) {
         name = "Pisotab Karaoke";
      }
      // Keying by address keeps one entry per device, so a repeat sighting replaces its name and
      // signal strength; the published list is a new ArrayList built from the map's values.
      client.discoveredDevices.put(address, new EspBleDevice(address, name, result.getRssi()));
      client.publishState(EspBleSnapshot.copy(client.state, null, null, null, false,
         new ArrayList<>(client.discoveredDevices.values()), null, null, 111));
   }

   @Override
   public void onScanFailed(int errorCode) {
      client.publishState(EspBleSnapshot.copy(client.state, null, null, null, false, null, null,
         "Bluetooth scan failed (" + errorCode + ").", 55));
   }
}
