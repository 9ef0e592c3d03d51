/*
 * Watches an ExoPlayer's playback state and calls onPlaybackEnded only on STATE_ENDED, ignoring
 * idle, buffering and ready changes.
 */
package com.zaltazo.ikaraoke

internal class VideoPlayerListener(
    private val onPlaybackEnded: () -> Unit,
) : androidx.media3.common.Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == androidx.media3.common.Player.STATE_ENDED) {
            onPlaybackEnded()
        }
    }
}
