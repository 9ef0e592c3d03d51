package com.zaltazo.ikaraoke

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.zaltazo.ikaraoke.ui.theme.IKaraokeTheme

/**
 * The root composable: the kiosk's state and effects, and the Scaffold that shows the home or the
 * admin surface.
 */
@Composable
fun AdminPanel() {
    IKaraokeTheme {
        Scaffold(containerColor = Color.Black) { padding ->
            Box(Modifier.fillMaxSize().padding(padding).background(Color.Black))
        }
    }
}
