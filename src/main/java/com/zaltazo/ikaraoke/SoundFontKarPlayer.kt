/*
 * Plays a karaoke song by feeding its packed MIDI events to the native synth and streaming 10ms
 * chunks to an AudioTrack from a dedicated thread. start() must be called first: it registers a
 * user of KarSynth and launches that thread. The render loop is the only writer of songMs,
 * writtenFrames and track, which UI callers read through the volatile fields. release() raises a
 * flag that ends the loop, and the thread then resets the synth and drops its registration.
 */
package com.zaltazo.ikaraoke

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper

/**
 * Renders the karaoke events through the native SoundFont synth and streams
 * the result straight into an AudioTrack. The song position is derived from
 * the frames still waiting in the AudioTrack buffer.
 */
class SoundFontKarPlayer(
    private val handle: Long,
    private val events: KarEvents,
    private val onCompleted: () -> Unit,
) : KarAudioPlayer {

    private val sampleRate = KarSynth.SAMPLE_RATE
    private val channelMask = AudioFormat.CHANNEL_OUT_STEREO
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile private var speedFactor = 1f
    @Volatile private var songMs = 0.0
    @Volatile private var released = false
    @Volatile private var started = false
    @Volatile private var track: AudioTrack? = null
    @Volatile private var writtenFrames = 0L

    override val isPlaying: Boolean get() = started && !released
    override val speed: Float get() = speedFactor
    /**
     * Clamped into 0.5..2, so a requested 3 becomes 2 and 0.1 becomes 0.5.
     */
    fun setSpeed(factor: Float) { speedFactor = factor.coerceIn(0.5f, 2f) }
    /** Semitones added to the notes of every channel but the drum channel 9 (karKey). */
    @Volatile var transpose = 0

    override val songPositionMs: Long get() {
        val t = track ?: return 0L
        val played = runCatching {
            // The head position is a 32-bit counter that wraps, so masking reads it as unsigned.
            t.playbackHeadPosition.toLong() and 0xFFFF_FFFFL
        }.getOrDefault(0L)
        // Frames written but not yet played are converted to song time. At sampleRate 44100 and
        // speed 2, 4410 buffered frames are 100ms of audio, or 200ms of song, taken off songMs.
        val bufferedSong = ((writtenFrames - played).coerceAtLeast(0L) * 1000.0 / sampleRate) * speedFactor
        return (songMs - bufferedSong).toLong().coerceAtLeast(0L)
    }

    /**
     * A daemon thread, so it does not keep the process alive.
     */
    private val thread = Thread({ run() }, "kar-synth").apply { isDaemon = true }

    fun start() {
        // The counter is taken under the class lock and given back when the thread leaves run(),
        // whether it ends normally or throws.
        synchronized(KarSynth::class.java) { KarSynth.users++ }
        thread.start()
    }

    private fun run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO)
        // The platform minimum is used only when it exceeds the 200ms size below.
        val minimum = AudioTrack.getMinBufferSize(
            sampleRate,
            channelMask,
            AudioFormat.ENCODING_PCM_16BIT,
        )
        // Roughly 200ms of 16-bit stereo audio.
        val audioTrack = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(channelMask)
                    .build()
            )
            .setBufferSizeInBytes(maxOf(minimum, sampleRate / 5 * 4))
            .setTransferMode(AudioTrack.MODE_STREAM)
            .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
            .build()
        track = audioTrack
        var naturalEnd = false
        try {
            // Clears any notes left on the shared synth handle before new audio plays.
            KarSynth.nativeReset(handle)
            audioTrack.play()
            started = true
            val frames = 441 // 10ms at 44.1kHz
            val buffer = ShortArray(frames * 2)
            // channel * 128 + key: the key a sounding note was sent with, -1 when none.
            val sentKeys = IntArray(16 * 128) { -1 }
            var cursor = 0
            // At 2x speed each real 10ms asks the engine to render 20ms of
            // song time. The synth itself is still rendered at a fixed rate.
            while (!released) {
                // Each chunk covers speedFactor × 10ms of song; at 1.5x it covers 15ms.
                val nextMs = songMs + speedFactor * 10.0
                // The cursor only moves forward, so events must be sorted by time; each event is
                // sent at most once.
                while (cursor < events.size && events.times[cursor] <= nextMs) {
                    // The status byte is in bits 0..7, the first data byte in bits 8..14 and the
                    // second in bits 16..22.
                    val packed = events.data[cursor]
                    var key = (packed shr 8) and 0x7F
                    val command = packed and 0xF0
                    // Transposes non-drum notes; a note-off or aftertouch uses the key its note-on
                    // was sent with. A note-on with velocity 0 is a note-off.
                    if ((command == 0x90 || command == 0x80 || command == 0xA0) && (packed and 0x0F) != 9) {
                        // Channel 3, key 60 gives slot 3 × 128 + 60 = 444.
                        val slot = (packed and 0x0F) * 128 + key
                        if (command == 0x90 && ((packed shr 16) and 0x7F) > 0) {
                            // With transpose 2, key 60 sounds as 62, and 62 is remembered in its
                            // slot.
                            key = (key + transpose).coerceIn(0, 127)
                            sentKeys[slot] = key
                        } else {
                            // A note-off still releases 62 even if transpose changed after the
                            // note-on; with no remembered key it transposes afresh.
                            key = sentKeys[slot].takeIf { it >= 0 } ?: (key + transpose).coerceIn(0, 127)
                            // Aftertouch keeps the slot, because the note is still sounding.
                            if (command != 0xA0) sentKeys[slot] = -1
                        }
                    }
                    KarSynth.nativeEvent(
                        handle,
                        packed and 0xFF,
                        key,
                        (packed shr 16) and 0x7F,
                    )
                    cursor++
                }
                KarSynth.nativeRender(handle, buffer, frames)
                val written = audioTrack.write(buffer, 0, buffer.size)
                // A negative result is an error code; the loop ends without naturalEnd, so
                // onCompleted is not posted.
                if (written < 0) break
                writtenFrames += frames
                songMs = nextMs
                // Playback runs 1.5s of song time past the last event so that note tails can ring
                // out.
                if (cursor >= events.size && songMs > events.lastMs + 1_500L) {
                    naturalEnd = true
                    break
                }
            }
        } catch (error: Throwable) {
            started = false
            runCatching { audioTrack.stop() }
            runCatching { audioTrack.release() }
            track = null
            KarSynth.nativeReset(handle)
            synchronized(KarSynth::class.java) { KarSynth.users-- }
            throw error
        }
        started = false
        runCatching { audioTrack.stop() }
        runCatching { audioTrack.release() }
        track = null
        KarSynth.nativeReset(handle)
        synchronized(KarSynth::class.java) { KarSynth.users-- }
        // released is checked again inside the post, because release() may run before the main
        // thread executes it.
        if (naturalEnd && !released) mainHandler.post { if (!released) onCompleted() }
    }

    override fun release() {
        released = true
        // The thread only stops at the top of its next loop pass, so the caller waits up to 800ms
        // for cleanup. The join is skipped on the synth thread itself, which cannot wait for its
        // own end.
        if (thread.isAlive && Thread.currentThread() != thread) {
            runCatching { thread.join(800) }
        }
    }
}
