/*
 * Delegates to loadKaraokeSongs to list the karaoke songs for a production mode.
 */
package com.zaltazo.ikaraoke

import android.content.Context

fun loadedSongs(
    context: Context,
    mode: ProductionMode,
): List<KaraokeSong> = loadKaraokeSongs(context, mode)
