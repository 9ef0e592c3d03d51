package standin

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.Shadows.shadowOf
import unnamed.KaraokeBluetoothClient

/**
 * Stand-in for the ESP coin box (a BLE device), which can't be had here; compiled with the tests, as it plays the box
 * through Robolectric's Bluetooth shadows: a device named "Pisotab Karaoke" advertising the service UUID, whose GATT
 * holds the command characteristic (records the ENABLE/DISABLE writes) and the status characteristic (its coin total
 * as {"c":n}: read on request, notified on each coin once subscribed).
 * Creating it turns the tablet's Bluetooth on and puts the box in range of a scan.
 */
class CoinBox(context: Context, val address: String = "24:0A:C4:00:C0:1B") {
    val commands = mutableListOf<String>()
    var total = 0
        private set
    var gatt: BluetoothGatt? = null
        private set
    private val command = object : BluetoothGattCharacteristic(KaraokeBluetoothClient.COMMAND_CHARACTERISTIC_UUID,
        PROPERTY_WRITE, PERMISSION_WRITE) {
        override fun setValue(value: ByteArray?): Boolean = super.setValue(value).also { commands += String(value!!) }
    }
    private val status = BluetoothGattCharacteristic(KaraokeBluetoothClient.STATUS_CHARACTERISTIC_UUID,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
    private val subscription = BluetoothGattDescriptor(KaraokeBluetoothClient.CLIENT_CONFIG_DESCRIPTOR_UUID,
        BluetoothGattDescriptor.PERMISSION_WRITE)
    private val service = BluetoothGattService(KaraokeBluetoothClient.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val device: BluetoothDevice

    init {
        status.value = """{"c":0}""".toByteArray()
        status.addDescriptor(subscription)
        service.addCharacteristic(command)
        service.addCharacteristic(status)
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(NAME)
        // A link comes up a moment after connectGatt, with the service ready to discover.
        shadowOf(device).setGattConnectionInterceptor { g ->
            shadowOf(g).addDiscoverableService(service)
            Handler(Looper.getMainLooper()).post { gatt = g; shadowOf(g).notifyConnection(address) }
        }
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -52, 0L))
    }

    /** Takes a coin (while the acceptor is not disabled) and notifies the new total. */
    fun insertCoin() {
        if (commands.lastOrNull() == "DISABLE") return
        total++
        status.value = """{"c":$total}""".toByteArray()
        val g = gatt ?: return
        if (!subscription.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return
        shadowOf(g).gattCallback.onCharacteristicChanged(g, status, status.value)
    }

    /** Drops the link (out of range or reset); the subscription goes with it. */
    fun drop() {
        val g = gatt ?: return
        gatt = null
        subscription.value = null
        shadowOf(g).notifyDisconnection(address)
    }

    private fun advertisement(): ByteArray {
        val uuid = KaraokeBluetoothClient.SERVICE_UUID
        val name = NAME.toByteArray()
        return ByteBuffer.allocate(3 + 18 + 2 + name.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(byteArrayOf(2, 0x01, 0x06, 17, 0x07)).putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits)
            .put((name.size + 1).toByte()).put(0x09).put(name).array()
    }

    companion object {
        const val NAME = "Pisotab Karaoke"
    }
}
