package com.zaltazo.ikaraoke

import android.media.AudioManager
import android.os.Looper
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.mutableStateOf
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.net.Socket
import java.io.PrintWriter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.PlayerBootstrap

/** A LAN remote on 127.0.0.1 against the server RemoteHub.sync starts. */
@RunWith(RobolectricTestRunner::class)
class RemoteHubTest {
    private val app = RuntimeEnvironment.getApplication()
    private val remotes = mutableListOf<Remote>()

    private inner class Remote {
        val socket = Socket("127.0.0.1", RemoteHub.server!!.port).apply { soTimeout = 5000 }.also { remotes += this }
        private val input = socket.getInputStream().bufferedReader()
        private val output = PrintWriter(socket.getOutputStream(), true)
        fun send(vararg fields: Pair<String, Any>) = output.println(JSONObject(mapOf(*fields)))
        fun read(): JSONObject? = input.readLine()?.let { JSONObject(it) }

        /** A line that follows a command, which runs on the main looper. */
        fun readAfterMain(): JSONObject {
            repeat(250) {
                if (input.ready()) return read()!!
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return read()!!
        }
    }

    @After
    fun stop() {
        remotes.forEach { it.socket.close() }
        RemoteHub.commandHandler = null
        RemoteHub.stateProvider = null
        RemoteHub.sync(app, false)
    }

    @Test
    fun pairedRemoteCommandsReachTheAppAndGetState() {
        RemoteHub.sync(app, true)
        val audio = app.getSystemService(AudioManager::class.java)
        val channel = MethodChannel(DartExecutor(), "com.zaltazo.ikaraoke/home_methods")
        val keySteps = mutableListOf<Int>()
        PlayerBootstrap(
            audio, null, channel, mutableStateOf(true), mutableStateOf({ _: Int -> }),
            mutableStateOf({ d: Int -> keySteps += d }), mutableStateOf(PlayerMode.Song), mutableStateOf(false),
            mutableStateOf(null), mutableStateOf({}), mutableStateOf(2), mutableStateOf(100),
        ).invoke(DisposableEffectScope())
        val remote = Remote()
        remote.send("t" to "pair", "code" to RemoteStore(app).code(), "name" to "Phone")
        assertEquals("paired", remote.read()!!.getString("t"))
        val before = remote.read()!!
        assertEquals("state", before.getString("t"))
        assertEquals(2, before.getInt("karKey"))

        remote.send("t" to "digit", "d" to 7)
        remote.send("t" to "key", "delta" to -1)
        remote.send("t" to "mute")
        val after = remote.readAfterMain()
        assertEquals("state", after.getString("t"))
        assertTrue(!before.getBoolean("muted") && after.getBoolean("muted"))
        assertEquals(listOf(-1), keySteps)
        val sent = BinaryMessenger.sentCalls("com.zaltazo.ikaraoke/home_methods", "remoteCommand").last()
        assertEquals(mapOf("t" to "digit", "d" to 7), sent.arguments)
        assertEquals(listOf("Phone"), RemoteStore(app).pairedNames())
    }

    @Test
    fun wrongCodesAreRefusedThenRateLimited() {
        RemoteHub.sync(app, true)
        val code = RemoteStore(app).code()
        val remote = Remote()
        repeat(5) {
            remote.send("t" to "pair", "code" to if (code == "123456") "654321" else "123456")
            assertEquals("bad_code", remote.read()!!.getString("error"))
        }
        remote.send("t" to "pair", "code" to code)
        assertEquals("rate_limited", remote.read()!!.getString("error"))
        remote.send("t" to "next")
        assertEquals("not_paired", remote.read()!!.getString("error"))
    }

    @Test
    fun tokenAuthenticatesUntilRevoked() {
        RemoteHub.sync(app, true)
        val first = Remote()
        first.send("t" to "pair", "code" to RemoteStore(app).code(), "id" to "phone-1")
        val token = first.read()!!.getString("token")
        first.socket.close()
        val again = Remote()
        again.send("t" to "auth", "id" to "phone-1", "token" to token)
        assertEquals("authed", again.read()!!.getString("t"))

        // What the admin's remoteRevokeAll does.
        RemoteStore(app).revokeAll()
        RemoteHub.server!!.closeClients()
        // State lines may still come before the socket ends; a socket left open times out here.
        assertTrue(generateSequence { again.read() }.all { it.getString("t") == "state" })
        val later = Remote()
        later.send("t" to "auth", "id" to "phone-1", "token" to token)
        assertEquals("bad_token", later.read()!!.getString("error"))
    }
}
