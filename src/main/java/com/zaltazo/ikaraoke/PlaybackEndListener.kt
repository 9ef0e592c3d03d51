/*
 * Calls the supplied callback each time the player's state changes to STATE_ENDED, ignoring every
 * other state.
 */
package com.zaltazo.ikaraoke

import androidx.media3.common.Player

internal class PlaybackEndListener(
    private val onPlaybackEnded: () -> Unit,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            onPlaybackEnded()
        }
    }
}
