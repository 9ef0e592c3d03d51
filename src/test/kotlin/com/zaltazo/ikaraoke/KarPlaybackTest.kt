/*
 * Checks KAR playback at the audio level. Kiosk.kar writes a test song, and the SoundFont synth
 * plays it into an AudioTrack whose shadow keeps what is written. The tests measure that audio by
 * its length and by counting zero crossings, which checks pitch, key and tempo. A file named as
 * the SoundFont selects SoundFontKarPlayer, while an empty font name selects MediaKarPlayer on
 * Robolectric's MediaPlayer. Lyrics and tags are checked separately through songData,
 * karPlaybackState and karSongMap.
 */
package com.zaltazo.ikaraoke

import android.media.AudioTrack
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaPlayer

/** Keeps the left channel of what is written to an AudioTrack (the stock shadow drops 16-bit writes). */
@Implements(AudioTrack::class)
class CapturingAudioTrack : ShadowAudioTrack() {
    @Implementation
    protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
        // The samples are interleaved stereo, so stepping by 2 from offset keeps each left sample
        // and skips the right one.
        for (i in offset until offset + size step 2) WRITTEN.add(data[i])
        // Returns the full size, as if every sample were accepted.
        return size
    }

    /**
     * One list shared by all players and tests, so each run clears it before a player starts.
     */
    companion object { val WRITTEN = ArrayList<Short>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CapturingAudioTrack::class])
class KarPlaybackTest {
    @org.junit.After
    fun stop() = Kiosk.stop()

    private val context = RuntimeEnvironment.getApplication()

    private fun kar() = Kiosk.kar(File(context.cacheDir, "song.kar"))

    /**
     * Writes a file with a RIFF/sfbk header into the SoundFont folder, under the name play passes
     * as the font.
     */
    private fun soundFont() = File(SoundFontLibrary.folder(context).apply { mkdirs() }, "test.sf2").writeText("RIFF\u0000\u0000\u0000\u0000sfbk")

    // Plays the song on the synth with a SoundFont-headed file as the font; gives the audio written.
    private fun play(tempoPct: Int, key: Int): List<Short> {
        soundFont()
        CapturingAudioTrack.WRITTEN.clear()
        var ended = false
        // The callback sets ended when the song finishes, and the loop below waits for it.
        val player = startKarPlayer(context, kar(), "test.sf2", tempoPct, key) { ended = true }
        assertTrue(player is SoundFontKarPlayer)
        // For up to 20 s, sleeps 10 ms and then runs pending main-looper tasks, so work posted to
        // the main thread can run.
        val until = System.currentTimeMillis() + 20_000
        while (!ended && System.currentTimeMillis() < until) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("the song did not reach its end", ended)
        // Once the song has ended, the player's clock reports that it is no longer playing.
        assertEquals(false, karClockMap(player!!)["playing"])
        player.release()
        return CapturingAudioTrack.WRITTEN.toList()
    }

    /**
     * Counts sign changes between adjacent samples. A pure tone of f Hz gives about 2f a second,
     * so 440 Hz gives 880.
     */
    private fun crossings(audio: List<Short>) = audio.zipWithNext().count { (a, b) -> (a < 0) != (b < 0) }

    @Test
    fun aKarPlaysToItsEndThroughTheSoundFontSynth() {
        val audio = play(100, 0)
        // 10 ms blocks until 1.5 s past the last event (1000 ms)
        assertEquals(251 * 441, audio.size)
        // A4 for the first second: 880 sign changes
        assertEquals(880.0, crossings(audio.subList(0, 44_100)).toDouble(), 10.0)
    }

    @Test
    fun lyricLinesAndTitleTagsComeOutOfTheKarIntoTheKarSongPush() {
        val file = kar()
        // getOrThrow turns a failed read into a test failure.
        assertEquals(listOf("Test Song"), songData(file).getOrThrow().titleTags)
        val song = karSongMap(karPlaybackState("Title", "Artist", file))!!
        assertEquals(listOf("", "Title", "Artist"), listOf(song["error"], song["title"], song["artist"]))
        // Each lyric line is a list of syllables, and each syllable is its start in ms plus its
        // text. Trailing spaces are kept, so "Hel", "lo " and "world" join into "Hello world".
        assertEquals(
            listOf(
                mapOf("syllables" to listOf(listOf(0L, "Hel"), listOf(250L, "lo "), listOf(500L, "world"))),
                mapOf("syllables" to listOf(listOf(3500L, "Next"))),
            ),
            song["lines"],
        )
        // A missing file does not throw: the map still comes back, with a non-empty error.
        assertTrue((karSongMap(karPlaybackState("T", "A", File(context.cacheDir, "none.kar")))!!["error"] as String).isNotEmpty())
    }

    @Test
    fun tempoAndKeyChangeWhatTheSynthPlays() {
        val plain = play(100, 0)
        // Key +12 raises the pitch one octave, which doubles the crossing count to within 5%.
        assertEquals(2.0, crossings(play(100, 12)).toDouble() / crossings(plain), 0.05)
        // At 200% the run writes 126 blocks, half of the 251 at normal tempo, rounded up.
        assertEquals(126 * 441, play(200, 0).size)
        // without a SoundFont the MediaPlayer plays a rewritten file: the same events in half the time
        assertEquals(500L, midiEvents(tempoFile(200, kar(), context)!!)!!.lastMs)
    }

    @Test
    fun aFollowingSongStartsAtKeyZeroInTheRoot() {
        // Song One has no MIDI in it: it plays on the MediaPlayer, a minute long; Song Two plays on the synth.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        File(songsFolder(context, "kar").apply { mkdirs() }, "000101 - Song One - A.kar").writeText("MThd")
        Kiosk.kar(File(songsFolder(context, "kar"), "000102 - Song Two - B.kar"))
        soundFont()
        Kiosk.start(AdminSettings(coinOperated = false, adminPassword = "1234", karTempoEnabled = true, soundFont = "test.sf2"))
        Kiosk.openAdmin("1234")
        Dart.call(Dart.ADMIN, "activateWithKey", mapOf("key" to "FREE30MINS"))
        Dart.call(Dart.ADMIN, "closeAdmin")
        val songs = Dart.last<List<Map<String, Any?>>>(Dart.HOME, "songs")!!.associate { it["title"] to it["id"] }
        // With coinOperated off each call queues its one song, so Song One plays first and Song
        // Two waits.
        for (title in listOf("Song One", "Song Two")) Dart.call(Dart.HOME, "insertSelected", mapOf("songIds" to listOf(songs[title])))
        // The +2 is applied while Song One plays; Song Two must still start at key 0.
        Dart.call(Dart.HOME, "karKey", mapOf("delta" to 2))
        CapturingAudioTrack.WRITTEN.clear()
        Dart.call(Dart.HOME, "next")
        // Waits up to 5 s for one second of Song Two's audio, 44,100 samples.
        assertTrue(Screen.waitFor(5000) { CapturingAudioTrack.WRITTEN.size >= 44_100 })
        // Song Two's A4 at key 0 (880 sign changes a second), not B4 at the last song's +2
        assertEquals(880.0, crossings(CapturingAudioTrack.WRITTEN.toList().subList(0, 44_100)).toDouble(), 10.0)
    }

    @Test
    fun withoutASoundFontTheKarPlaysOnAMediaPlayerThatATempoChangeReplaces() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        var ended = false
        // An empty SoundFont name selects the MediaPlayer path.
        val player = startKarPlayer(context, kar(), "", 100, 0) { ended = true }
        assertTrue(player is MediaKarPlayer && player.isPlaying)
        // A tempo change returns a new player and stops the old one rather than altering it in
        // place.
        val faster = changeKarTempo(context, player, kar(), 200) { ended = true }
        assertTrue(faster is MediaKarPlayer && faster !== player && faster.isPlaying && !player!!.isPlaying)
        // The new player's clock reports the doubled rate.
        assertEquals(2f, karClockMap(faster!!)["rate"])
        // Advancing the looper 1.1 s passes the 1,000 ms duration given to the media player, so
        // completion fires the end callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        assertTrue(ended)
    }
}
