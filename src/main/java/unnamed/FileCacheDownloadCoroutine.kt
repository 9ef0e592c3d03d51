/*
 * Processes one song entry as a suspendable task. It returns at once if a fatal error is already
 * stored in stateHolder. Otherwise it downloads the song's file unless the file is already in the
 * group's cache folder or its lowercased name is in that group's set. It records the outcome in
 * counters that are changed only while gate is held, then reports progress through the callback.
 * lockHandleOuter is held for the whole run.
 */
package unnamed

import android.content.Context
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class FileCacheDownloadCoroutine(
    private val lockHandleOuter: LockHandle,
    private val stateHolder: ResultHolder,
    private val fileStore: KaraokeApi,
    private val request: SongEntry,
    private val context: Context,
    private val setsByName: LinkedHashMap<String, Set<String>>,
    private val gate: Gate,
    private val failureCounter: StatusHolder,
    private val hitCounter: StatusHolder,
    private val callbackCopy: (Int, String?) -> Unit,
    private val retryLimit: Int,
    private val entryHolder: EntryHolder,
    private val attemptCounter: StatusHolder,
    private val errorCounter: StatusHolder,
    private val flagLock: PlaybackFlag,
    private val consecutiveFailures: StatusHolder,
    private val resultCell: ResultHolder
) {
    suspend operator fun invoke(scope: ScopeProvider) {
        lockHandleOuter.acquire()
        try {
            TimeUtils.ensureActive(coroutineContext)
            // Returning here still reaches the outer finally, so the lock handle is released.
            if (stateHolder.value != null) return
            val fileName = KaraokeApi.songDisplayName(fileStore, request)
            val group = request.group
            if (!File(ListUtils.cacheDir(context, group), fileName).exists()) {
                val skipped = setsByName[group] ?: emptySet()
                // Set entries are matched against the lowercased file name, so "Song.MP3" is
                // skipped when the set holds "song.mp3".
                if (!skipped.contains(fileName.lowercase())) {
                    val outer = ResultHolder()
                    try {
                        KaraokeApi.downloadWithRetry(fileStore, context, request, fileName)
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so it ends the task instead of being counted as
                        // a failed download.
                        throw e
                    } catch (e: Exception) {
                        outer.value = e
                    }
                    val error = outer.value as Throwable?
                    if (error != null && KaraokeApi.shouldRetry(fileStore, error.message)) {
                        // Only the first failing download tries to recover; later ones wait before retrying.
                        val alreadyFlagged: Boolean
                        // This test-and-set runs under gate, so only the first task to reach it
                        // reads false and attempts recovery.
                        gate.lock()
                        try {
                            alreadyFlagged = flagLock.value
                            flagLock.value = true
                        } finally {
                            gate.unlock(null)
                        }
                        if (!alreadyFlagged) {
                            // A null result from recovery makes this download's error the fatal
                            // one, unless another is already stored. That stops the retry below
                            // and makes later runs return early.
                            if (KaraokeApi.tryRecover(fileStore, context, TimeUtils.currentState(context)) == null) {
                                gate.lock()
                                try {
                                    if (stateHolder.value == null) {
                                        stateHolder.value = outer.value
                                    }
                                } finally {
                                    gate.unlock(null)
                                }
                            }
                        } else {
                            // Tasks that find the flag already set skip recovery and wait 1500 ms
                            // before their single retry.
                            TimeUtils.delay(1500L)
                        }
                        // The retry is skipped once a fatal error exists, so the first error stays
                        // as the recorded failure.
                        if (stateHolder.value == null) {
                            try {
                                KaraokeApi.downloadWithRetry(fileStore, context, request, fileName)
                                // Clearing the error after a successful retry makes the counting
                                // below treat this entry as a success.
                                outer.value = null
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                outer.value = e
                            }
                        }
                    }
                    gate.lock()
                    try {
                        // hitCounter is incremented on both paths, so it counts every entry that
                        // got past the early return.
                        hitCounter.value++
                        val failure = outer.value as Throwable?
                        if (failure == null) {
                            attemptCounter.value++
                            consecutiveFailures.value = 0
                        } else {
                            errorCounter.value++
                            consecutiveFailures.value++
                            val message = failure.message ?: ""
                            // resultCell keeps only the latest failure message, or an empty string
                            // when the exception has none.
                            resultCell.value = message
                            // Any success resets the streak to 0. For example, 24 failures, one
                            // success, then 24 more failures never trigger this, but the 25th
                            // failure in a row sets the fatal error.
                            if (consecutiveFailures.value >= 25 && stateHolder.value == null) {
                                stateHolder.value = IllegalStateException(
                                    "Too many failed downloads in a row. Last error: $message"
                                )
                            }
                        }
                    } finally {
                        gate.unlock(null)
                    }
                    KaraokeApi.reportProgress(
                        gate, callbackCopy, hitCounter, retryLimit, entryHolder, attemptCounter,
                        failureCounter, errorCounter, request.title, false
                    )
                    // Returning here keeps a downloaded entry from also being counted by the
                    // cached-entry path below.
                    return
                }
            }
            // Already cached or listed as present: count it without downloading.
            gate.lock()
            try {
                failureCounter.value++
                hitCounter.value++
            } finally {
                gate.unlock(null)
            }
            KaraokeApi.reportProgress(
                gate, callbackCopy, hitCounter, retryLimit, entryHolder, attemptCounter,
                failureCounter, errorCounter, request.title, false
            )
        } finally {
            // Release sits in finally so it also runs after cancellation or an exception from the
            // download helpers.
            lockHandleOuter.release()
        }
    }
}
