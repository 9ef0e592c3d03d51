/*
 * Calls the server job functions directly against a KaraokeServer. The server runs on a free local
 * port over a temporary folder that holds one song. Each job runs on the main dispatcher through
 * onMain, which turns the Robolectric main looper until the coroutine ends, and answers a
 * Dart.Reply whose code and value are checked. Download progress is sent on the channel created
 * here. The tests cover error replies with no server address, downloads the server refuses with
 * HTTP 401 without a licence, and cancelling a download that keeps retrying.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.KaraokeServer

/**
 * The server job bodies past what the admin channel reaches (ServerChannelTest): the error replies, and the downloads
 * behind the licence gate, which the stand-in server refuses.
 */
@RunWith(RobolectricTestRunner::class)
class KaraokeServerJobsTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: KaraokeServer
    private lateinit var settings: AdminSettings
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Uses the admin channel's name on a new messenger; progress pushes are looked up under this
     * name.
     */
    private val channel = MethodChannel(BinaryMessenger(), "com.zaltazo.ikaraoke/admin_methods")

    @Before fun start() {
        val root = tmp.root
        // The one song the server lists; its bytes only need to exist.
        file("songs/kar/000123 - Pusong Bato - Aileen.kar", "MThd....".toByteArray())
        // Port 0 lets the system pick a free port, and baseUrl gives the address to call.
        server = KaraokeServer(root).start(0)
        settings = AdminSettings(apiBaseUrl = server.baseUrl())
        // Clears calls recorded by earlier tests, so sentCalls sees only this test's.
        BinaryMessenger.SENT.clear()
    }

    @After fun stop() = server.stop()

    private fun file(path: String, bytes: ByteArray) = File(tmp.root, path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    /** Runs a job on the main dispatcher, as the handler starts it, turning the main looper until it ends. */
    private fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
        // A coroutine on the main dispatcher only runs while the main looper turns, so the loop
        // below idles it in 5 ms steps for up to 30 s.
        val job = CoroutineScope(Dispatchers.Main).async(block = block)
        val end = System.currentTimeMillis() + 30_000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
            Thread.sleep(5)
        }
        assertTrue("the job did not end", job.isCompleted)
        // The job has completed, so await returns at once with its result or rethrows its failure.
        return runBlocking { job.await() }
    }

    /**
     * Runs the job with a new reply and returns that reply so its code and value can be checked.
     */
    private fun reply(job: suspend CoroutineScope.(Dart.Reply) -> Unit) = Dart.Reply().also { r -> onMain { job(r) } }

    @Test fun serverErrorsReplyTheirCodes() {
        // With an empty base URL, each job fails and replies its own error code.
        val offline = settings.copy(apiBaseUrl = "")
        assertEquals("UPDATE_CHECK_FAILED", reply { checkUpdateAction(offline, context, it) {} }.code)
        assertEquals("SERVER_SONGS_FAILED", reply { loadServerSongs(offline, ProductionMode.Kar, it, mutableStateOf(emptyList())) }.code)
        assertEquals("SERVER_FILES_FAILED", reply { listServerMedia(offline, it, 0) }.code)
    }

    private fun serverSongs(): List<ServerSong> = KaraokeServerApi.fetchServerSongs(settings.apiBaseUrl, "kar").getOrThrow()

    @Test fun downloadSongsWithoutALicenceIsRefusedByTheServer() {
        val job = mutableStateOf<Job?>(null)
        val r = reply { runSongDownload(channel, context, serverSongs(), null, {}, it, job) }
        assertEquals("DOWNLOAD_FAILED" to "Download failed: HTTP 401", r.code to r.value)
        assertTrue(songsFolder(context, "kar").list().orEmpty().isEmpty())
        // After the refused download, the last progress push carries null arguments.
        assertEquals(null, BinaryMessenger.sentCalls("com.zaltazo.ikaraoke/admin_methods", "downloadProgress").last().arguments)
    }

    @Test fun cancelDownloadStopsTheRunningDownload() {
        // Binds a loopback port and closes it at once, so connections to that port are refused.
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        val unreachable = serverSongs().map { it.copy(downloadUrl = "http://127.0.0.1:$closedPort/x.kar") }
        val job = mutableStateOf<Job?>(null)
        val r = Dart.Reply()
        onMain {
            // The download retries the refused connection with back-off until it is cancelled.
            job.value = launch { runSongDownload(channel, context, unreachable, null, {}, r, job) }
            kotlinx.coroutines.delay(300)
            // Cancels after 300 ms of retries.
            cancelActiveDownload(channel, job)
        }
        // The reply still reports counts, all zero because nothing was fetched.
        assertEquals(mapOf("requested" to 0, "downloaded" to 0, "skipped" to 0), r.value)
        // Cancelling clears the job holder.
        assertEquals(null, job.value)
    }

    @Test fun mediaDownloadPastTheLicenceGateIsRefusedByTheServer() {
        val font = KaraokeServerApi.RemoteFile("Piano.sf2", 12L, server.baseUrl() + "/api/files/soundfonts/Piano.sf2")
        val r = reply { downloadServerMedia(context, font, it, 0) }
        assertEquals("DOWNLOAD_FAILED" to "Download failed: HTTP 401", r.code to r.value)
        assertTrue(SoundFontLibrary.folder(context).list().orEmpty().isEmpty())
        // A name not ending in .sf2 is refused with this message.
        assertEquals("Not a .sf2 file.", reply { downloadServerMedia(context, font.copy(name = "Piano.zip"), it, 0) }.value)
    }
}
