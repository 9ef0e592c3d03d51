/*
 * Keeps handlers in a buffer with initial capacity 16 and passes an event to each in index order;
 * only the first size entries are read.
 */
package unnamed

internal class HandlerDispatcher {

    val handlers: ListBuffer<Handler2> = ListBuffer(arrayOfNulls<Handler2>(16))

    suspend fun dispatchAll(event: Event2) {
        val storage = handlers
        val size = storage.size
        if (size <= 0) return
        val items = storage.items
        for (i in 0..<size) {
            HandlerInvoker.dispatch(items[i] as Handler2, event)
        }
    }
}
