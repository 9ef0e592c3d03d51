/*
 * Drives the admin method channel under Robolectric. Each test starts MainActivity through Kiosk
 * with chosen AdminSettings, passes the PIN keypad, then sends calls as the Dart side. It checks
 * the replies, the pushes the app sends back (read with Dart.last) and what KioskPrefs persisted.
 * The admin channel answers only after the PIN is accepted, so every test except the wrong-PIN one
 * goes through openAdmin first. Kiosk.stop runs after each test so no activity or state carries
 * into the next.
 */
package com.zaltazo.ikaraoke

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.media.AudioManager
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdminChannelTest {
    /**
     * Runs after every test, failed ones included, so each test starts from a new kiosk.
     */
    @org.junit.After
    fun stop() = Kiosk.stop()

    /**
     * Set by openAdmin or by the test itself, and used with KioskPrefs.load to read what was
     * persisted.
     */
    private lateinit var activity: MainActivity

    /** Starts the kiosk and opens the admin surface through the home channel and the PIN keypad. */
    /** Starts the kiosk and opens the admin surface through the home channel and the PIN keypad. */
    private fun openAdmin(settings: AdminSettings = AdminSettings(adminPassword = "2468")) {
        activity = Kiosk.start(settings)
        // Types the same PIN the settings were started with, so the keypad accepts it and the
        // admin surface opens.
        Kiosk.openAdmin(settings.adminPassword)
    }

    @Suppress("UNCHECKED_CAST")
    private fun call(method: String, args: Any? = null) = Dart.call(Dart.ADMIN, method, args)

    @Suppress("UNCHECKED_CAST")
    private fun map(method: String, args: Any? = null) = call(method, args).value as Map<String, Any?>

    @Test
    fun aWrongPinShowsTheErrorAndKeepsTheAdminShut() {
        activity = Kiosk.start(AdminSettings(adminPassword = "2468"))
        // Asks the home surface to open the admin, which shows the PIN keypad dialog that the
        // clicks below press.
        Dart.call(Dart.HOME, "openAdmin")
        "1357".forEach { Screen.clickInDialog(it.toString()) }
        assertTrue(Screen.dialogTexts().toString(), "Wrong PIN" in Screen.dialogTexts())
        // With the wrong PIN entered, the admin channel takes no call: callFromDart returns false.
        assertFalse(BinaryMessenger.callFromDart(Dart.ADMIN, io.flutter.plugin.common.MethodCall("ready", null), Dart.Reply()))
        Screen.clickInDialog("<")
        "2468".forEach { Screen.clickInDialog(it.toString()) }
        assertTrue(call("ready").done)
    }

    @Test
    fun readyStatusAndCloseAdminBackToHome() {
        openAdmin()
        assertTrue(call("ready").done)
        val status: Map<String, Any?> = Dart.last(Dart.ADMIN, "status")!!
        assertEquals("Not Activated", status["licenseStatus"])
        assertEquals(false, status["licenseActive"])
        assertEquals("kar", map("getKarStyle").let { KioskPrefs.load(activity).productionMode })
        // The karaoke style reply holds 18 entries, so adding or removing a style field changes
        // this count.
        assertEquals(18, map("getKarStyle").size)
        call("closeAdmin")
        // After closeAdmin the home channel answers ready again.
        assertTrue(Dart.call(Dart.HOME, "ready").done)
    }

    @Test
    fun saveSettingsClampsPersistsAndLocksTheKiosk() {
        openAdmin()
        // The clamping traced: scoreSeconds 99 becomes 30, karCountdownPos 5 becomes 1 and mixGain
        // -3 becomes 0. appLocked true also switches on kioskEnforce, lockTaskEnabled and
        // reopenOnHome.
        val reply = map("saveSettings", mapOf("scoreSeconds" to 99, "karCountdownPos" to 5, "mixGain" to -3, "appLocked" to true, "remoteEnabled" to true))
        val saved = KioskPrefs.load(activity)
        assertEquals(30, saved.scoreSeconds)
        assertEquals(1, saved.karCountdownPos)
        assertEquals(0, saved.mixGain)
        assertTrue(saved.appLocked && saved.kioskEnforce && saved.lockTaskEnabled && saved.reopenOnHome)
        // The Robolectric activity has no device owner rights, so the reply's kioskStatus says so
        // instead of reporting a lock.
        assertEquals("Need Device Owner", reply["kioskStatus"])
        // Turning remoteEnabled on starts RemoteHub's server; the next save turns it off, which
        // clears the server.
        assertTrue(RemoteHub.server != null)
        // maintenanceMode clears appLocked, kioskEnforce and lockTaskEnabled, although the
        // previous save set them.
        map("saveSettings", mapOf("maintenanceMode" to true, "remoteEnabled" to false))
        val maintenance = KioskPrefs.load(activity)
        assertFalse(maintenance.appLocked || maintenance.kioskEnforce || maintenance.lockTaskEnabled)
        assertTrue(RemoteHub.server == null)
    }

    @Test
    fun resetIncomeVolumeAndSongbookHistory() {
        // Starts with 40 pulses of income so the reset has something to clear.
        openAdmin(AdminSettings(adminPassword = "2468", incomePulseTotal = 40))
        assertEquals(0L, map("resetIncome")["incomePulseTotal"])
        assertEquals(0L, KioskPrefs.load(activity).incomePulseTotal)
        val audio = activity.getSystemService(AudioManager::class.java)!!
        map("setVolume", mapOf("percent" to 50))
        // The percent maps to volume steps with rounding, (percent * max + 50) / 100. With a
        // maximum of 15 steps, 50% gives (750 + 50) / 100 = 8.
        assertEquals((50 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 50) / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(map("getVolume").isNotEmpty())
        // History starts as an empty JSON array and is stored and returned as the exact text
        // given.
        assertEquals("[]", call("getSongbookHistory").value)
        call("setSongbookHistory", mapOf("json" to "[1,2]"))
        assertEquals("[1,2]", call("getSongbookHistory").value)
    }

    @Test
    fun permissionsAreReportedAndRequested() {
        openAdmin()
        val before = map("checkPermissions")
        assertEquals(false, before["deviceAdmin"])
        // The report has exactly these six keys, so a new permission entry must be added here.
        assertEquals(setOf("video", "usageAccess", "installUnknownApps", "deviceAdmin", "deviceOwner", "homeRole"), before.keys)
        call("requestPermission", mapOf("type" to "usageAccess"))
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).nextStartedActivity.action)
        // Opening a settings screen also stores a future time until which leaving for an outside
        // activity is allowed.
        assertTrue(KioskPrefs.load(activity).externalActivityAllowUntilMs > System.currentTimeMillis())
        call("requestPermission", mapOf("type" to "deviceAdmin"))
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).nextStartedActivity.action)
        // Registers the receiver as an active admin in the shadow DevicePolicyManager, so the next
        // check reports deviceAdmin true.
        shadowOf(activity.getSystemService(DevicePolicyManager::class.java))
            .setActiveAdmin(ComponentName(activity, KioskDeviceAdminReceiver::class.java))
        assertEquals(true, map("checkPermissions")["deviceAdmin"])
    }

    @Test
    fun theFreeTrialActivatesOnceAndDeactivatesLocally() {
        openAdmin()
        // Surrounding spaces, lower case, a hyphen and an inner space still match the trial key
        // that is written as FREE30MINS below.
        assertEquals("Trial Activated", map("activateWithKey", mapOf("key" to " free-30 mins "))["title"])
        val trial = KioskPrefs.load(activity)
        assertTrue(trial.trialUsed && trial.licenseMode == "Trial")
        assertEquals("Trial Active", (Dart.last<Map<String, Any?>>(Dart.ADMIN, "status"))!!["licenseStatus"])
        // Deactivating drops licenseMode back to Local but leaves trialUsed set, so a second trial
        // key is refused with TRIAL_USED.
        assertEquals("Trial activation cleared from this device.", map("deactivateLicense")["message"])
        assertEquals("Local", KioskPrefs.load(activity).licenseMode)
        assertEquals("TRIAL_USED", call("activateWithKey", mapOf("key" to "FREE30MINS")).code)
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        openAdmin()
        // A method the handler does not know replies notImplemented rather than an error.
        assertEquals("notImplemented", call("nope").code)
    }
}
