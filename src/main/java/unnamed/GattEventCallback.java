/*
 * Fills and clears the client's gatt, commandCharacteristic and statusCharacteristic fields, and
 * passes status bytes to KaraokeBluetoothClient.parseStatusPacket. Setup runs as a chain: the
 * connected callback starts service discovery, the discovery callback writes the notification
 * descriptor, and the descriptor callback starts the one status read. Both the read result and
 * later notifications reach the same parsing path.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.zaltazo.ikaraoke.EspBleSnapshot;

/**
 * The coin box's connection: finds the service's command and status characteristics, subscribes
 * to status notifications, reads the current status once, and hands each status packet to the
 * client. A drop schedules a reconnect. Callbacks arrive on a binder thread, so state changes are
 * posted to the main thread.
 */
public final class GattEventCallback extends BluetoothGattCallback {
   private final KaraokeBluetoothClient client;

   public GattEventCallback(KaraokeBluetoothClient client) {
      this.client = client;
   }

   /**
    * The copy is built inside the posted task, so it starts from the client's state at the moment
    * the task runs on the main thread, not when the callback fired.
    */
   private void publish(String connectionState, String error) {
      client.handler.post(() -> client.publishState(
         EspBleSnapshot.copy(client.state, null, null, connectionState, false, null, null, error, 59)));
   }

   @Override
   public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      // Discovering is published with an empty error before discovery starts; its result arrives
      // in onServicesDiscovered.
      if (newState == BluetoothProfile.STATE_CONNECTED) {
         publish("Discovering", "");
         gatt.discoverServices();
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
         // The identity check, the close and the clearing of all three fields run together in one
         // task on the main thread.
         client.handler.post(() -> {
            // A connection the client has closed or replaced (unbind, onDestroy, a new connect)
            // is not the bound device's: its late drop changes nothing.
            if (client.gatt != gatt) {
               return;
            }
            gatt.close();
            client.gatt = null;
            client.commandCharacteristic = null;
            client.statusCharacteristic = null;
            // This path passes null as the error argument, while publish() passes the caller's
            // value.
            client.publishState(EspBleSnapshot.copy(client.state, null, null, "Disconnected", false, null, null, null, 123));
            client.scheduleReconnect();
         });
      }
   }

   @Override
   public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      BluetoothGattService service = gatt.getService(KaraokeBluetoothClient.SERVICE_UUID);
      BluetoothGattCharacteristic command = service != null
         ? service.getCharacteristic(KaraokeBluetoothClient.COMMAND_CHARACTERISTIC_UUID) : null;
      BluetoothGattCharacteristic statusChar = service != null
         ? service.getCharacteristic(KaraokeBluetoothClient.STATUS_CHARACTERISTIC_UUID) : null;
      // Failed discovery, a missing service or either missing characteristic publishes
      // Disconnected with an error and returns, leaving the client's characteristic fields as they
      // were; the connection itself is not closed here.
      if (status != BluetoothGatt.GATT_SUCCESS || command == null || statusChar == null) {
         publish("Disconnected", "Pisotab Karaoke service not found.");
         return;
      }
      client.commandCharacteristic = command;
      client.statusCharacteristic = statusChar;
      // Notification is enabled locally first, then the client configuration descriptor is
      // written; Android 13 and later take the value as an argument, older releases take it set on
      // the descriptor.
      gatt.setCharacteristicNotification(statusChar, true);
      BluetoothGattDescriptor config = statusChar.getDescriptor(KaraokeBluetoothClient.CLIENT_CONFIG_DESCRIPTOR_UUID);
      // Without that descriptor nothing is written, so onDescriptorWrite never fires and the
      // initial status read does not happen, although Connected is still published.
      if (config != null) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
         } else {
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);
         }
      }
      // Connected is published as soon as the descriptor write is started, before its callback
      // reports the outcome.
      publish("Connected", "");
   }

   /** Once subscribed, the box's current total is read, so that the first coin after a connect counts. */
   @Override
   public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      // A failed descriptor write skips the read; the null check covers a disconnect that cleared
      // the field in between.
      if (status == BluetoothGatt.GATT_SUCCESS && client.statusCharacteristic != null) {
         gatt.readCharacteristic(client.statusCharacteristic);
      }
   }

   @Override
   public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
      // Failed reads are dropped; a successful one takes the same path as a notification, so the
      // first value and later updates are parsed alike.
      if (status == BluetoothGatt.GATT_SUCCESS) {
         onCharacteristicChanged(gatt, characteristic, value);
      }
   }

   @Override
   public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      // The version guard keeps a packet from being handled by both this legacy overload and the
      // byte-array one.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
         onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
      }
   }

   @Override
   public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
      // Packets from other characteristics are ignored; parsing runs directly on the callback
      // thread rather than being posted.
      if (KaraokeBluetoothClient.STATUS_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
         KaraokeBluetoothClient.parseStatusPacket(client, value);
      }
   }

   @Override
   public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
         onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
      }
   }
}
