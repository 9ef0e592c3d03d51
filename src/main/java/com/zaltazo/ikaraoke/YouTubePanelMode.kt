/*
 * Selects which panel the YouTube overlay shows: none, search or queue.
 */
package com.zaltazo.ikaraoke

enum class YouTubePanelMode {
    Closed,
    Search,
    Queue
}
