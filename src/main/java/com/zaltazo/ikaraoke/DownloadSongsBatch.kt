/*
 * Downloads a list of server songs concurrently, one async task per song, and records each outcome
 * in Ref counters that the caller passes in and reads afterwards; the awaited list carries no
 * results. Each task takes a semaphore permit, then either heals a local file with the same name
 * or downloads the song. Every counter write and progress report happens under the shared mutex.
 * Plain failures build a consecutive-failure streak that a returned download resets, and reaching
 * MaxConsecutiveDownloadFailures stores a DownloadAbortedException in fatal so that later tasks
 * stop early.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlin.jvm.internal.Ref

private suspend fun CoroutineScope.downloadSongsBatch(
    requestedSongs: List<ServerSong>,
    gate: Semaphore,
    fatal: Ref.ObjectRef<Throwable?>,
    api: KaraokeServerApi,
    context: Context,
    existingNames: Map<String, Set<String>>,
    lock: Mutex,
    skipped: Ref.IntRef,
    finished: Ref.IntRef,
    onProgress: suspend (SongDownloadProgress) -> Unit,
    total: Int,
    lastReportAt: Ref.LongRef,
    downloaded: Ref.IntRef,
    failed: Ref.IntRef,
    healed: Ref.BooleanRef,
    consecutiveFailures: Ref.IntRef,
    lastError: Ref.ObjectRef<String?>
) = requestedSongs.map { song ->
    async {
        gate.withPermit {
            // Once a fatal error is stored, a task that gets its permit returns at once, so that
            // song is never counted as finished.
            if (fatal.element != null) return@withPermit
            // A media type with no entry in existingNames yields an empty set, so the song is
            // downloaded.
            val localFile = existingNames[song.mediaType].orEmpty()
                .firstOrNull { it.equals(song.fileName, ignoreCase = true) }
            if (localFile != null) {
                lock.withLock {
                    // heal is evaluated before the ||, so it runs for every local match, and
                    // healed stays true once any call has returned true.
                    healed.element = api.heal(song, File(songsFolder(context, song.mediaType), localFile)) || healed.element
                    skipped.element += 1
                    finished.element += 1
                    reportProgress(onProgress, total, finished.element, skipped.element, downloaded.element, failed.element, "Checked $localFile", lastReportAt)
                }
                return@withPermit
            }
            runCatching {
                val file = api.download(song)
                lock.withLock {
                    // Any download call that returns, with or without a file, resets the streak.
                    consecutiveFailures.element = 0
                    lastError.element = null
                    if (file != null) {
                        downloaded.element += 1
                        // finished does not yet include this song here; it is incremented after
                        // the outcome is handled, at the end of the permit block.
                        reportProgress(
                            onProgress,
                            total,
                            finished.element,
                            skipped.element,
                            downloaded.element,
                            failed.element,
                            "Downloaded ${song.fileName}",
                            lastReportAt
                        )
                    }
                }
            }.onFailure { error ->
                when (error) {
                    is DownloadRejectedException -> {
                        // Rejections count as failed but leave the streak alone, so they can never
                        // trigger the abort.
                        lock.withLock {
                            failed.element += 1
                            reportProgress(
                                onProgress,
                                total,
                                finished.element,
                                skipped.element,
                                downloaded.element,
                                failed.element,
                                "Skipped ${song.fileName} (${error.reason})",
                                lastReportAt
                            )
                        }
                    }
                    is DownloadAbortedException -> throw error
                    else -> lock.withLock {
                        failed.element += 1
                        consecutiveFailures.element += 1
                        lastError.element = error.message ?: "Connection failed."
                        // The null check keeps only the first abort, so its cause is the error
                        // that completed the streak; tasks already past the fatal check still run
                        // to the end.
                        if (fatal.element == null && consecutiveFailures.element >= MaxConsecutiveDownloadFailures) {
                            fatal.element = DownloadAbortedException(
                                "Connection lost after $MaxConsecutiveDownloadFailures failed downloads. " +
                                    "Check Wi-Fi and retry when the phone stays connected to the host.",
                                error
                            )
                        }
                        val progressMessage = if (fatal.element == null) {
                            "${song.fileName} failed (${consecutiveFailures.element}/$MaxConsecutiveDownloadFailures)"
                        } else {
                            "Checking connection"
                        }
                        reportProgress(
                            onProgress,
                            total,
                            finished.element,
                            skipped.element,
                            downloaded.element,
                            failed.element,
                            progressMessage,
                            lastReportAt
                        )
                    }
                }
            }
            // Counts downloads, rejections and ordinary failures alike; local matches were counted
            // earlier and returned, and a rethrown DownloadAbortedException skips this step and
            // makes awaitAll throw.
            lock.withLock { finished.element += 1 }
        }
    }
}.awaitAll()
