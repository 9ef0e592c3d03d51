/*
 * Runs the local song import for the chosen tree Uri and turns any thrown exception into a failed
 * Result.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import io.flutter.plugin.common.MethodChannel

internal suspend fun importLocalSongs(
    context: Context,
    tree: Uri,
    methodChannel: MethodChannel,
): Result<LocalSongImport.Summary> =
    runCatching {
        // Each progress update is forwarded to Flutter on the main thread.
        LocalSongImport.import(context, tree) { progress ->
            reportProgressOnMain(methodChannel, progress)
        }
    }
