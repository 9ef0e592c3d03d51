/*
 * Walks a packed array of 64-bit words eight bytes at a time. For each byte below 128 it writes
 * that slot's index to the sink and then yields the matching item.
 */
package unnamed

internal suspend fun SequenceScope<Any?>.ByteScanCoroutine(
    table: Table,
    sink: Sink
) {
    val words = table.index.words
    val lastIndex = words.size - 2
    // With fewer than two words nothing is scanned; with three words only words 0 and 1 are read,
    // the second holding seven slots.
    if (lastIndex < 0) return
    var n = 0
    while (true) {
        val word = words[n]
        // Skip groups in which no slot is occupied.
        if ((((word.inv() shl 7) and word) and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
            val slotCount = if (n >= lastIndex) 7 else 8
            var q = word
            for (p in 0..<slotCount) {
                if ((q and 255L) < 128) {
                    // Each word covers eight slots, so byte 3 of word 2 maps to item 19.
                    val index = (n shl 3) + p
                    sink.index = index
                    yield(table.index.items[index])
                }
                q = q shr 8
            }
            if (slotCount != 8) return
        }
        if (n == lastIndex) return
        n++
    }
}
