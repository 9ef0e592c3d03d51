/*
 * Wraps adding one song as a no-argument callback to state.onAddSong.
 */
package com.zaltazo.ikaraoke

private class YouTubeSearchAddSongAction(
private val state: YouTubeOverlayUiState,
private val song: KaraokeSong,
) : (() -> Unit) {
override fun invoke() { state.onAddSong(song) }
}
