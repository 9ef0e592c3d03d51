/*
 * Covers the coin box link. Tests bind a CoinBox through the admin channel's scan and bind
 * methods, then watch the admin "status" push and activity.espState. They also use
 * KaraokeBluetoothClient directly to check its refusal rules. BLUETOOTH_SCAN and BLUETOOTH_CONNECT
 * must be granted before a scan runs; without them the app requests them instead. A binding is
 * stored and survives a new start, pulses become credits at the configured rates, and the box
 * records the ENABLE and DISABLE commands that switch its coin acceptor.
 */
package com.zaltazo.ikaraoke

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.CoinBox
import unnamed.KaraokeBluetoothClient

/** The ESP coin box (the CoinBox stand-in) through the admin channel and the root, then the client's own rules. */
@RunWith(RobolectricTestRunner::class)
class KaraokeBluetoothClientTest {
    @org.junit.After
    fun stop() = Kiosk.stop()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * One box per test instance, created before any test body starts an activity or a scan.
     */
    private val box = CoinBox(app)
    /**
     * The exact list and order the app is expected to request, compared as a list below.
     */
    private val permissions = listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    private fun grant() = shadowOf(app).grantPermissions(*permissions.toTypedArray())

    private fun admin(method: String, args: Any? = null) = Dart.call(Dart.ADMIN, method, args)

    private fun status(): Map<String, Any?> = Dart.last(Dart.ADMIN, "status")!!

    // Without the insert-coin dialog the acceptor takes coins all the time.
    private fun openAdmin(settings: AdminSettings = AdminSettings(adminPassword = "2468", showInsertCoin = false)): MainActivity =
        Kiosk.start(settings).also { Kiosk.openAdmin("2468") }

    /** Scans and binds the box through the admin channel, then waits for the link. */
    private fun bound(settings: AdminSettings = AdminSettings(adminPassword = "2468", showInsertCoin = false)): MainActivity {
        grant()
        val activity = openAdmin(settings)
        // The scan puts the box into the found list, and bindEspDevice accepts only a box from
        // that list.
        admin("scanEspDevices")
        assertEquals(null, admin("bindEspDevice", mapOf("address" to box.address, "name" to CoinBox.NAME)).code)
        // The bind replies at once but the link reaches Connected later, so this polls for up to 5
        // s.
        assertTrue(Screen.waitFor(5000) { status()["espConnectionState"] == "Connected" })
        return activity
    }

    @Test
    fun scanWithoutPermissionAsksForItInstead() {
        val activity = openAdmin()
        val reply = admin("scanEspDevices")
        // The reply still succeeds, but no scan starts: permissions are requested instead and
        // espScanning stays false.
        assertEquals(null, reply.code)
        assertEquals(permissions, shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(false, status()["espScanning"])
    }

    @Test
    fun requestBluetoothPermissionAsksForIt() {
        val activity = openAdmin()
        assertEquals(null, admin("requestBluetoothPermission").code)
        assertEquals(permissions, shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun scanFindsTheBoxForTheStatus() {
        grant()
        openAdmin()
        assertEquals(null, admin("scanEspDevices").code)
        assertEquals(true, status()["espScanning"])
        // The box is listed with its address, its name and a signal of -52.
        assertEquals(listOf(mapOf("address" to box.address, "name" to CoinBox.NAME, "signal" to -52)), status()["espDevices"])
    }

    @Test
    fun bindRefusesAnUnknownBoxAndConnectsTheFoundOne() {
        grant()
        openAdmin()
        val unknown = admin("bindEspDevice", mapOf("address" to "11:22:33:44:55:66", "name" to "Other box"))
        // An address that no scan found is refused with BLE_BIND_FAILED and a message naming the
        // box to select.
        assertEquals("BLE_BIND_FAILED" to "Select Pisotab Karaoke from the scan results.", unknown.code to unknown.value)
        val activity = bound()
        // Right after binding, the snapshot's totalCount is 0.
        assertEquals(EspBleSnapshot(box.address, CoinBox.NAME, "Connected", totalCount = 0), activity.espState.value)
        assertEquals(true, status()["espBound"])
    }

    @Test
    fun unbindForgetsTheBoxAndDoesNotReconnect() {
        bound()
        val gatt = box.gatt!!
        assertEquals(null, admin("unbindEspDevice").code)
        // Waits 3.5 s, longer than the 3 s after which the reconnect test finds a dropped link
        // back, to show that no reconnect happens.
        Screen.settle(3500)
        assertEquals(listOf(false, "Not bound"), listOf(status()["espBound"], status()["espConnectionState"]))
        assertTrue(shadowOf(gatt).isClosed)
        // The device still has only its first GATT, so no new connection was opened after the
        // unbind.
        assertEquals(1, shadowOf(gatt.device).bluetoothGatts.size)
        // A new client reads the stored binding, so "Not bound" shows the unbind also removed it
        // from storage.
        assertEquals("Not bound", KaraokeBluetoothClient(app).state.connectionState)
    }

    @Test
    fun theAcceptorTakesCoinsOnlyWhileTheInsertCoinDialogShows() {
        grant()
        // Stores the binding in the preferences the client reads, so the start connects without a
        // scan or the admin surface.
        app.getSharedPreferences("ikaraoke_esp_binding", 0).edit().putString("address", box.address).putString("name", CoinBox.NAME).commit()
        java.io.File(songsFolder(app, "kar").apply { mkdirs() }, "000101 - First Song - Singer.kar").writeText("MThd")
        val activity = Kiosk.start(AdminSettings(showInsertCoin = true))
        assertTrue(Screen.waitFor(5000) { activity.espState.value.isConnected })
        // Drops the commands sent while connecting, so only what the dialog causes is checked.
        box.commands.clear()
        val songs = Dart.last<List<Map<String, Any?>>>(Dart.HOME, "songs")!!.map { it["id"] }
        Dart.call(Dart.HOME, "insertSelected", mapOf("songIds" to songs))
        // Opening the insert-coin dialog sends ENABLE, and cancelling it sends DISABLE.
        assertEquals(listOf("ENABLE"), box.commands)
        Dart.call(Dart.HOME, "cancelInsertCoin")
        assertEquals(listOf("ENABLE", "DISABLE"), box.commands)
    }

    @Test
    fun everyPulseAfterTheBindCountsTowardCredits() {
        // The box counted a pulse before the bind: the client reads that total as the baseline, so none is lost.
        box.insertCoin()
        // At 2 pulses per credit the pairs run 0/1, 1/0, 1/1, 2/0 over four pulses. Income is 4
        // because the pulse before the bind is the baseline, while totalCount is 5.
        val activity = bound(AdminSettings(adminPassword = "2468", showInsertCoin = false, rateCoinPulse = 2, rateSongsPerCoin = 1))
        val seen = (1..4).map {
            box.insertCoin()
            Screen.settle()
            status()["availableSongCredits"] to status()["pulseRemainder"]
        }
        assertEquals(listOf(0 to 1, 1 to 0, 1 to 1, 2 to 0), seen)
        assertEquals(4L, status()["incomePulseTotal"])
        assertEquals(5, activity.espState.value.totalCount)
        // "count" is the fallback key; a negative count or unreadable text changes nothing.
        for (packet in listOf("""{"count":9}""", """{"c":-1}""", "coin")) {
            // Feeds raw packets straight to the parser, bypassing the box.
            KaraokeBluetoothClient.parseStatusPacket(activity.requireBleManager(), packet.toByteArray())
        }
        Screen.settle()
        // Only the "count" packet took effect, so the total becomes 9.
        assertEquals(9, activity.espState.value.totalCount)
    }

    @Test
    fun reconnectsAfterADropAndOnTheNextStart() {
        val activity = bound()
        box.drop()
        Screen.settle()
        assertEquals("Disconnected", activity.espState.value.connectionState)
        box.commands.clear()
        // Within 3 s the client reconnects to the saved box without any call.
        Screen.settle(3000)
        assertEquals("Connected", activity.espState.value.connectionState)
        // The reconnected box is told again to take coins.
        assertEquals(listOf("ENABLE"), box.commands)
        box.insertCoin()
        Screen.settle()
        assertEquals(1, activity.espState.value.totalCount)
        // A new start finds the saved binding and connects in onResume.
        assertEquals("Connected", Kiosk.start().espState.value.connectionState)
    }

    @Test
    fun scanAndCommandsRefuseWithoutPermissionOrWhileBound() {
        // A client with no activity, so its own rules show apart from the app's.
        val client = KaraokeBluetoothClient(app)
        // Before the grant, the scan is refused and an error message is put in the state.
        client.startScan()
        assertEquals("Bluetooth permission is required.", client.state.errorMessage)
        grant()
        // The default name binds without a scan; a bound box must be unbound before scanning.
        client.bind(box.address, CoinBox.NAME)
        // Binding by the default name only records the box. Until a link is up, a command returns
        // a failed Result holding IllegalStateException.
        assertEquals("Failure(java.lang.IllegalStateException: Pisotab Karaoke is not ready.)", client.setCoinAcceptorEnabled(true).toString())
        client.startScan()
        assertEquals("Unbind the current device before scanning.", client.state.errorMessage)
        assertEquals(box.address to "Pisotab Karaoke", client.state.boundAddress to client.state.boundName)
    }
}
