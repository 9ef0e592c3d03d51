/*
 * Client for one bound Bluetooth LE device that reports a coin count and accepts coin-acceptor
 * commands. A scan filtered by the service UUID is stopped after ten seconds; bind stores the
 * chosen address and name in shared preferences and connects; connect opens a GATT link, and a
 * connect attempt that throws is retried three seconds later while reconnecting is enabled. Status
 * packets are parsed as JSON, and commands are written as text to the command characteristic.
 * Every state change goes through publishState, which replaces the snapshot and notifies the
 * listener.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.UUID;

import androidx.core.content.ContextCompat;

import com.zaltazo.ikaraoke.EspBleSnapshot;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class KaraokeBluetoothClient {
   public static final UUID SERVICE_UUID;
   public static final UUID COMMAND_CHARACTERISTIC_UUID;
   public static final UUID STATUS_CHARACTERISTIC_UUID;
   public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID;
   public final Context context;
   public final Handler handler;
   public final BluetoothManager bluetoothManager;
   public final SharedPreferences preferences;
   /**
    * Optional; while it is null, state changes are still stored in state, but nothing is notified.
    */
   public BindingStateListener listener;
   /**
    * Looked up by address in bind and cleared at the start of each scan.
    */
   public final LinkedHashMap discoveredDevices;
   public EspBleSnapshot state;
   public BluetoothGatt gatt;
   public BluetoothGattCharacteristic commandCharacteristic;
   public BluetoothGattCharacteristic statusCharacteristic;
   /**
    * Checked by scheduleReconnect and again by reconnectTask when it runs; the constructor and
    * bind set it to true.
    */
   public boolean reconnectEnabled;
   public final DeviceScanCallback scanCallback;
   public final Runnable stopScanTask;
   public final GattEventCallback gattCallback;
   public final Runnable reconnectTask;

   static {
      SERVICE_UUID = UUID.fromString("99c7a100-7b8d-4d6f-9d76-9f43d12a0001");
      COMMAND_CHARACTERISTIC_UUID = UUID.fromString("99c7a100-7b8d-4d6f-9d76-9f43d12a0002");
      STATUS_CHARACTERISTIC_UUID = UUID.fromString("99c7a100-7b8d-4d6f-9d76-9f43d12a0003");
      CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
   }

   public KaraokeBluetoothClient(Context context) {
      this.context = context;
      // Bound to the main looper, so the stop-scan timeout, reconnect retries and posted status
      // updates run on the main thread.
      this.handler = new Handler(Looper.getMainLooper());
      this.bluetoothManager = context.getSystemService(BluetoothManager.class);
      this.preferences = context.getSharedPreferences("ikaraoke_esp_binding", Context.MODE_PRIVATE);
      this.discoveredDevices = new LinkedHashMap<>();
      this.reconnectEnabled = true;
      String address = this.preferences.getString("address", "");
      String name = "";
      // A null from preferences becomes an empty string, and the same is done for the stored name
      // below.
      if (address == null) {
         address = "";
      }

      String storedName = this.preferences.getString("name", "");
      if (storedName != null) {
         name = storedName;
      }

      String boundAddress = this.preferences.getString("address", "");
      String status;
      // A non-blank stored address starts the state as Disconnected; a blank or missing one starts
      // it as Not bound.
      if (boundAddress != null && !StringsKt.isBlank(boundAddress)) {
         status = "Disconnected";
      } else {
         status = "Not bound";
      }

      this.state = new EspBleSnapshot(address, name, status, false, CollectionsKt.emptyList(), null, "");
      this.scanCallback = new DeviceScanCallback(this);
      this.stopScanTask = this::stopScan;
      this.gattCallback = new GattEventCallback(this);
      // The conditions are checked again when the delayed task runs, since reconnecting may be
      // disabled or the bound address blank by the end of the three-second wait.
      this.reconnectTask = () -> {
         if (this.reconnectEnabled && !StringsKt.isBlank(this.state.getBoundAddress())) {
            this.connect(this.state.getBoundAddress());
         }
      };
   }

   /**
    * Decodes the payload as UTF-8 JSON and reads the count from key c, falling back to key count,
    * else -1. For example, {"c":3} gives 3 and {"count":7} gives 7, while a negative or absent
    * count, or malformed JSON, becomes a Failure and is dropped without publishing anything.
    */
   public static final void parseStatusPacket(KaraokeBluetoothClient client, byte[] payload) {
      Object result;
      try {
         JSONObject object = new JSONObject(new String(payload, StandardCharsets.UTF_8));
         int count = object.optInt("c", object.optInt("count", -1));
         result = count;
         if (count < 0) {
            result = null;
         }
         if (result == null) {
            throw new IllegalStateException("Invalid device status.");
         }
      } catch (Throwable e) {
         result = new Failure(e);
      }
      if (!(result instanceof Failure)) {
         int coinCount = ((Number) result).intValue();
         // Posted to the main-thread handler so that the new coin count is published there,
         // whatever thread delivered the packet.
         client.handler.post(() -> client.publishState(EspBleSnapshot.copy(client.state, null, null, null, false, null, coinCount, null, 95)));
      }
   }

   /**
    * Needs the Bluetooth permissions and either a device present in discoveredDevices or the
    * default device name; a blank name is replaced by that default before saving. The scan is
    * stopped before the binding is saved and the connection starts. Returns Unit, or a Failure
    * whose message is also published.
    */
   public final Object bind(String address, String name) {
      Object result;
      try {
         if (!this.hasPermissions()) {
            throw new IllegalStateException("Bluetooth permission is required.");
         }
         if (this.discoveredDevices.get(address) == null && !name.equals("Pisotab Karaoke")) {
            throw new IllegalStateException("Select Pisotab Karaoke from the scan results.");
         }
         this.stopScan();
         this.preferences.edit()
            .putString("address", address)
            .putString("name", StringsKt.isBlank(name) ? "Pisotab Karaoke" : name)
            .apply();
         this.reconnectEnabled = true;
         this.publishState(EspBleSnapshot.copy(this.state, address, StringsKt.isBlank(name) ? "Pisotab Karaoke" : name,
            "Connecting", false, CollectionsKt.emptyList(), null, "", 40));
         this.connect(address);
         result = Unit.INSTANCE;
      } catch (Throwable e) {
         result = new Failure(e);
      }
      Throwable error = result instanceof Failure ? ((Failure) result).exception : null;
      if (error != null) {
         EspBleSnapshot current = this.state;
         String message = error.getMessage();
         this.publishState(EspBleSnapshot.copy(current, null, null, null, false, null, null, message == null ? "" : message, 63));
      }
      return result;
   }

   /**
    * Does nothing when there is no Bluetooth manager or adapter. Any previous GATT connection is
    * closed and both characteristic handles are cleared first, so a command can't be written to a
    * stale link while the new one is set up.
    */
   public final void connect(String address) {
      BluetoothManager manager = this.bluetoothManager;
      BluetoothAdapter adapter;
      if (manager != null) {
         adapter = manager.getAdapter();
      } else {
         adapter = null;
      }
      if (adapter != null) {
         BluetoothGatt previous = this.gatt;
         if (previous != null) {
            previous.close();
         }
         this.gatt = null;
         this.statusCharacteristic = null;
         this.commandCharacteristic = null;
         this.publishState(EspBleSnapshot.copy(this.state, null, null, "Connecting", false, null, null, "", 59));
         Object result;
         try {
            // Uses no auto-connect, and requests a low-energy link. A failure is
            // published and retried through scheduleReconnect.
            this.gatt = adapter.getRemoteDevice(address).connectGatt(this.context, false, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
            result = Unit.INSTANCE;
         } catch (Throwable e) {
            result = new Failure(e);
         }
         Throwable error = result instanceof Failure ? ((Failure) result).exception : null;
         // On failure the message, or an empty string when it is null, is published with a
         // Disconnected status.
         if (error != null) {
            EspBleSnapshot current = this.state;
            String message = error.getMessage();
            this.publishState(EspBleSnapshot.copy(current, null, null, "Disconnected", false, null, null, message == null ? "" : message, 59));
            this.scheduleReconnect();
         }
      }
   }

   /**
    * The permissions a BLE scan and connection need: API 31 and later need both scan and connect
    * permissions, while older levels need fine location.
    */
   public static String[] requiredPermissions() {
      String[] permissions;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         permissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
      } else {
         permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
      }
      return permissions;
   }

   /**
    * If any one of the required permissions is not granted (a non-zero result), this returns false.
    */
   public final boolean hasPermissions() {
      String[] permissions = requiredPermissions();
      int length = permissions.length;
      for (int i = 0; i < length; i++) {
         String permission = permissions[i];
         if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
         }
      }
      return true;
   }

   /**
    * Acts only when reconnecting is enabled, an address is bound and permissions are granted.
    * Removing the pending task before posting keeps at most one retry queued, three seconds after
    * the latest call.
    */
   public final void scheduleReconnect() {
      if (this.reconnectEnabled && !StringsKt.isBlank(this.state.getBoundAddress()) && this.hasPermissions()) {
         Handler handler = this.handler;
         Runnable task = this.reconnectTask;
         handler.removeCallbacks(task);
         handler.postDelayed(task, 3000L);
      }
   }

   /**
    * Writes the text ENABLE or DISABLE to the command characteristic and returns Unit or a
    * Failure; unlike bind, it publishes nothing. It fails when there is no GATT link or the
    * command characteristic is not yet known.
    */
   public final Object setCoinAcceptorEnabled(boolean enabled) {
      try {
         BluetoothGatt gatt = this.gatt;
         if (gatt == null) {
            throw new IllegalStateException("Pisotab Karaoke is not connected.");
         }
         BluetoothGattCharacteristic characteristic = this.commandCharacteristic;
         if (characteristic == null) {
            throw new IllegalStateException("Pisotab Karaoke is not ready.");
         }
         byte[] bytes;
         if (enabled) {
            bytes = "ENABLE".getBytes(StandardCharsets.UTF_8);
         } else {
            bytes = "DISABLE".getBytes(StandardCharsets.UTF_8);
         }
         // From API 33 the write takes the value directly and returns a status code, where 0 means
         // success; older levels set the value on the characteristic and get a boolean back.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (gatt.writeCharacteristic(characteristic, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) != 0) {
               throw new IllegalStateException("Unable to update the coin acceptor.");
            }
         } else {
            characteristic.setValue(bytes);
            if (!gatt.writeCharacteristic(characteristic)) {
               throw new IllegalStateException("Unable to update the coin acceptor.");
            }
         }
         return Unit.INSTANCE;
      } catch (Throwable e) {
         return new Failure(e);
      }
   }

   /**
    * The checks run in order: no bound device, permissions, an adapter, Bluetooth turned on, then
    * a scanner. The first failure is returned as a Failure and its message is published. On
    * success the discovered devices are cleared and the new state is published before the scan
    * starts.
    */
   public final Object startScan() {
      Runnable stopTask = this.stopScanTask;
      Handler handler = this.handler;
      Object result;
      try {
         if (!StringsKt.isBlank(this.state.getBoundAddress())) {
            throw new IllegalStateException("Unbind the current device before scanning.");
         }
         if (!this.hasPermissions()) {
            throw new IllegalStateException("Bluetooth permission is required.");
         }
         BluetoothManager manager = this.bluetoothManager;
         BluetoothAdapter adapter;
         if (manager != null) {
            adapter = manager.getAdapter();
         } else {
            adapter = null;
         }
         if (adapter == null) {
            throw new IllegalStateException("Bluetooth is not available on this tablet.");
         }
         if (!adapter.isEnabled()) {
            throw new IllegalStateException("Turn on Bluetooth and try again.");
         }
         BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
         if (scanner == null) {
            throw new IllegalStateException("Bluetooth scanning is unavailable.");
         }
         this.discoveredDevices.clear();
         this.publishState(EspBleSnapshot.copy(this.state, null, null, null, true, CollectionsKt.emptyList(), null, "", 39));
         // Only devices advertising the service UUID are reported, and the scan runs at low latency.
         scanner.startScan(CollectionsKt.listOf(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build()),
            new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), this.scanCallback);
         // Removing the old timeout first gives a restarted scan a full ten seconds again.
         handler.removeCallbacks(stopTask);
         handler.postDelayed(stopTask, 10000L);
         result = Unit.INSTANCE;
      } catch (Throwable e) {
         result = new Failure(e);
      }
      Throwable error = result instanceof Failure ? ((Failure) result).exception : null;
      if (error != null) {
         EspBleSnapshot current = this.state;
         String message = error.getMessage();
         this.publishState(EspBleSnapshot.copy(current, null, null, null, false, null, null, message == null ? "" : message, 55));
      }
      return result;
   }

   /**
    * Called by the ten-second timeout and by bind. Without permissions the scanner call is
    * skipped, but the timeout is still cancelled and the scanning state is cleared.
    */
   public final void stopScan() {
      if (this.hasPermissions()) {
         try {
            BluetoothManager manager = this.bluetoothManager;
            BluetoothAdapter adapter;
            if (manager != null) {
               adapter = manager.getAdapter();
            } else {
               adapter = null;
            }
            if (adapter != null) {
               BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
               if (scanner != null) {
                  scanner.stopScan(this.scanCallback);
               }
            }
         } catch (Throwable e) {
            // Stopping the scan is best effort.
         }
      }
      this.handler.removeCallbacks(this.stopScanTask);
      EspBleSnapshot current = this.state;
      // Publishes only if a scan was in progress, so extra stop calls don't notify the listener.
      if (current.getScanning()) {
         this.publishState(EspBleSnapshot.copy(current, null, null, null, false, null, null, null, 119));
      }
   }

   /**
    * The field is updated before the listener runs, so a listener that reads state sees the new
    * snapshot.
    */
   public final void publishState(EspBleSnapshot newState) {
      this.state = newState;
      BindingStateListener listener = this.listener;
      if (listener != null) {
         listener.onStateChanged(newState);
      }
   }
}
