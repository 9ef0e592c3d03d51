package com.zaltazo.ikaraoke

import android.content.Context
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlin.jvm.internal.Ref

/** Downloads or skips one song of a batch and updates the shared counters. */
internal class SongDownloadTask(
    private val gate: Semaphore,
    private val fatal: Ref.ObjectRef<Throwable?>,
    private val api: KaraokeServerApi,
    private val song: ServerSong,
    private val context: Context,
    private val existingNames: Map<String, Set<String>>,
    private val lock: Mutex,
    private val skipped: Ref.IntRef,
    private val finished: Ref.IntRef,
    private val onProgress: (suspend (SongDownloadProgress) -> Unit)?,
    private val total: Int,
    private val lastReportAt: Ref.LongRef,
    private val downloaded: Ref.IntRef,
    private val failed: Ref.IntRef,
    private val healed: Ref.BooleanRef,
    private val consecutiveFailures: Ref.IntRef,
    private val lastError: Ref.ObjectRef<String>
) {
    /**
     * Shared counters are only changed under lock. A song left early after a fatal stop is never
     * counted in finished, so finished can stay below total.
     */
    internal suspend fun run() {
                // Limits how many songs are processed at once.
                gate.withPermit {
                    // Throws if the batch was cancelled while this task waited for a permit.
                    currentCoroutineContext().ensureActive()
                    // After a fatal stop, let queued songs unwind
                    // instead of launching more downloads.
                    if (fatal.element != null) return@withPermit
                    val filename = api.songFileName(song)
                    // Either the exact file, or a name already listed for this media
                    // type, counts as "already downloaded".
                    val present = api.songExists(context, filename, song.mediaType) ||
                        existingNames[song.mediaType].orEmpty()
                            .contains(filename.lowercase(Locale.ROOT))
                    if (present) {
                        lock.withLock {
                            skipped.element += 1
                            finished.element += 1
                        }
                        KaraokeServerApi.reportDownloadProgress(lock, 
                            onProgress, finished, total, lastReportAt, downloaded,
                            skipped, failed, song.title
                        )
                    } else {
                    // This catch must come before the Exception catch, because
                    // CancellationException is itself an Exception; the coroutine cancellation
                    // type is the same class.
                    var failure: Throwable? = try {
                        api.downloadWithRetry(context, song, filename)
                        null
                    } catch (e: CancellationException) {
                        // Propagate cancellation instead of counting it as a failure.
                        throw e
                    } catch (e: Exception) {
                        e
                    }
                    if (failure != null && api.isLicenseAuthError(failure.message)) {
                        // Only the first task to hit a licence auth error reactivates
                        // the stored licence; the others wait briefly instead.
                        val firstHeal = lock.withLock {
                            // healed is never reset here, so at most one reactivation happens per
                            // batch.
                            val first = !healed.element
                            healed.element = true
                            first
                        }
                        if (!firstHeal) {
                            // Waits for the first task's reactivation to finish, then retries
                            // without checking whether it succeeded.
                            delay(1500)
                        } else if (api.reactivateStoredLicense(context, KioskPrefs.load(context)) == null) {
                            // Reactivation failed: stop the run with the original error.
                            lock.withLock {
                                if (fatal.element == null) {
                                    fatal.element = failure
                                }
                            }
                        }
                        // Retry the song once unless the run has been stopped.
                        if (fatal.element == null) {
                            // The retry result replaces the first error. If the run was stopped,
                            // the original failure is what gets counted.
                            failure = try {
                                api.downloadWithRetry(context, song, filename)
                                null
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                e
                            }
                        }
                    }
                    lock.withLock {
                        finished.element += 1
                        if (failure == null) {
                            downloaded.element += 1
                            consecutiveFailures.element = 0
                        } else {
                            // With parallel tasks, "in a row" follows completion order, not
                            // catalog order. For example, 24 failures followed by one success
                            // resets the count to 0.
                            consecutiveFailures.element += 1
                            failed.element += 1
                            lastError.element = failure?.message.orEmpty()
                            // Abort the run after too many consecutive failures
                            // instead of looping through the whole catalog.
                            if (consecutiveFailures.element >= 25 && fatal.element == null) {
                                fatal.element = IllegalStateException(
                                    "Too many failed downloads in a row. Last error: ${lastError.element}"
                                )
                            }
                        }
                    }
                    KaraokeServerApi.reportDownloadProgress(lock, onProgress, finished, total, lastReportAt, downloaded, skipped, failed, song.title)
                    }
                }
    }
}
