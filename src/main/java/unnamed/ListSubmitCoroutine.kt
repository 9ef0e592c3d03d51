/*
 * Loads the songs for the given variant on the IO dispatcher, then submits the resulting list to
 * the sink back in the caller's context.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.ListSubmitCoroutine(
    sink: ItemSink,
    songs: List<*>,
    variant: Int
) {
    val result = withContext(Dispatchers.IO) {
        songs.loadSongs(variant)
    }
    sink.submitList(result)
}
