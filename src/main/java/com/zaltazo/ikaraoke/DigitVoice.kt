/*
 * Speaks single digits through a SoundPool loaded with ten clips, one per digit. prepare must
 * succeed before play does anything. It uses raw resources when all ten exist; otherwise it reuses
 * generated WAV files or, if any is missing or empty, creates them with text-to-speech. Because
 * prepare is synchronized and waits on latches, it can block for up to about 38 seconds.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Plays the spoken digits 0-9. */
object DigitVoice {
    private const val TAG = "DigitVoice"

    /**
     * Indexed by digit, so WORDS[3] is the word spoken for 3.
     */
    private val WORDS = listOf("zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine")
    /**
     * Assigned only in prepare; play checks ready before it touches the pool.
     */
    private lateinit var pool: SoundPool
    /**
     * Holds the SoundPool ids for each digit, set in prepare.
     */
    private val soundIds = IntArray(10)
    private var ready = false

    private fun voiceClipFolder(context: Context): File = File(context.filesDir, "voice")

    private fun voiceClipFile(context: Context, digit: Int): File =
        File(voiceClipFolder(context), "digit_$digit.wav")

    private fun rawVoiceResource(context: Context, digit: Int): Int =
        context.resources.getIdentifier("digit_$digit", "raw", context.packageName)

    @Synchronized
    @Throws(InterruptedException::class)
    fun prepare(context: Context) {
        // A successful prepare is not repeated, while a failed one leaves ready false, so a later
        // call tries again.
        if (ready) return
        val appContext = context.applicationContext
        // Use clips bundled as raw resources when all ten are present.
        val bundled = (0..9).all { rawVoiceResource(appContext, it) != 0 }
        // Make sure a generated clip exists for each digit before loading it.
        if (!bundled && (0..9).any {
                // A zero-length file counts as missing and triggers a fresh synthesis of all ten
                // clips.
                !voiceClipFile(appContext, it).let { f -> f.isFile && f.length() > 0 }
            }
        ) {
            // Returning here leaves the pool unbuilt and ready false, so play stays silent.
            if (!synthesize(appContext)) return
        }
        pool = SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            .build()
        for (digit in 0..9) {
            soundIds[digit] = if (bundled) {
                // SoundPool loads asynchronously, so a play right after prepare may find the sound
                // not yet decoded.
                pool.load(appContext, rawVoiceResource(appContext, digit), 1)
            } else {
                pool.load(voiceClipFile(appContext, digit).absolutePath, 1)
            }
        }
        ready = true
    }

    fun play(digit: Int) {
        if (!ready || digit !in 0..9) return
        Log.d(TAG, "play digit $digit")
        pool.play(soundIds[digit], 1f, 1f, 1, 0, 1f)
    }

    /** Using Android's text-to-speech, save the digits 0-9 as WAV files. */
    private fun synthesize(context: Context): Boolean {
        val folder = voiceClipFolder(context).apply { mkdirs() }
        val ttsReady = CountDownLatch(1)
        // Written by the init callback and read only after the latch shows that the callback ran.
        var status = TextToSpeech.ERROR
        val tts = TextToSpeech(context) { result ->
            status = result
            ttsReady.countDown()
        }
        try {
            if (!ttsReady.await(8, TimeUnit.SECONDS) || status != TextToSpeech.SUCCESS) {
                Log.w(TAG, "Text-to-speech is not available")
                return false
            }
            tts.language = Locale.US
            tts.setSpeechRate(1.05f)
            // There is one count per digit, and onError also counts down, so a failed utterance
            // does not hold up the wait.
            val done = CountDownLatch(10)
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) = Unit
                override fun onDone(utteranceId: String?) = done.countDown()

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) = done.countDown()
            })
            for (digit in 0..9) {
                // Deleting the old clip first makes the final file check judge only this run's
                // output.
                val clip = File(folder, "digit_$digit.wav").apply { delete() }
                tts.synthesizeToFile(WORDS[digit], null, clip, "digit_$digit")
            }
            // A timeout is only logged; success is still decided by the file check below.
            if (!done.await(30, TimeUnit.SECONDS)) Log.w(TAG, "Text-to-speech took too long")
            return (0..9).all {
                val clip = voiceClipFile(context, it)
                clip.isFile && clip.length() > 0
            }
        } finally {
            // The engine is released on every path, including the early return when initialization
            // fails.
            tts.shutdown()
        }
    }
}
