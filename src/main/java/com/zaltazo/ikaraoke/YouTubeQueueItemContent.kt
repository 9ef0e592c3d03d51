/*
 * Draws one queue row with an icon, the title and a subtitle, a remove button and a divider. The
 * entry is read from items by index, but the now-playing check compares its id against the first
 * entry of state.queue. For that reason, items and state.queue are expected to hold the same ids.
 */
package com.zaltazo.ikaraoke

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zaltazo.ikaraoke.ui.theme.IKaraokePalette

private class YouTubeQueueItemContent(
private val items: List<QueueEntry>,
private val state: YouTubeOverlayUiState,
) {
@Composable
operator fun invoke(scope: LazyItemScope, index: Int) {
// Indexing throws if the lazy list passes an index beyond items, so the item count given to the
// list must come from this same list.
val entry = items[index]
Row(
modifier = Modifier
    .fillMaxWidth()
    .padding(vertical = 10.dp),
horizontalArrangement = Arrangement.Start,
verticalAlignment = Alignment.CenterVertically,
) {
// The first queue entry is the one currently playing
Icon(
    imageVector = if (entry.id == state.queue.first().id) Icons.Default.MusicNote else Icons.Default.QueueMusic,
    contentDescription = null,
    tint = IKaraokePalette.primary,
)
// weight(1f) gives the text column all width left after the icon and button, which keeps the close
// button at the right edge while long titles wrap to two lines and then ellipsize.
Column(
    modifier = Modifier
        .weight(1f)
        .padding(horizontal = 12.dp),
) {
    Text(
        text = entry.song.title,
        color = Color.White,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
    )
    // This uses the same id comparison as the icon, so the playing entry shows a status label
    // instead of its artist.
    Text(
        text = if (entry.id == state.queue.first().id) "Now playing" else entry.song.artist,
        color = IKaraokePalette.textSecondary,
        style = MaterialTheme.typography.bodySmall,
    )
}
// Removal is keyed by the entry object, not by the row index.
IconButton(
    onClick = { state.onRemoveQueueEntry(entry) },
) {
    Icon(Icons.Default.Close, contentDescription = "Remove")
}
}
HorizontalDivider(color = IKaraokePalette.surfaceDim)
}
}
