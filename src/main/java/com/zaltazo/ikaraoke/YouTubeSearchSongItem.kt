/*
 * Draws one row of a YouTube overlay search result list: a music icon, the song's title and
 * artist, and a button that queues the song with the overlay state, followed by a divider. Layout
 * is a Row with a weighted Column, so the text shrinks and ellipsizes while the icon and button
 * keep their sizes.
 */
package com.zaltazo.ikaraoke

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zaltazo.ikaraoke.ui.theme.IKaraokePalette

@Composable
fun LazyItemScope.YouTubeSearchSongItem(index: Int, items: List<KaraokeSong>, state: YouTubeOverlayUiState) {
    // index must be a valid position in items, or this throws.
    val song = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description leaves the icon out of accessibility, since the text beside
        // it names the song.
        Icon(Icons.Default.MusicNote, null, tint = IKaraokePalette.primary, modifier = Modifier.size(28.dp))
        // Weight 1 gives the text column the width left over after the icon and button, which
        // pushes the button to the row's end.
        Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(
                song.title,
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                song.artist,
                color = IKaraokePalette.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Remembering the click lambda keyed on state and song keeps the same instance across
        // recompositions until either one changes.
        TextButton(onClick = remember(state, song) { { queueSong(state, song) } }) {
            SongButtonLabel()
        }
    }
    HorizontalDivider(color = IKaraokePalette.surfaceDim)
}
