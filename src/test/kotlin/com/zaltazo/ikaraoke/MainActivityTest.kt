/*
 * Robolectric tests of MainActivity's start-up and of its kiosk behaviour: pausing the kiosk,
 * locking the task and bringing the app back when the user leaves. Each test saves AdminSettings
 * through Kiosk.start before the activity is built. It then drives the lifecycle through
 * Kiosk.running and reads the outcome from KioskPrefs, the ActivityManager lock-task state or the
 * shadow's next started activity.
 */
package com.zaltazo.ikaraoke

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @org.junit.After
    fun stop() = Kiosk.stop()

    @Test
    fun startsWithRootContentOnScreen() {
        val activity = Kiosk.start()
        val root = Screen.composeRoot(activity.window.decorView)
        assertNotNull("no Compose root in the window", root)
        // The root must be attached and laid out with a non-zero width and height, not merely
        // present.
        assertTrue(root!!.view.isAttachedToWindow && root.view.width > 0 && root.view.height > 0)
        assertNotNull(activity.requireBleManager())
    }

    @Test
    fun allowLeavingKioskPausesTheKioskAndKeepsTheOtherSettings() {
        val activity = Kiosk.start()
        // Other fields are set first so the test can show that allowLeavingKiosk changes only the
        // leave deadline.
        KioskPrefs.save(activity, KioskPrefs.load(activity).copy(trialUsed = true, karFont = "x", mixReverb = 7))
        val before = System.currentTimeMillis()
        activity.allowLeavingKiosk(60_000L)
        val saved = KioskPrefs.load(activity)
        // The deadline is counted from the current time, so it is at least the start time plus the
        // 60 000 ms passed in.
        assertTrue(saved.externalActivityAllowUntilMs >= before + 60_000L)
        assertTrue(saved.trialUsed && saved.karFont == "x" && saved.mixReverb == 7)
    }

    /**
     * Makes the app the device owner in the shadow DevicePolicyManager. Lock-task mode is only
     * checked after this.
     */
    private fun deviceOwner(activity: MainActivity) = shadowOf(activity.getSystemService(DevicePolicyManager::class.java))
        .setDeviceOwner(ComponentName(activity, KioskDeviceAdminReceiver::class.java))

    private fun lockTaskState(activity: MainActivity) = activity.getSystemService(ActivityManager::class.java)!!.lockTaskModeState

    @Test
    fun anEnforcedKioskLocksTheTaskAsDeviceOwnerAndMaintenanceUnlocksIt() {
        val activity = Kiosk.start(AdminSettings(appLocked = true, kioskEnforce = true, lockTaskEnabled = true))
        // An enforced kiosk does not lock the task while the app is not yet the device owner.
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockTaskState(activity))
        deviceOwner(activity)
        // Pause and resume after becoming device owner, so that resume applies the lock.
        Kiosk.running!!.pause().resume()
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockTaskState(activity))
        KioskPrefs.save(activity, KioskPrefs.load(activity).copy(maintenanceMode = true))
        // With maintenanceMode saved, the next resume leaves the task unlocked.
        Kiosk.running!!.pause().resume()
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockTaskState(activity))
    }

    @Test
    fun leavingAnEnforcedKioskBringsItBackUnlessPaused() {
        val activity = Kiosk.start(AdminSettings(appLocked = true, kioskEnforce = true))
        Kiosk.running!!.userLeaving()
        Screen.settle(400)
        // Leaving an enforced kiosk starts MainActivity again once the main looper has run for 400
        // ms.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.allowLeavingKiosk(60_000L)
        Kiosk.running!!.userLeaving()
        Screen.settle(400)
        // Within the allowed window, leaving starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
