package com.zaltazo.ikaraoke

import java.io.File
import java.io.PrintWriter
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.NetworkAddresses

/** A LAN remote on 127.0.0.1 against the server the kiosk starts, and the admin's remote page. */
@RunWith(RobolectricTestRunner::class)
class RemoteHubTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each Remote adds itself here when built, so stop() can close every socket.
     */
    private val remotes = mutableListOf<Remote>()

    private inner class Remote {
        // RemoteHub.server must already exist: building a Remote before the hub runs throws.
        val socket = Socket("127.0.0.1", RemoteHub.server!!.port).also { remotes += this }
        // Auto-flush is on, so each println reaches the server at once.
        private val output = PrintWriter(socket.getOutputStream(), true)
        private val lines = LinkedBlockingQueue<String>()

        init {
            // Reads until the socket ends (the app closes it, or the test does at its end); "" marks the end.
            thread(isDaemon = true) { runCatching { socket.getInputStream().bufferedReader().forEachLine(lines::put) }; lines.put("") }
        }

        // Each message is a single line holding the given fields as a JSON object.
        fun send(vararg fields: Pair<String, Any>) = output.println(JSONObject(mapOf(*fields)))

        /** The next line, or null once the socket ended; the main looper runs while it waits. */
        fun read(): JSONObject? {
            // Waits up to 5 s while running the main looper. If nothing arrives, poll gives null,
            // as does the "" end marker.
            Screen.waitFor(5000) { lines.isNotEmpty() }
            return lines.poll()?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
        }

        /** The first line that is not a state line. */
        fun reply(): JSONObject? = generateSequence { read() }.firstOrNull { it.getString("t") != "state" }
    }

    @After
    fun stop() {
        // Sockets are closed first so their reader threads end. Then the kiosk stops, and the hub
        // is synced with false.
        remotes.forEach { it.socket.close() }
        Kiosk.stop()
        RemoteHub.sync(app, false)
    }

    private fun openAdmin(settings: AdminSettings = AdminSettings()) {
        // The password is fixed so the PIN typed next opens the admin.
        Kiosk.start(settings.copy(adminPassword = "2468"))
        Kiosk.openAdmin("2468")
    }

    @Suppress("UNCHECKED_CAST")
    private fun info() = Dart.call(Dart.ADMIN, "remoteInfo").value as Map<String, Any?>

    /**
     * The id "phone-1" and name "Phone" are what the admin later lists as paired.
     */
    private fun pair(code: String = RemoteStore(app).code()) = Remote().apply { send("t" to "pair", "code" to code, "id" to "phone-1", "name" to "Phone") }

    @Test
    fun saveSettingsStartsTheServerAndRemoteInfoShowsThePairing() {
        openAdmin()
        // Before the settings are saved, the remote is off and nothing is connected.
        assertEquals(listOf(false, 0), listOf(info()["enabled"], info()["connected"]))
        Dart.call(Dart.ADMIN, "saveSettings", mapOf("remoteEnabled" to true))
        val remote = pair()
        assertEquals("paired", remote.read()!!.getString("t"))
        // A successful pairing is answered with "paired" followed by a state line.
        assertEquals("state", remote.read()!!.getString("t"))
        val code = RemoteStore(app).code()
        assertEquals(
            mapOf("enabled" to true, "code" to code, "port" to RemoteHub.server!!.port, "addresses" to NetworkAddresses.list(), "paired" to listOf("Phone"), "connected" to 1),
            info(),
        )
        // The code the store keeps is exactly six digits.
        assertTrue(code.matches(Regex("\\d{6}")))
    }

    @Test
    fun aNewCodeEndsTheOldPairing() {
        openAdmin(AdminSettings(remoteEnabled = true))
        val old = RemoteStore(app).code()
        val remote = pair(old)
        // The pairing reply carries the token the later sign-ins use.
        val token = remote.reply()!!.getString("token")
        val code = Dart.call(Dart.ADMIN, "remoteNewCode").value
        assertNotEquals(old, code)
        // A new code closes the old remote's connection, so no further reply comes.
        assertEquals(null, remote.reply())
        assertEquals("bad_code", pair(old).reply()!!.getString("error"))
        val again = Remote().apply { send("t" to "auth", "id" to "phone-1", "token" to token) }
        // The token from the old pairing is refused, as is the old code.
        assertEquals("bad_token", again.reply()!!.getString("error"))
        assertEquals(emptyList<String>(), info()["paired"])
    }

    @Test
    fun revokeAllEndsTokensAndKeepsTheCode() {
        openAdmin(AdminSettings(remoteEnabled = true))
        val token = pair().reply()!!.getString("token")
        // A paired remote comes back with its token.
        val again = Remote().apply { send("t" to "auth", "id" to "phone-1", "token" to token) }
        assertEquals("authed", again.reply()!!.getString("t"))
        val code = info()["code"]
        // Revoking completes without an error code.
        assertEquals(null, Dart.call(Dart.ADMIN, "remoteRevokeAll").code)
        // The signed-in remote is disconnected.
        assertEquals(null, again.reply())
        val later = Remote().apply { send("t" to "auth", "id" to "phone-1", "token" to token) }
        assertEquals("bad_token", later.reply()!!.getString("error"))
        // Revoking keeps the same code but empties the paired list and the connection count.
        assertEquals(listOf(code, emptyList<String>(), 0), listOf(info()["code"], info()["paired"], info()["connected"]))
    }

    @Test
    fun pairedRemoteCommandsReachTheHomeAndThePlayer() {
        // No MIDI in it: the song plays on the MediaPlayer, a minute long; the trial lets it play.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0) }
        File(songsFolder(app, "kar").apply { mkdirs() }, "000101 - First Song - Singer.kar").writeText("MThd")
        openAdmin(AdminSettings(remoteEnabled = true, coinOperated = false, karTempoEnabled = true))
        Dart.call(Dart.ADMIN, "activateWithKey", mapOf("key" to "FREE30MINS"))
        Dart.call(Dart.ADMIN, "closeAdmin")
        val songs = Dart.last<List<Map<String, Any?>>>(Dart.HOME, "songs")!!.map { it["id"] }
        // The one song is queued before pairing, so the remote's commands act on a playing song.
        Dart.call(Dart.HOME, "insertSelected", mapOf("songIds" to songs))
        val remote = pair()
        assertEquals("paired", remote.reply()!!.getString("t"))
        remote.send("t" to "digit", "d" to 7)
        remote.send("t" to "add")
        remote.send("t" to "key", "delta" to 1)
        remote.send("t" to "mute")
        // Mute answers every remote with a new state line.
        assertTrue(generateSequence { remote.read() }.any { it.getBoolean("muted") })
        val sent = io.flutter.plugin.common.BinaryMessenger.sentCalls(Dart.HOME, "remoteCommand").map { it.arguments }
        // Only "digit" and "add" reach the home channel as remoteCommand calls, and "add" arrives
        // with d = -1. Key and mute take effect without a remoteCommand call.
        assertEquals(listOf(mapOf("t" to "digit", "d" to 7), mapOf("t" to "add", "d" to -1)), sent)
        val state = { Dart.last<Map<String, Any?>>(Dart.HOME, "stateUpdate")!! }
        // The key delta of 1 shows up as karKey 1 in the state.
        assertEquals(1, state()["karKey"])
        assertEquals("song", state()["playerMode"])
        // Restart plays the KAR song again from its start.
        val clock = { Dart.last<Map<String, Any?>>(Dart.HOME, "karClock")!! }
        // Waits until at least 2 000 ms have played, so the drop below 1 000 after restart is
        // clearly from the restart.
        assertTrue(Screen.waitFor(5000) { clock()["pos"] as Long >= 2000 })
        remote.send("t" to "restart")
        assertTrue(Screen.waitFor(5000) { (clock()["pos"] as Long) < 1000 && clock()["playing"] == true })
        remote.send("t" to "next")
        // With a single queued song, "next" leaves the queue empty and the mode at standby.
        assertTrue(Screen.waitFor(5000) { state()["playerMode"] == "standby" })
        assertEquals(emptyList<Any>(), state()["queue"])
    }

    @Test
    fun aServerStartedAgainAfterAStopStillSendsState() {
        RemoteHub.sync(app, true)
        // The same server object is stopped and started again before a remote pairs.
        RemoteHub.server!!.apply { stop(); start() }
        val remote = pair()
        assertEquals("paired", remote.read()!!.getString("t"))
        assertEquals("state", remote.read()!!.getString("t"))
    }

    @Test
    fun wrongCodesAreRefusedThenRateLimited() {
        RemoteHub.sync(app, true)
        val code = RemoteStore(app).code()
        val remote = Remote()
        repeat(5) {
            // The wrong code is picked to differ from the real one: 654321 when the real code is
            // 123456, otherwise 123456.
            remote.send("t" to "pair", "code" to if (code == "123456") "654321" else "123456")
            assertEquals("bad_code", remote.read()!!.getString("error"))
        }
        remote.send("t" to "pair", "code" to code)
        // After five wrong codes, even the right code is refused as rate-limited.
        assertEquals("rate_limited", remote.read()!!.getString("error"))
        remote.send("t" to "next")
        // A remote that never paired gets "not_paired" for any command.
        assertEquals("not_paired", remote.read()!!.getString("error"))
    }
}
