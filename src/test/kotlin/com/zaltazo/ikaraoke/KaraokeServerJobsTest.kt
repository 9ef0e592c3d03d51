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

/** The admin channel's server jobs, through the bodies the handler calls, against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class KaraokeServerJobsTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: KaraokeServer
    private lateinit var settings: AdminSettings
    private val context: Context = RuntimeEnvironment.getApplication()
    private val saved = mutableListOf<AdminSettings>()
    private val channel = MethodChannel(BinaryMessenger(), "com.zaltazo.ikaraoke/admin_methods")

    /** Records the one reply a job sends, as the Dart side would get it. */
    private class Reply : MethodChannel.Result {
        var value: Any? = null
        var code: String? = null
        var message: String? = null
        override fun success(result: Any?) { value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { code = errorCode; message = errorMessage }
        override fun notImplemented() { code = "notImplemented" }
    }

    @Before fun start() {
        val root = tmp.root
        file("songs/kar/000123 - Pusong Bato - Aileen.kar", "MThd....".toByteArray())
        file("soundfonts/Piano.sf2", "RIFF\u0000\u0000\u0000\u0000sfbk".toByteArray())
        file("backgrounds/Beach.mp4", ByteArray(16))
        server = KaraokeServer(root).start(0)
        settings = AdminSettings(apiBaseUrl = server.baseUrl())
        BinaryMessenger.SENT.clear()
    }

    @After fun stop() = server.stop()

    private fun file(path: String, bytes: ByteArray) = File(tmp.root, path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    /** Runs a job on the main dispatcher, as the handler starts it, turning the main looper until it ends. */
    private fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
        val job = CoroutineScope(Dispatchers.Main).async(block = block)
        val end = System.currentTimeMillis() + 30_000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
            Thread.sleep(5)
        }
        assertTrue("the job did not end", job.isCompleted)
        return runBlocking { job.await() }
    }

    private fun reply(job: suspend CoroutineScope.(Reply) -> Unit) = Reply().also { r -> onMain { job(r) } }

    @Test fun activateWithKeyIsRefusedByTheServer() {
        val r = reply { activateLicenseWithTimeout(context, settings, "ABCD1234", it, saved::add) }
        assertEquals("ACTIVATION_FAILED" to "LICENSE_NOT_FOUND", r.code to r.message)
        assertTrue(saved.isEmpty())
    }

    @Test fun activateWithMemberIsRefusedByTheServer() {
        val r = reply { activateLicenseTask(context, settings, "member", "secret", it, saved::add) }
        assertEquals("ACTIVATION_FAILED", r.code)
        assertTrue(saved.isEmpty())
    }

    @Test fun deactivatingAServerLicenceTheServerRefusesKeepsIt() {
        val licensed = settings.copy(licenseKey = "ABCD1234", licenseUuid = "u-1", licenseMode = "Server", licenseCertificate = "c")
        val r = reply { deactivateLicenseTask(context, licensed, it, saved::add) }
        // The release is refused as an auth error, the one re-activation is refused too, and the licence stays.
        assertEquals("DEACTIVATION_FAILED" to "INVALID_CERTIFICATE", r.code to r.message)
        assertTrue(saved.isEmpty())
    }

    private fun update(versionCode: Int, sha256: String? = null): ByteArray {
        val apk = "apk $versionCode".toByteArray()
        file("update/ikaraoke-$versionCode.apk", apk)
        file("update/update.properties", ("apk=ikaraoke-$versionCode.apk\nversionCode=$versionCode\nversionName=1.$versionCode\n" +
            "changelog=Faster search\n" + (sha256?.let { "sha256=$it\n" } ?: "")).toByteArray())
        return apk
    }

    private fun installedVersion(code: Long) {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = code
    }

    @Test fun checkForUpdateTellsUpToDateFromUpdateReady() {
        installedVersion(7)
        update(7)
        assertEquals("Already up to date: 1.7 (7).", (reply { checkUpdateAction(settings, context, it, saved::add) }.value as Map<*, *>)["message"])
        update(8)
        val ready = reply { checkUpdateAction(settings, context, it, saved::add) }.value as Map<*, *>
        assertEquals("Update ready: 1.8 (8). Faster search", ready["message"])
        assertEquals(server.baseUrl() + "/api/kiosk/update/ikaraoke-8.apk", ready["apkUrl"])
        assertEquals("UPDATE_CHECK_FAILED", reply { checkUpdateAction(settings.copy(apiBaseUrl = ""), context, it, saved::add) }.code)
    }

    @Test fun downloadUpdateChecksTheSha256AfterACheck() {
        installedVersion(7)
        val apk = update(8)
        reply { checkUpdateAction(settings, context, it, saved::add) }
        val stored = KioskPrefs.load(context)
        val ok = reply { downloadUpdateAction(stored, context, it) }
        assertEquals("Update 1.8 downloaded. Installer opened.", (ok.value as Map<*, *>)["message"])
        val file = File(context.getExternalFilesDir("Download"), "updates/ikaraoke-1.8.apk")
        assertTrue(file.readBytes().contentEquals(apk))
        assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.type)

        update(9, sha256 = "0".repeat(64))
        reply { checkUpdateAction(KioskPrefs.load(context), context, it, saved::add) }
        val bad = reply { downloadUpdateAction(KioskPrefs.load(context), context, it) }
        assertEquals("UPDATE_DOWNLOAD_FAILED", bad.code)
        assertTrue(bad.message!!.startsWith("APK checksum mismatch."))
    }

    @Test fun loadServerSongsRepliesAndCachesTheCatalogue() {
        val cache = mutableStateOf(emptyList<ServerSong>())
        val r = reply { loadServerSongs(settings, ProductionMode.fromStorageKey(settings.productionMode), it, cache) }
        val song = (r.value as List<*>).single() as Map<*, *>
        assertEquals(listOf("Pusong Bato", "Aileen", "000123", true), listOf(song["title"], song["artist"], song["songBookNumber"], song["isReady"]))
        assertEquals("kar", cache.value.single().mediaType)
        assertEquals("SERVER_SONGS_FAILED", reply { loadServerSongs(settings.copy(apiBaseUrl = ""), ProductionMode.Kar, it, cache) }.code)
    }

    private fun serverSongs(): List<ServerSong> = KaraokeServerApi.fetchServerSongs(settings.apiBaseUrl, "kar").getOrThrow()

    @Test fun downloadSongsWithoutALicenceIsRefusedByTheServer() {
        val job = mutableStateOf<Job?>(null)
        val r = reply { runSongDownload(channel, context, serverSongs(), null, {}, it, job) }
        assertEquals("DOWNLOAD_FAILED" to "Download failed: HTTP 401", r.code to r.message)
        assertTrue(songsFolder(context, "kar").list().orEmpty().isEmpty())
        assertEquals(null, BinaryMessenger.sentCalls("com.zaltazo.ikaraoke/admin_methods", "downloadProgress").last().arguments)
    }

    @Test fun cancelDownloadStopsTheRunningDownload() {
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        val unreachable = serverSongs().map { it.copy(downloadUrl = "http://127.0.0.1:$closedPort/x.kar") }
        val job = mutableStateOf<Job?>(null)
        val r = Reply()
        onMain {
            // The download retries the refused connection with back-off until it is cancelled.
            job.value = launch { runSongDownload(channel, context, unreachable, null, {}, r, job) }
            kotlinx.coroutines.delay(300)
            cancelActiveDownload(channel, job)
        }
        assertEquals(mapOf("requested" to 0, "downloaded" to 0, "skipped" to 0), r.value)
        assertEquals(null, job.value)
    }

    @Test fun serverFileListsAndRefusedMediaDownload() {
        val fonts = reply { listServerMedia(settings, it, 0) }.value as List<*>
        assertEquals(mapOf("name" to "Piano.sf2", "size" to 12L, "url" to server.baseUrl() + "/api/files/soundfonts/Piano.sf2"), fonts.single())
        assertEquals("Beach.mp4", ((reply { listServerMedia(settings, it, 1) }.value as List<*>).single() as Map<*, *>)["name"])

        val font = KaraokeServerApi.RemoteFile("Piano.sf2", 12L, (fonts.single() as Map<*, *>)["url"] as String)
        val r = reply { downloadServerMedia(context, font, it, 0) }
        assertEquals("DOWNLOAD_FAILED" to "Download failed: HTTP 401", r.code to r.message)
        assertTrue(SoundFontLibrary.folder(context).list().orEmpty().isEmpty())
        assertEquals("Not a .sf2 file.", reply { downloadServerMedia(context, font.copy(name = "Piano.zip"), it, 0) }.message)
    }
}
