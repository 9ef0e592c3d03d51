/*
 * Adapts a queue list to the composable item lambda a lazy list calls for each position. The class
 * holds the list it was built with, and each call turns the index it receives back into a queue
 * entry. The entry is shown using colors from IKaraokePalette. A new instance is needed whenever
 * the list changes, since the list is fixed at construction.
 */
package com.zaltazo.ikaraoke

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zaltazo.ikaraoke.ui.theme.IKaraokePalette

// Item content of the overlay queue strip: a small card with a note icon and the song title.
class OverlayQueueStripItemContent(
    private val items: List<QueueEntry>,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int): Unit {
        // The index comes from the lazy list, so it must be below items.size; an index past the
        // end makes List.get throw IndexOutOfBoundsException.
        val entry = items[i]

        Card(
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(
                containerColor = IKaraokePalette.surfaceDim,
            ),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The icon is decorative, so contentDescription is null and accessibility services
                // announce only the title.
                Icon(
                    imageVector = Icons.Default.MusicNote,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = IKaraokePalette.primary,
                )
                // A long title is cut to one line ending in an ellipsis instead of wrapping, so
                // the card keeps a single text row.
                Text(
                    text = entry.song.title,
                    color = IKaraokePalette.accent,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
