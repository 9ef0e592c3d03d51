package com.zaltazo.ikaraoke

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @org.junit.After
    fun stop() = Kiosk.stop()

    @Test
    fun startsWithRootContentOnScreen() {
        val activity = Kiosk.start()
        val root = Screen.composeRoot(activity.window.decorView)
        assertNotNull("no Compose root in the window", root)
        assertTrue(root!!.view.isAttachedToWindow && root.view.width > 0 && root.view.height > 0)
        assertNotNull(activity.requireBleManager())
    }

    @Test
    fun hideUntilPausesTheKioskAndKeepsTheOtherSettings() {
        val activity = Kiosk.start()
        KioskPrefs.save(activity, KioskPrefs.load(activity).copy(trialUsed = true, karFont = "x", mixReverb = 7))
        val before = System.currentTimeMillis()
        activity.hideUntil(60_000L)
        val saved = KioskPrefs.load(activity)
        assertTrue(saved.externalActivityAllowUntilMs >= before + 60_000L)
        assertTrue(saved.trialUsed && saved.karFont == "x" && saved.mixReverb == 7)
    }
}
