package com.zaltazo.ikaraoke

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import java.io.File
import java.io.FileInputStream

/**
 * Starts a KAR/MIDI song through the native synth when the SoundFont named [soundFont] is in the
 * library and loads, else on a MediaPlayer ([MediaKarPlayer], which does not transpose).
 * [onCompleted] runs on the main thread at the song's natural end. Null when neither starts.
 */
fun startKarPlayer(context: Context, song: File, soundFont: String, tempoPct: Int, key: Int, onCompleted: () -> Unit): KarAudioPlayer? {
    val handle = SoundFontLibrary.activeFile(context, soundFont)?.let { synthHandle(it) } ?: 0L
    val events = if (handle != 0L) midiEvents(song) else null
    if (events == null) return startMediaKarPlayer(context, song, tempoPct, 0L, onCompleted)
    return SoundFontKarPlayer(handle, events, onCompleted).apply {
        setSpeed(tempoPct / 100f)
        transpose = key
        start()
    }
}

/**
 * karTempo: the synth player changes speed as it plays; a [MediaKarPlayer] is released and
 * replaced by one playing the file scaled to [tempoPct] ([tempoFile]) from the same song position.
 */
fun changeKarTempo(context: Context, player: KarAudioPlayer?, song: File, tempoPct: Int, onCompleted: () -> Unit): KarAudioPlayer? =
    when (player) {
        is SoundFontKarPlayer -> player.apply { setSpeed(tempoPct / 100f) }
        is MediaKarPlayer -> player.songPositionMs.let { at ->
            player.release()
            startMediaKarPlayer(context, song, tempoPct, at, onCompleted)
        }
        else -> player
    }

// A file that can't be scaled plays at its own tempo.
private fun startMediaKarPlayer(context: Context, song: File, tempoPct: Int, startMs: Long, onCompleted: () -> Unit): KarAudioPlayer? {
    val player = MediaPlayer()
    return runCatching {
        val scaled = tempoFile(tempoPct, song, context)
        val pct = if (scaled != null) tempoPct else 100
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        FileInputStream(scaled ?: song).use { player.setDataSource(it.fd) }
        player.setOnCompletionListener { onCompleted() }
        player.prepare()
        player.seekTo((startMs * 100 / pct).toInt())
        player.start()
        MediaKarPlayer(player, pct)
    }.onFailure { player.release() }.getOrNull()
}

/** The lyrics of a KAR song for [karSongMap]; a file whose lyrics can't be read gives its error. */
fun karPlaybackState(title: String, artist: String, song: File): KarPlaybackState = songData(song).fold(
    { KarPlaybackState(title, it.events, it.lines, cardTitle = title, cardArtist = artist) },
    { KarPlaybackState(title, emptyList(), errorMessage = it.message ?: it.toString(), cardTitle = title, cardArtist = artist) },
)

/** The "karSong" push: {error, title, artist, lines: [{syllables: [[startTime, text], ...]}]}, or null with no song. */
fun karSongMap(song: KarPlaybackState?): Map<String, Any>? = song?.let {
    mapOf(
        "error" to it.errorMessage,
        "title" to it.title,
        "artist" to it.cardArtist,
        "lines" to it.lines.map { line -> mapOf("syllables" to line.syllables.map { s -> listOf(s.timeMs, s.text) }) },
    )
}

/** The "karClock" push, sent every 400 ms: a player that throws reports position 0, not playing. */
fun karClockMap(player: KarAudioPlayer): Map<String, Any> = mapOf(
    "pos" to runCatching { player.songPositionMs }.getOrDefault(0L),
    "playing" to runCatching { player.isPlaying }.getOrDefault(false),
    "player" to System.identityHashCode(player),
    "rate" to player.speed,
)
