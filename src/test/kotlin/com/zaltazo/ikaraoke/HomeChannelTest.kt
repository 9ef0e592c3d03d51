/*
 * Exercises the home method channel. Each test writes two small .kar files into the kar songs
 * folder, starts MainActivity through Kiosk, then sends calls as the Dart side and reads the
 * latest "stateUpdate" and "songs" pushes. Coins arrive by replacing activity.espState with a
 * snapshot whose totalCount is the box's running pulse total. The looper is then settled so the
 * app can turn pulses into credits. Credit results depend on two rates in AdminSettings:
 * rateCoinPulse, the pulses needed per credit, and rateSongsPerCoin.
 */
package com.zaltazo.ikaraoke

import android.app.Activity
import android.speech.tts.TextToSpeech
import io.flutter.plugin.common.BinaryMessenger
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class HomeChannelTest {
    @org.junit.After
    fun stop() = Kiosk.stop()

    private lateinit var activity: MainActivity

    private fun start(settings: AdminSettings = AdminSettings()) {
        val context = RuntimeEnvironment.getApplication()
        // Names follow the number - title - artist pattern; the body only has to exist for the
        // file to be listed as a song.
        for (name in listOf("000101 - First Song - Singer.kar", "000102 - Second Song - Band.kar")) {
            File(songsFolder(context, "kar").apply { mkdirs() }, name).writeBytes(byteArrayOf(0x4d, 0x54, 0x68, 0x64))
        }
        activity = Kiosk.start(settings)
    }

    /**
     * The !! fails the test if no stateUpdate push has been sent yet.
     */
    private fun state(): Map<String, Any?> = Dart.last(Dart.HOME, "stateUpdate")!!

    @Suppress("UNCHECKED_CAST")
    private fun songIds(): List<Long> = Dart.last<List<Map<String, Any?>>>(Dart.HOME, "songs")!!.map { it["id"] as Long }

    @Suppress("UNCHECKED_CAST")
    private fun queue(): List<Map<String, Any?>> = state()["queue"] as List<Map<String, Any?>>

    private fun coins(total: Int) {
        // totalCount is cumulative and the app credits the increase, so coins(3) after coins(0)
        // adds three pulses and coins(5) adds two more.
        activity.espState.value = EspBleSnapshot("AA:BB", "Pisotab Karaoke", "Connected", totalCount = total)
        // Lets the main looper run for 300 ms so the app handles the new snapshot before the state
        // is read.
        Screen.settle(300)
    }

    @Before
    fun clean() = BinaryMessenger.SENT.clear()

    @Test
    fun readyAnswersAndTheHomeGetsSongsAndState() {
        start()
        assertEquals(null, Dart.call(Dart.HOME, "ready").value)
        assertEquals(2, songIds().size)
        // The state push carries 23 keys, so a new state field changes this count.
        assertEquals(23, state().size)
        assertEquals("standby", state()["playerMode"])
        assertEquals("kar", state()["productionMode"])
    }

    @Test
    fun insertSelectedWithoutCreditsAsksForCoinsThenQueuesWhenPaid() {
        start(AdminSettings(rateCoinPulse = 2, rateSongsPerCoin = 1))
        coins(0)
        Dart.call(Dart.HOME, "insertSelected", mapOf("songIds" to songIds()))
        assertEquals(true, state()["showInsertCoinDialog"])
        assertEquals(2, state()["requiredSongCount"])
        // Traced with 2 pulses per credit and 1 song per credit. Two songs need 2 credits. 3
        // pulses give 1 credit with 1 pulse left over, too few, so nothing queues. At 5 pulses
        // there are 2 credits, both songs queue, credits fall to 0 and the dialog closes.
        coins(3)
        assertEquals(1, state()["availableCredits"])
        assertEquals(1, state()["pulseRemainder"])
        assertTrue(queue().isEmpty())
        coins(5)
        assertEquals(2, queue().size)
        assertEquals(0, state()["availableCredits"])
        assertEquals("song", state()["playerMode"])
        assertEquals(false, state()["showInsertCoinDialog"])
        // Income counts every pulse received, 5, not only those turned into credits.
        assertEquals(5L, KioskPrefs.load(activity).incomePulseTotal)
    }

    @Test
    fun removingAQueuedSongRefundsItsCreditAndNextSkips() {
        // At one pulse per credit, 3 pulses give 3 credits and the two songs take 2, leaving 1;
        // removing the second entry refunds it, giving 2.
        start(AdminSettings(rateCoinPulse = 1, rateSongsPerCoin = 1))
        coins(0)
        coins(3)
        Dart.call(Dart.HOME, "insertSelected", mapOf("songIds" to songIds()))
        assertEquals(1, state()["availableCredits"])
        val second = queue()[1]["id"] as Long
        Dart.call(Dart.HOME, "removeQueueEntry", mapOf("entryId" to second))
        assertEquals(1, queue().size)
        assertEquals(2, state()["availableCredits"])
        // next skips the one song left, which empties the queue and returns the player to standby.
        Dart.call(Dart.HOME, "next")
        assertTrue(queue().isEmpty())
        assertEquals("standby", state()["playerMode"])
    }

    @Test
    fun withoutCoinsASelectionQueuesItsFirstSong() {
        // With coinOperated off nothing is charged, yet only the first of the two selected songs
        // is queued.
        start(AdminSettings(coinOperated = false))
        Dart.call(Dart.HOME, "insertSelected", mapOf("songIds" to songIds()))
        assertEquals(1, queue().size)
        assertEquals("song", state()["playerMode"])
    }

    @Test
    fun cancelInsertCoinDropsTheWaitingSongs() {
        start()
        Dart.call(Dart.HOME, "insertSelected", mapOf("songIds" to songIds()))
        Dart.call(Dart.HOME, "cancelInsertCoin")
        assertEquals(false, state()["showInsertCoinDialog"])
        assertEquals(0, state()["requiredSongCount"])
    }

    @Test
    fun keyAndTempoMoveOnlyWhenTempoIsEnabled() {
        start(AdminSettings(karTempoEnabled = false))
        Dart.call(Dart.HOME, "karKey", mapOf("delta" to 2))
        assertEquals(0, state()["karKey"])
        // A second start with tempo enabled replaces the activity. The same delta now moves the
        // key to 2, and the -10 tempo delta leaves 90%.
        start(AdminSettings(karTempoEnabled = true))
        Dart.call(Dart.HOME, "karKey", mapOf("delta" to 2))
        Dart.call(Dart.HOME, "karTempo", mapOf("delta" to -10))
        assertEquals(2, state()["karKey"])
        assertEquals(90, state()["karTempoPct"])
    }

    @Test
    fun fullscreenSearchDigitPermissionAndUnknownCalls() {
        start()
        Dart.call(Dart.HOME, "setFullscreen", mapOf("value" to true))
        assertEquals(true, state()["isFullscreen"])
        // YouTube search is refused with NOT_YOUTUBE_MODE while the production mode is kar.
        assertEquals("NOT_YOUTUBE_MODE", Dart.call(Dart.HOME, "searchYoutube", mapOf("query" to "abc")).code)
        // The digits come from clips that text-to-speech (the host's engine, answered here) writes at start.
        assertTrue(Screen.waitFor(15_000) { ShadowTextToSpeech.getLastTextToSpeechInstance() != null })
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Sets the result that file synthesis reports, then fires init so the app goes on to write
        // its digit clips.
        tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Synchronized: returns once the root's own preparation has loaded the clips.
        DigitVoice.prepare(activity)
        // Every call completes, 12 included, but only 1 to 3 log a play line, so 12 is answered
        // without playing a clip.
        for (digit in listOf(1, 2, 3, 12)) assertTrue(Dart.call(Dart.HOME, "playDigit", mapOf("digit" to digit)).done)
        assertEquals(listOf("play digit 1", "play digit 2", "play digit 3"), ShadowLog.getLogsForTag("DigitVoice").map { it.msg }.filter { it.startsWith("play") })
        Dart.call(Dart.HOME, "requestPermission")
        // requestPermission on the home channel starts a runtime permission request on the
        // activity.
        assertTrue(shadowOf(activity as Activity).lastRequestedPermission != null)
        assertEquals("notImplemented", Dart.call(Dart.HOME, "nope").code)
    }
}
