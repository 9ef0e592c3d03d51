/*
 * Packs seven unrelated suspend bodies into one function object. Each public constructor stores
 * its arguments in six untyped slots plus a kind code. invoke dispatches on that code to a private
 * runner, which casts the slots back to the types that constructor took. Runners report through
 * callbacks or by writing Compose MutableState values, and some hand work to Dispatchers.IO or to
 * child coroutines launched in the scope passed to invoke. Slots must be filled in the order the
 * runner reads them, because a mismatched cast fails only when the body runs.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Several coroutine bodies sharing one class: [kind] selects the body, which runs
 * with the arguments captured by the matching constructor.
 */
class BackgroundActionCoroutine private constructor(
    private val kind: Int,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val fourthArg: Any?,
    private val fifthArg: Any?,
    private val sixthArg: Any?,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Kind 0 takes a channel of values; each value, with the animatable and both states, goes to
     * its own child task.
     */
    constructor(
        queue: ReceiveChannel<Any?>,
        animatable: Animatable<*, *>,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
    ) : this(0, queue, animatable, firstState, secondState, null, null)

    constructor(
        request: UriRequest,
        callback: ResultCallback,
        progress: ProgressReporter,
        progressState: MutableState<Any?>,
        context: Context,
        updateState: (Any?) -> Any?,
    ) : this(1, request, callback, progress, progressState, context, updateState)

    constructor(
        session: PlaybackSession?,
        playerState: MutableState<PlayerController?>,
        modeState: MutableState<PlaybackMode>,
        playingState: MutableState<Boolean>,
    ) : this(3, session, playerState, modeState, playingState, null, null)

    constructor(
        context: Context,
        client: YoutubeSearchClient,
        queryState: MutableState<*>,
        resultsState: MutableState<List<Track>>,
        errorState: MutableState<String?>,
        loadingState: MutableState<Boolean>,
    ) : this(4, context, client, queryState, resultsState, errorState, loadingState)

    constructor(
        mutex: MutationMutex,
        block: suspend () -> Any?,
    ) : this(5, mutex, block, null, null, null, null)

    /**
     * Here the caller supplies the kind code, and sixthArg is left null. Only runners that read at
     * most five slots fit this form, including kind 2, which has no typed constructor, and the
     * player-attach default.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        kind: Int,
    ) : this(kind, first, second, third, fourth, fifth, null)

    /**
     * Any kind outside 0 to 5 runs runPlayerAttach rather than failing here.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0 -> runAppSettingsLoop(scope)
        1 -> runDownload()
        2 -> runActivation()
        3 -> runPlaybackPolling()
        4 -> runYoutubeSearch()
        5 -> runMutation(scope)
        else -> runPlayerAttach(scope)
    }

    /**
     * Loops until the channel is closed, then returns Unit. Each received value launches a child
     * in scope without waiting for it, so earlier children may still be running when a newer value
     * arrives.
     */
    private suspend fun runAppSettingsLoop(scope: CoroutineScope): Any? {
        val queue = firstArg as ReceiveChannel<Any?>
        for (item in queue) {
            // Skip ahead to the newest queued value when one is already waiting.
            val value = queue.tryReceive().getOrNull() ?: item
            val animatable = secondArg as Animatable<*, *>
            scope.launch(
                block = ScopedTask(
                    value,
                    animatable,
                    thirdArg as MutableState<*>,
                    fourthArg as MutableState<*>,
                    null,
                    1,
                ),
            )
        }
        return Unit
    }

    /**
     * Awaits the requested URI, runs the import on Dispatchers.IO, then reports through callback.
     * progressState is reset to null on each normal return, including the no-URI case.
     */
    private suspend fun runDownload(): Any? {
        val updateState = sixthArg as (Any?) -> Any?
        val progress = thirdArg as ProgressReporter
        val progressState = fourthArg as MutableState<Any?>
        val callback = secondArg as ResultCallback
        val uri = (firstArg as UriRequest).await()
        // With no URI there is nothing to import, so the callback gets a null success rather than
        // an error.
        if (uri == null) {
            callback.success(null)
            progressState.value = null
            return Unit
        }
        val context = fifthArg as Context
        val item = withContext(
            Dispatchers.IO,
            ScopedTask(context, uri, progress, null, 11),
        ) as Result<ImportSummary>
        // Clears the published progress before reporting, for both success and failure.
        progress.publish(null, "downloadProgress")
        item.onSuccess { summary ->
            updateState(StateUpdate(27))
            callback.success(
                mapOf(
                    "found" to summary.found,
                    "added" to summary.added,
                    "skipped" to summary.skipped,
                    "failed" to summary.failed,
                    "numbered" to summary.numbered,
                ),
            )
        }
        item.onFailure { failure ->
            updateState(StateUpdate(27))
            // Cancellation carried in the Result is reported as a success with all-zero counts, so
            // the caller sees an empty import instead of an error. This map has no numbered key,
            // unlike the success map.
            if (failure is CancellationException) {
                callback.success(
                    mapOf(
                        "found" to 0,
                        "added" to 0,
                        "skipped" to 0,
                        "failed" to 0,
                    ),
                )
            } else {
                val message = failure.message
                // Other failures become IMPORT_FAILED with the exception message, or a fixed
                // fallback when the message is null.
                callback.error("IMPORT_FAILED", message ?: "Import failed.", null)
            }
        }
        progressState.value = null
        return Unit
    }

    /**
     * Runs the activation request with a 25 second limit. A timeout, where withTimeoutOrNull
     * returns null, and any exception caught by runCatching both become null and are reported as
     * ACTIVATION_TIMEOUT.
     */
    private suspend fun runActivation(): Any? {
        val context = firstArg as Context
        val value = runCatching {
            withTimeoutOrNull(
                25000L,
                ActivationRequest(context, secondArg as AppSettings, thirdArg as String, null, 11),
            ) as Result<LicenseActivation>?
        }.getOrNull()
        val callback = fourthArg as ResultCallback
        val settings = secondArg as AppSettings
        if (value == null) {
            callback.error(
                "ACTIVATION_TIMEOUT",
                "Request timed out. Check your internet connection and try again.",
                null,
            )
            return Unit
        }

        // Copies the settings with the server license fields and both trial timestamps zeroed, and
        // hands them with the state updater to the kiosk lock helper before the callback fires.
        value.onSuccess { license ->
            KioskHelpers.applyKioskLock(
                fifthArg as (Any?) -> Any?,
                context,
                settings.copy(
                    licenseKey = license.licenseKey,
                    licensee = license.licensee,
                    licenseSource = "Server",
                    licenseToken = license.licenseToken,
                    trialStartedAt = 0L,
                    trialEndsAt = 0L,
                ),
            )
            callback.success(
                mapOf(
                    "title" to "Activation Success",
                    "message" to "License activated: ".plus(license.licensee),
                ),
            )
        }
        // A failure returned inside the Result keeps its message and reaches the caller as
        // ACTIVATION_FAILED.
        value.onFailure { error ->
            val message = error.message
            callback.error("ACTIVATION_FAILED", message ?: "License activation failed.", null)
        }
        return Unit
    }

    /**
     * Polls the playing flag every 500 ms, but only for a non-remote track in Song mode. The loop
     * ends once playerState holds a different controller instance, compared by identity.
     */
    private suspend fun runPlaybackPolling(): Any? {
        val source = secondArg as MutableState<PlayerController?>
        val player = source.value
        if (player == null || (thirdArg as MutableState<PlaybackMode>).value != PlaybackMode.Song) {
            return Unit
        }
        val session = firstArg as PlaybackSession? ?: return Unit
        val track = session.currentTrack
        if (track == null || track.isRemote()) return Unit
        while (source.value === player) {
            val flag = fourthArg as MutableState<Boolean>
            // A throwing isPlaying counts as not playing, so polling keeps going.
            flag.value = runCatching { player.isPlaying() }.getOrDefault(false)
            delay(500L)
        }
        return Unit
    }

    /**
     * Searches on Dispatchers.IO and maps each video to a Track. loadingState is cleared after
     * both success and failure results.
     */
    private suspend fun runYoutubeSearch(): Any? {
        val client = secondArg as YoutubeSearchClient
        val results = withContext(
            Dispatchers.IO,
            SearchTask(firstArg as Context, client, thirdArg as MutableState<*>, null, 5),
        ) as Result<VideoSearchResult>
        val state = fourthArg as MutableState<List<Track>>
        // Track ids are the video id's hashCode with the sign bit masked off, so they are never
        // negative. For example, a hashCode of -1 widens to -1L and masks to Long.MAX_VALUE.
        results.onSuccess { search ->
            state.value = search.items.map { video ->
                Track(
                    video.videoId.hashCode().toLong() and Long.MAX_VALUE,
                    video.title,
                    video.videoId,
                    video.subtitle,
                    "youtube:".plus(video.videoId),
                )
            }
            // The pager receives the mapped list together with the search's next-page token.
            client.pager.update(state.value, search.nextPageToken)
        }
        results.onFailure { error ->
            (fifthArg as MutableState<String?>).value = error.message ?: "YouTube search failed."
        }
        (sixthArg as MutableState<Boolean>).value = false
        return Unit
    }

    /**
     * Takes over the MutationMutex slot with a compare-and-set loop, cancelling whatever mutation
     * was registered before. It then runs the block while holding the mutex, so only one block
     * runs at a time through it.
     */
    private suspend fun runMutation(scope: CoroutineScope): Any? {
        val mutationMutex = firstArg as MutationMutex
        // Needs a Job in the scope's context; the !! throws if there is none.
        val mutation = ActiveMutation(scope.coroutineContext[Job]!!)
        val holder = mutationMutex.currentMutation
        while (true) {
            val previous = holder.get()
            // Every mutation runs at the same priority, so this never throws.
            if (previous != null && 1 - 1 < 0) {
                throw CancellationException("Current mutation had a higher priority")
            }
            // A failed compare-and-set means another mutation swapped in concurrently, so the loop
            // rereads the slot and retries.
            if (holder.compareAndSet(previous, mutation)) {
                if (previous != null) {
                    // The displaced mutation is cancelled before this one waits on the lock, so
                    // its block stops and can give up the mutex.
                    previous.job.cancel(InterruptedMutationException("Mutation interrupted", 2))
                }
                break
            }
        }
        val mutex = mutationMutex.mutex
        mutex.lock()
        try {
            try {
                return (secondArg as suspend () -> Any?)()
            } finally {
                // Clears the slot only if it still holds this mutation, leaving untouched a newer
                // one that has already replaced it.
                holder.compareAndSet(mutation, null)
            }
        } finally {
            // The unlock runs after the slot is cleared, on return, failure or cancellation.
            mutex.unlock()
        }
    }

    /**
     * Optionally starts a child that feeds the animation scale into the consumer, then runs
     * recomposition under the driver's frame clock. However this ends, the finally cancels the
     * scale child and removes the lifecycle observer.
     */
    private suspend fun runPlayerAttach(scope: CoroutineScope): Any? {
        val observer = fourthArg as LifecycleObserver
        val owner = thirdArg as LifecycleOwner
        var scaleJob: Job? = null
        try {
            scaleJob = (firstArg as ConsumerHolder).consumer?.let { consumer ->
                val view = fifthArg as View
                val scaleFlow = animationScaleFlow(view.context.applicationContext)
                // Sets the current scale at once, so the consumer holds a value before the
                // collector runs.
                consumer.scaleFactor = scaleFlow.value
                scope.launch(block = ScaleCollector(scaleFlow, consumer, null, 0))
            }
            val driver = secondArg as RecomposeDriver
            val loop = RecomposeLoop(driver, null)
            // Reads the clock from the caller's context before withContext swaps in
            // driver.frameClock.
            val frameClock = frameClockOf(coroutineContext)
            withContext(driver.frameClock, RecompositionRunner(driver, loop, frameClock, null))
        } finally {
            scaleJob?.cancel()
            owner.lifecycle.removeObserver(observer)
        }
        return Unit
    }
}
