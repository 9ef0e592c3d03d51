/*
 * Turns a JSONArray into a list, reading each index with getString.
 */
package com.zaltazo.ikaraoke

import org.json.JSONArray

fun JSONArray.toStringList(): List<String> = (0 until length()).map { getString(it) }
