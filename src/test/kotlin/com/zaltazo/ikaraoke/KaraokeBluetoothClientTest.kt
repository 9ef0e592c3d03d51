package com.zaltazo.ikaraoke

import android.Manifest
import android.bluetooth.BluetoothManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.KaraokeBluetoothClient

@RunWith(RobolectricTestRunner::class)
class KaraokeBluetoothClientTest {
    @org.junit.After
    fun stop() = Kiosk.stop()

    private val app = RuntimeEnvironment.getApplication()
    private val box = CoinBox(app)

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    private fun start(): MainActivity = Kiosk.start()

    private fun bound(): MainActivity {
        grant()
        val activity = start()
        val client = activity.requireBleManager()
        client.startScan()
        val found = activity.settingsState.value.devices.single()
        assertEquals(EspBleDevice(box.address, "Pisotab Karaoke", -52), found)
        client.bind(found.address, found.name)
        Screen.settle()
        return activity
    }

    @Test
    fun scanFindsTheBoxAndBindConnects() {
        val state = bound().settingsState.value
        assertEquals(EspBleSnapshot(box.address, "Pisotab Karaoke", "Connected"), state)
        assertTrue(shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter.bluetoothLeScanner).activeScans.isEmpty())
    }

    @Test
    fun statusNotificationsBecomeTheTotalCountAndCommandsReachTheBox() {
        val activity = bound()
        val client = activity.requireBleManager()
        box.insertCoin()
        box.insertCoin()
        Screen.settle()
        assertEquals(2, activity.settingsState.value.totalCount)
        // "count" is the fallback key; a negative count or unreadable text changes nothing.
        for (packet in listOf("""{"count":5}""", """{"c":-1}""", "coin")) KaraokeBluetoothClient.parseStatusPacket(client, packet.toByteArray())
        Screen.settle()
        assertEquals(5, activity.settingsState.value.totalCount)
        assertEquals(Unit, client.setCoinAcceptorEnabled(false))
        assertEquals(Unit, client.setCoinAcceptorEnabled(true))
        assertEquals(listOf("DISABLE", "ENABLE"), box.commands)
    }

    @Test
    fun reconnectsAfterADropAndOnTheNextStart() {
        val activity = bound()
        box.drop()
        Screen.settle()
        assertEquals("Disconnected", activity.settingsState.value.connectionState)
        Screen.settle(3000)
        assertEquals("Connected", activity.settingsState.value.connectionState)
        box.insertCoin()
        Screen.settle()
        assertEquals(1, activity.settingsState.value.totalCount)
        // A new start finds the saved binding and connects in onResume.
        assertEquals("Connected", start().settingsState.value.connectionState)
    }

    @Test
    fun unbindForgetsTheBoxAndDoesNotReconnect() {
        val activity = bound()
        val gatt = box.gatt!!
        activity.requireBleManager().unbind()
        Screen.settle(3500)
        assertEquals(EspBleSnapshot(), activity.settingsState.value)
        assertTrue(shadowOf(gatt).isClosed)
        assertEquals(1, shadowOf(gatt.device).bluetoothGatts.size)
        assertEquals("Not bound", KaraokeBluetoothClient(app).state.connectionState)
    }

    @Test
    fun scanAndBindRefuseWithoutPermissionOrWhileBound() {
        val client = KaraokeBluetoothClient(app)
        client.startScan()
        assertEquals("Bluetooth permission is required.", client.state.errorMessage)
        grant()
        client.bind("11:22:33:44:55:66", "Other box")
        assertEquals("Select Pisotab Karaoke from the scan results.", client.state.errorMessage)
        // The default name binds without a scan; a bound box must be unbound before scanning.
        client.bind(box.address, CoinBox.NAME)
        assertEquals("Failure(java.lang.IllegalStateException: Pisotab Karaoke is not ready.)", client.setCoinAcceptorEnabled(true).toString())
        client.startScan()
        assertEquals("Unbind the current device before scanning.", client.state.errorMessage)
        assertEquals(box.address to "Pisotab Karaoke", client.state.boundAddress to client.state.boundName)
    }
}
