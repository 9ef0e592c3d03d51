/*
 * When the owning effect is disposed, it asks the activity to hide the YouTube player for videoId;
 * a null activity does nothing.
 */
package com.zaltazo.ikaraoke

class YouTubePlayerSurfaceDisposer(
    private val activity: MainActivity?,
    private val videoId: String?,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        activity?.hideYouTubePlayer(videoId)
    }
}
