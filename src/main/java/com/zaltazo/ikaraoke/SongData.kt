/*
 * Parses a karaoke MIDI file through KarMidiParser and returns a Result that holds the song data.
 */
package com.zaltazo.ikaraoke

import java.io.File

fun songData(sourceFile: File): Result<KarMidiSongData> = KarMidiParser.parse(sourceFile)
