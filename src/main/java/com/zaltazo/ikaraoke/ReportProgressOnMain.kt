/*
 * Switches to the main dispatcher before using the channel, so progress from the background import
 * is sent from the main thread.
 */
package com.zaltazo.ikaraoke

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reportProgressOnMain(
    methodChannel: MethodChannel,
    progress: LocalSongImport.Progress,
) {
    // The caller stays suspended until reportProgress returns.
    withContext(Dispatchers.Main) {
        reportProgress(methodChannel, progress)
    }
}
