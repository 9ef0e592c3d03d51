package com.zaltazo.ikaraoke

import android.content.res.Configuration
import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer

/**
 * The video surface of the root's ExoPlayer on black. The picture fills the screen when full
 * screen or in landscape; otherwise it keeps a 16:9 frame.
 */
@Composable
fun VideoPlayerView(player: ExoPlayer, fullScreen: Boolean, modifier: Modifier = Modifier) {
    val stretch = fullScreen || LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    Box(modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        AndroidView(
            factory = { SurfaceView(it).also(player::setVideoSurfaceView) },
            modifier = if (stretch) Modifier.fillMaxSize() else Modifier.fillMaxSize().aspectRatio(16f / 9f),
            onRelease = { player.clearVideoSurfaceView(it) },
        )
    }
}
