/*
 * Robolectric tests of playback on the home surface: a KAR song with lyrics, clock and score; the
 * tempo change; refusal without a licence; the standby select video; imported backgrounds; and
 * video songs. Before each test, songs() writes one KAR and one MP4 and gives the shadow
 * MediaPlayer a one-second length. A test queues a song through "insertSelected" with an id from
 * the last "songs" push. It then reads the "karSong", "karClock" and "stateUpdate" pushes or the
 * root's ExoPlayer. player() reaches that player by reflection, ended() makes its listeners hear
 * the end, and handed() records the URIs the player receives from then on.
 */
package com.zaltazo.ikaraoke

import android.view.SurfaceView
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @org.junit.After
    fun stop() = Kiosk.stop()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Set by startLicensed or by the test itself. player() reads the window from it.
     */
    private lateinit var activity: MainActivity

    @Before
    fun songs() {
        // The MediaPlayer that plays a KAR without a SoundFont: one second long here.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        // The clip below is 16 zero bytes rather than real video; the tests only check which URI
        // the player receives.
        Kiosk.kar(File(songsFolder(context, "kar"), "000101 - Test Song - Singer.kar"))
        File(songsFolder(context, "mp4").apply { mkdirs() }, "000102 - Clip - Band.mp4").writeBytes(ByteArray(16))
    }

    /** Starts the kiosk without coins and with the free trial, the licence that lets songs play; [inAdmin] runs in the admin. */
    private fun startLicensed(settings: AdminSettings, inAdmin: () -> Unit = {}) {
        // Coins are turned off and the admin password is set to match the PIN typed next.
        activity = Kiosk.start(settings.copy(coinOperated = false, adminPassword = "1234"))
        Kiosk.openAdmin("1234")
        Dart.call(Dart.ADMIN, "activateWithKey", mapOf("key" to "FREE30MINS"))
        inAdmin()
        Dart.call(Dart.ADMIN, "closeAdmin")
    }

    /** The stand-in for the decoder reaching the end: the player's listeners hear STATE_ENDED. */
    private fun ended(player: ExoPlayer) {
        // Reads ExoPlayer's private "listeners" field and calls its sendEvent, so every
        // Player.Listener gets onPlaybackStateChanged(STATE_ENDED). The settle lets the app react
        // before the test goes on.
        val listeners = player.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(player)
        listeners.javaClass.getMethod("sendEvent", Int::class.java, androidx.media3.common.util.ListenerSet.Event::class.java)
            .invoke(listeners, Player.EVENT_PLAYBACK_STATE_CHANGED, androidx.media3.common.util.ListenerSet.Event<Player.Listener> { it.onPlaybackStateChanged(Player.STATE_ENDED) })
        Screen.settle(300)
    }

    /** The URIs the root hands the player from now on. */
    private fun handed(player: ExoPlayer): List<String> = mutableListOf<String>().also { uris ->
        player.addListener(object : Player.Listener {
            override fun onTimelineChanged(timeline: androidx.media3.common.Timeline, reason: Int) {
                if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) uris += player.currentMediaItem?.localConfiguration?.uri.toString()
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun queue(title: String) {
        val songs: List<Map<String, Any?>> = Dart.last(Dart.HOME, "songs")!!
        // first throws if no pushed song has this title, which fails the test.
        Dart.call(Dart.HOME, "insertSelected", mapOf("songIds" to listOf(songs.first { it["title"] == title }["id"])))
    }

    private fun state(): Map<String, Any?> = Dart.last(Dart.HOME, "stateUpdate")!!

    /** The root's ExoPlayer, reached through the listener it set on the video surface. */
    private fun player(): ExoPlayer {
        val surface = Screen.find(activity.window.decorView, SurfaceView::class.java)!!
        // The first callback on the surface's fake holder is the one the player registered.
        val listener = shadowOf(surface).fakeSurfaceHolder.callbacks.first()
        // The callback's enclosing-instance field "this$0" holds the ExoPlayer.
        return listener.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(listener) as ExoPlayer
    }

    @Test
    fun aKarSongPlaysWithLyricsAndClockThenTheScoreThenStandby() {
        // The score is drawn from 90 to 95 and shown for 3 seconds.
        startLicensed(AdminSettings(useRandomScore = true, randomScoreMin = 90, randomScoreMax = 95, scoreSeconds = 3))
        queue("Test Song")
        val song: Map<String, Any?> = Dart.last(Dart.HOME, "karSong")!!
        assertEquals("Test Song", song["title"])
        assertEquals(2, (song["lines"] as List<*>).size)
        // The media is 1 000 ms long. After 500 ms the clock reports playing, and after another
        // 700 ms (1 200 in all) the song has ended and the score is showing.
        Screen.settle(500)
        val clock: Map<String, Any?> = Dart.last(Dart.HOME, "karClock")!!
        assertEquals(true, clock["playing"])
        Screen.settle(700)
        assertEquals("score", state()["playerMode"])
        assertTrue((state()["scoreValue"] as Int) in 90..95)
        // The score lasts 3 s, so standby comes well inside the 6 s wait.
        assertTrue(Screen.waitFor(6_000) { state()["playerMode"] == "standby" })
    }

    @Test
    fun tempoReplacesTheKarPlayerAtTheNewRate() {
        startLicensed(AdminSettings(karTempoEnabled = true))
        queue("Test Song")
        // A delta of -20 gives a rate of 1.0 − 0.20 = 0.8 on the next clock push.
        Dart.call(Dart.HOME, "karTempo", mapOf("delta" to -20))
        Screen.settle(500)
        assertEquals(0.8f, Dart.last<Map<String, Any?>>(Dart.HOME, "karClock")!!["rate"])
    }

    @Test
    fun withoutALicenceNothingPlays() {
        activity = Kiosk.start(AdminSettings(coinOperated = false))
        queue("Test Song")
        // Without activateWithKey the song is not started: no "karSong" or "karClock" is pushed,
        // and the mode stays "song" even after 1.5 s.
        assertNull(Dart.last<Map<String, Any?>>(Dart.HOME, "karSong"))
        Screen.settle(1_500)
        assertNull(Dart.last<Map<String, Any?>>(Dart.HOME, "karClock"))
        assertEquals("song", state()["playerMode"])
    }

    @Test
    fun standbyShowsTheSavedSelectVideoAgainAfterEachEnd() {
        // The saved select video is a 16-byte file under filesDir/custom_videos, whose absolute
        // path goes into the settings.
        val select = File(context.filesDir, "custom_videos/select_song.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(16)) }
        activity = Kiosk.start(AdminSettings(customSelectVideoPath = select.absolutePath))
        val player = player()
        assertEquals(android.net.Uri.fromFile(select), player.currentMediaItem!!.localConfiguration!!.uri)
        val handed = handed(player)
        ended(player)
        ended(player)
        // Each end makes the root hand the player the same select video again, so two ends record
        // it twice.
        assertEquals(List(2) { android.net.Uri.fromFile(select).toString() }, handed)
    }

    @Test
    fun aBackgroundImportedAfterStartPlaysUnderTheNextKarSongUntilDeleted() {
        val clip = File(File(context.cacheDir, "picked").apply { mkdirs() }, "beach.mp4").apply { writeBytes(ByteArray(16)) }
        startLicensed(AdminSettings()) {
            val reply = Dart.send(Dart.ADMIN, "importBackgrounds")
            // A single URI is passed to the picker as intent data. The import copies the file into
            // karBackgroundFolder under the same name.
            Kiosk.pick(Kiosk.picked(listOf(android.net.Uri.fromFile(clip))))
            Screen.waitFor(10_000) { reply.done }
        }
        queue("Test Song")
        val player = player()
        // The queued KAR plays over the copied background, not over the picked original.
        assertEquals(android.net.Uri.fromFile(File(karBackgroundFolder(context), "beach.mp4")), player.currentMediaItem!!.localConfiguration!!.uri)
        File(karBackgroundFolder(context), "beach.mp4").delete()
        ended(player)
        // Once the copy is deleted, the next end leaves the player with no item.
        assertNull(player.currentMediaItem)
    }

    @Test
    fun aVideoSongPlaysAndItsEndAdvancesTheQueue() {
        startLicensed(AdminSettings())
        queue("Clip")
        val player = player()
        // The space in the file name appears as %20 in the URI.
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("Clip%20-%20Band.mp4"))
        ended(player)
        assertEquals("standby", state()["playerMode"])
        assertNotNull(state()["queue"])
        // With the only song played, its end leaves the queue empty and the mode at standby.
        assertTrue((state()["queue"] as List<*>).isEmpty())
    }
}
