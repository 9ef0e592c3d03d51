/*
 * Applies the requested speed and pitch to whichever player is active, after a 300 ms pause.
 * Sources needing processing get ExoPlayer playback parameters, mp3 sources get MediaPlayer speed
 * only, KarSynthPlayer sources get clamped values, and any other source gets a re-rendered file
 * played by a new MediaPlayer. The applied states record what is in effect; they let the code skip
 * work when nothing changed and roll requested values back when a step fails.
 */
package unnamed

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream

internal suspend fun CoroutineScope.PlaybackRateCoroutine(
    requestedSource: PlayerState2?,
    player: ExoPlayer,
    settingsState: MutableState<AppSettings>,
    speedState: MutableState<Int>,
    pitchState: MutableState<Int>,
    appliedSpeedState: MutableState<Int>,
    appliedPitchState: MutableState<Int>,
    sourceState: MutableState<PlayerSource?>,
    context: Context,
    currentTrack: MutableState<Any?>,
    playbackRequest: Callback,
    completionState: MutableState<Any?>,
    auxiliaryState: MutableState<Any?>
) {
    // With tuning disabled, the requested values reset to speed 100 and pitch 0 before the
    // comparison below, so any non-default applied values get undone.
    if (!settingsState.value.playbackTuningEnabled) {
        if (speedState.value != 100) {
            speedState.value = 100
        }
        if (pitchState.value != 0) {
            pitchState.value = 0
        }
    }
    val current = requestedSource ?: return
    // Nothing to do when the requested values already match those in effect.
    if (speedState.value == appliedSpeedState.value && pitchState.value == appliedPitchState.value) {
        return
    }
    // Lets rapid changes settle; speed and pitch are read only after this delay.
    delay(300L)

    val speed = speedState.value
    val pitch = pitchState.value
    val info = current.info
    if (info.requiresProcessing()) {
        // Speed is a percentage and pitch is in semitones: speed 150 with pitch 12 gives rate 1.5
        // and pitch factor 2^(12/12) = 2.0.
        val parameters = if (info.isIdentityRate()) {
            PlaybackParameters.DEFAULT
        } else {
            PlaybackParameters(
                speed / 100.0f,
                Math.pow(2.0, pitch / 12.0).toFloat()
            )
        }
        player.setPlaybackParameters(parameters)
        appliedSpeedState.value = speed
        appliedPitchState.value = pitch
        return
    }
    val source = sourceState.value ?: return
    // For mp3 only speed changes, so pitch is reset to its applied value afterwards; a source that
    // is not a MediaPlayerHolder still gets its speed recorded as applied.
    if (y52.w(info.extension, "mp3")) {
        try {
            val holder = source as? MediaPlayerHolder
            if (holder != null) {
                val holderPlayer = holder.mediaPlayer
                holderPlayer.playbackParams = holderPlayer.playbackParams.setSpeed(speed / 100.0f)
            }
            appliedSpeedState.value = speed
        } catch (ignored: Throwable) {
        }
        pitchState.value = appliedPitchState.value
        return
    }
    val processor = source as? KarSynthPlayer
    if (processor != null) {
        // Speed 300 becomes 3.0 and is clamped to 2.0, and transpose is held within one octave
        // either way.
        processor.speed = (speed / 100.0f).coerceIn(0.5f, 2.0f)
        processor.transpose = pitch.coerceIn(-12, 12)
        appliedSpeedState.value = speed
        appliedPitchState.value = pitch
        return
    }

    // Renders the adjusted audio off the main thread; a null file rolls the requested values back
    // to those in effect.
    val file = withContext(Dispatchers.IO) {
        prepareAudioFile(
            speed,
            pitch,
            File(info.path),
            context
        )
    }
    if (file == null) {
        speedState.value = appliedSpeedState.value
        pitchState.value = appliedPitchState.value
        return
    }

    // Only swap players if the same source is still the active one.
    val latestSource = requestedSource
    if (latestSource == null || latestSource.id != current.id || sourceState.value !== source) {
        return
    }
    val mediaPlayer = MediaPlayer()
    try {
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        FileInputStream(file).use { inputStream ->
            mediaPlayer.setDataSource(inputStream.fd)
        }
        mediaPlayer.setOnCompletionListener(
            CompletionListener(
                currentTrack,
                playbackRequest,
                settingsState,
                completionState,
                auxiliaryState,
                0
            )
        )
        mediaPlayer.setOnErrorListener(ErrorListener())
        // Applied values are not updated here on success; the prepared listener receives the
        // requested values, the old source and the states, so the swap completes there.
        mediaPlayer.setOnPreparedListener(
            PreparedListener(
                speed,
                pitch,
                this,
                source,
                sourceState,
                currentTrack,
                appliedSpeedState,
                appliedPitchState,
                requestedSource,
                current
            )
        )
        // Preparation is asynchronous, so this returns before the new player is ready.
        mediaPlayer.prepareAsync()
    } catch (throwable: Throwable) {
        // Any setup failure releases the new player and rolls the requested values back to those
        // in effect.
        mediaPlayer.release()
        speedState.value = appliedSpeedState.value
        pitchState.value = appliedPitchState.value
    }
}
