package com.zaltazo.ikaraoke

import android.media.AudioManager
import androidx.compose.runtime.State
import org.json.JSONObject

/**
 * The state a LAN remote is sent: music volume and mute, the KAR key and tempo and whether they can
 * be stepped, and the player mode. RemoteServer adds "t":"state".
 */
class RemoteStateProvider(
    private val audioManager: AudioManager,
    private val karKey: State<Int>,
    private val karTempoEnabled: State<Boolean>,
    private val karTempoPct: State<Int>,
    private val playerMode: State<PlayerMode>,
) : () -> JSONObject {
    override fun invoke(): JSONObject {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        return JSONObject()
            .put("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max)
            .put("muted", audioManager.isStreamMute(AudioManager.STREAM_MUSIC))
            .put("karKey", karKey.value)
            .put("karTempoPct", karTempoPct.value)
            .put("karTempoEnabled", karTempoEnabled.value)
            .put("playerMode", playerMode.value.name.lowercase())
    }
}
