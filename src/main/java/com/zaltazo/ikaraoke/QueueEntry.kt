/*
 * Pairs a KaraokeSong with a Long id as one queue entry.
 */
package com.zaltazo.ikaraoke

data class QueueEntry(val id: Long, val song: KaraokeSong)
