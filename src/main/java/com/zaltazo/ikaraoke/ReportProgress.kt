/*
 * Sends one import progress snapshot to Flutter through the downloadProgress method.
 */
package com.zaltazo.ikaraoke

import io.flutter.plugin.common.MethodChannel

internal fun reportProgress(methodChannel: MethodChannel, progress: LocalSongImport.Progress) {
    // The added count is sent under the downloaded key and the song name as currentTitle, and no
    // reply is awaited.
    methodChannel.invokeMethod(
        "downloadProgress",
        mapOf(
            "title" to "Adding Songs",
            "current" to progress.current,
            "total" to progress.total,
            "downloaded" to progress.added,
            "skipped" to progress.skipped,
            "failed" to progress.failed,
            "currentTitle" to progress.name,
        ),
    )
}
