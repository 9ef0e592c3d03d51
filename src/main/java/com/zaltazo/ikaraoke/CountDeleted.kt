/*
 * Deletes each target's local file in turn and returns how many deletions deleteLocalSongFile
 * reported as successful.
 */
package com.zaltazo.ikaraoke

import android.content.Context

internal fun countDeleted(targets: List<KaraokeSong>, context: Context): Int =
    targets.count { deleteLocalSongFile(context, it) }
