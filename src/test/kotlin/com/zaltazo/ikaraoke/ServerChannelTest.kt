/*
 * Drives the admin channel's licence, update and server-library methods over Dart.call against a
 * KaraokeServer serving a temporary folder, checking reply codes and values, the admin status push
 * and saved KioskPrefs. The Before step seeds one song, one sound font and one background, then
 * starts the server. Each test opens the admin surface with password 2468 and the server's base
 * URL. Update tests write the manifest themselves and rewrite it between calls, so the next check
 * sees a newer version.
 */
package com.zaltazo.ikaraoke

import android.content.Intent
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.KaraokeServer

/** The admin channel's licence, update and server jobs as the Dart side calls them, against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ServerChannelTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: KaraokeServer
    private lateinit var activity: MainActivity

    @Before fun start() {
        // loadServerSongs splits this name at " - " into songBookNumber 000123, title and artist.
        file("songs/kar/000123 - Pusong Bato - Aileen.kar", "MThd....".toByteArray())
        // Twelve bytes, the size the listing and download arguments give for it.
        file("soundfonts/Piano.sf2", "RIFF\u0000\u0000\u0000\u0000sfbk".toByteArray())
        file("backgrounds/Beach.mp4", ByteArray(16))
        server = KaraokeServer(tmp.root).start(0)
    }

    @After fun stop() {
        Kiosk.stop()
        server.stop()
    }

    private fun file(path: String, bytes: ByteArray) = File(tmp.root, path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    private fun openAdmin(settings: AdminSettings = AdminSettings()) {
        // The password and server URL override whatever settings are passed, so a trial passed in
        // still reaches this server.
        activity = Kiosk.start(settings.copy(adminPassword = "2468", apiBaseUrl = server.baseUrl()))
        Kiosk.openAdmin("2468")
    }

    private fun call(method: String, args: Any? = null) = Dart.call(Dart.ADMIN, method, args)

    private fun status(): Map<String, Any?> = Dart.last(Dart.ADMIN, "status")!!

    /**
     * Every download method must answer NOT_ACTIVATED even though its arguments match the seeded
     * files: 12 and 16 bytes at their served URLs.
     */
    private fun assertNotActivatedDownloads() {
        for ((method, args) in listOf(
            "downloadSongs" to mapOf("ids" to listOf(1)),
            "downloadSoundFont" to mapOf("name" to "Piano.sf2", "size" to 12, "url" to server.baseUrl() + "/api/files/soundfonts/Piano.sf2"),
            "downloadBackground" to mapOf("name" to "Beach.mp4", "size" to 16, "url" to server.baseUrl() + "/api/files/backgrounds/Beach.mp4"),
        )) assertEquals(method, "NOT_ACTIVATED", call(method, args).code)
    }

    @Test fun keyAndMemberActivationAreRefusedByTheServer() {
        openAdmin()
        val key = call("activateWithKey", mapOf("key" to "abcd-1234"))
        // An unknown key fails with ACTIVATION_FAILED and the server's reason, LICENSE_NOT_FOUND,
        // as the value; the saved licence mode stays Local.
        assertEquals("ACTIVATION_FAILED" to "LICENSE_NOT_FOUND", key.code to key.value)
        assertEquals("ACTIVATION_FAILED", call("activateWithMember", mapOf("login" to "member", "password" to "secret")).code)
        assertEquals("Local", KioskPrefs.load(activity).licenseMode)
        assertEquals(false, status()["licenseActive"])
    }

    /**
     * Writes an APK whose bytes are "apk <versionCode>" and a manifest naming it, with a sha256
     * line only when one is given; a later call overwrites the manifest but leaves older APKs in
     * place.
     */
    private fun update(versionCode: Int, sha256: String? = null): ByteArray {
        val apk = "apk $versionCode".toByteArray()
        file("update/ikaraoke-$versionCode.apk", apk)
        file("update/update.properties", ("apk=ikaraoke-$versionCode.apk\nversionCode=$versionCode\nversionName=1.$versionCode\n" +
            "changelog=Faster search\n" + (sha256?.let { "sha256=$it\n" } ?: "")).toByteArray())
        return apk
    }

    @Suppress("UNCHECKED_CAST")
    private fun message(method: String) = (call(method).value as Map<String, Any?>)["message"]

    // The manifest's own version is 1.
    @Test fun checkForUpdateTellsUpToDateFromUpdateReady() {
        update(1)
        openAdmin()
        // update(1) gives 1.1 (1), equal to the manifest's own version, so the check reports up to
        // date.
        assertEquals("Already up to date: 1.1 (1).", message("checkForUpdate"))
        update(2)
        val ready = call("checkForUpdate").value as Map<*, *>
        // Version code 2 is newer, so the message adds the changelog after "1.2 (2)." and apkUrl
        // points at the served file.
        assertEquals("Update ready: 1.2 (2). Faster search", ready["message"])
        assertEquals(server.baseUrl() + "/api/kiosk/update/ikaraoke-2.apk", ready["apkUrl"])
    }

    @Test fun downloadAndInstallUpdateChecksTheSha256AndOpensTheInstaller() {
        val apk = update(2)
        openAdmin()
        call("checkForUpdate")
        // The saved file is named after the versionName 1.2, not the versionCode.
        assertEquals("Update 1.2 downloaded. Installer opened.", message("downloadAndInstallUpdate"))
        val file = File(activity.getExternalFilesDir("Download"), "updates/ikaraoke-1.2.apk")
        assertTrue(file.readBytes().contentEquals(apk))
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", installer.action to installer.type)
        // The installer gets a content URI under the provider's downloads root, not a file path.
        assertEquals("content://com.zaltazo.vendoke.provider/downloads/updates/ikaraoke-1.2.apk", installer.data.toString())

        // This manifest adds a sha256 line that the download must fail against; update(2) wrote
        // none, so the first download had nothing to compare.
        update(3, sha256 = "0".repeat(64))
        call("checkForUpdate")
        val bad = call("downloadAndInstallUpdate")
        assertEquals("UPDATE_DOWNLOAD_FAILED", bad.code)
        assertTrue(bad.value as String, (bad.value as String).startsWith("APK checksum mismatch."))
    }

    @Test fun serverSongsAndMediaAreListedAndTheTrialCannotDownload() {
        openAdmin()
        // FREE30MINS is accepted as a trial, though this server refused the other key.
        assertEquals("Trial Activated", (call("activateWithKey", mapOf("key" to "FREE30MINS")).value as Map<*, *>)["title"])
        val song = (call("loadServerSongs").value as List<*>).single() as Map<*, *>
        assertEquals(listOf("Pusong Bato", "Aileen", "000123", true), listOf(song["title"], song["artist"], song["songBookNumber"], song["isReady"]))
        assertEquals(mapOf("name" to "Piano.sf2", "size" to 12L, "url" to server.baseUrl() + "/api/files/soundfonts/Piano.sf2"),
            (call("listServerSoundFonts").value as List<*>).single())
        assertEquals("Beach.mp4", ((call("listServerBackgrounds").value as List<*>).single() as Map<*, *>)["name"])
        // The trial may list the server's songs and media, but each download is refused and the
        // sound-font folder stays empty.
        assertNotActivatedDownloads()
        assertTrue(SoundFontLibrary.folder(activity).list().orEmpty().isEmpty())

        // Clears the recorded outgoing messages so only cancelDownload's are counted: exactly one
        // downloadProgress, whose argument Dart.last reads as null.
        io.flutter.plugin.common.BinaryMessenger.SENT.clear()
        assertTrue(call("cancelDownload").done)
        assertEquals(1, io.flutter.plugin.common.BinaryMessenger.sentCalls(Dart.ADMIN, "downloadProgress").size)
        assertEquals(null, Dart.last(Dart.ADMIN, "downloadProgress"))
    }

    @Test fun aTrialsEndReachesBothSurfacesAndAnExpiredTrialIsNotActivated() {
        val trialEndingIn = { ms: Long -> AdminSettings(licenseKey = "FREE30MINS", licenseMode = "Trial", trialExpiresAtMs = System.currentTimeMillis() + ms, trialUsed = true) }
        val home = { Dart.last<Map<String, Any?>>(Dart.HOME, "stateUpdate")!!["licenseActive"] }
        activity = Kiosk.start(trialEndingIn(4_000))
        assertEquals(true, home())
        // The trial ends four seconds in; within ten the home surface must learn of it with no
        // call made.
        assertTrue(Screen.waitFor(10_000) { home() == false })
        openAdmin(trialEndingIn(4_000))
        assertEquals("Trial Active", status()["licenseStatus"])
        // The admin status likewise turns to Not Activated by itself, and downloads are refused
        // after it.
        assertTrue(Screen.waitFor(10_000) { status()["licenseStatus"] == "Not Activated" })
        assertEquals(false, status()["licenseActive"])
        call("loadServerSongs")
        assertNotActivatedDownloads()
    }
}
