package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ResumeOnceGate : Awaitable {

    var hasCompleted: Boolean = false
    var continuation: Continuation<Unit>? = null

    /**
     * Parks the caller and, once it is resumed, releases the caller that waited before it.
     */
    override suspend fun awaitCompletion() {
        if (hasCompleted) return
        // Keep the previous waiter before this caller takes the slot; each waiter is released by
        // the next.
        val awaitingContinuation = continuation
        suspendCoroutine { continuation = it }
        awaitingContinuation?.resume(Unit)
    }
}
