/*
 * Packs many coroutine bodies into one state machine: `create` copies the captured values into a
 * fresh instance with `label` 0, `invoke` pairs `create` with a first `invokeSuspend(Unit)`, and
 * `invokeSuspend` dispatches on `kind`. Within a body, `label` marks the resume point: the next
 * label is stored before each suspending call, a returned suspension marker is passed straight up,
 * and the later resume re-enters the branch with the callee's result. Locals that must outlive a
 * suspension are spilled into `input` or `subject`. The bodies drive animation, scroll capture,
 * shared-state collection, frame and clock loops, update checks, APK install, document loading and
 * single-flight calls, mostly ending in a `Reply` success or error.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.view.ScrollCaptureSession

import androidx.core.content.FileProvider

import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer

// One class backs several suspend lambdas; `kind` selects which body runs.
class SuspendTask : SuspendBlock, TwoArgFunction {
    /**
     * Resume point of the state machine: 0 on a fresh instance from `create`, and set to the next
     * step just before each suspending call. A branch that meets a label it never sets reports the
     * illegal-state error and returns null.
     */
    var label: Int = 0
    /**
     * Fixed body selector that `create` copies. Kinds 8 and 10 come from their dedicated
     * constructors. Any value outside 0..17 runs the final coordinator body, and `create` rebuilds
     * such instances as 18.
     */
    val kind: Int
    /**
     * Captured value for most kinds. Kinds 6 and 15 also overwrite it across suspensions: kind 6
     * with its frame box and kind 15 with the clock being polled.
     */
    var subject: Any? = null
    /**
     * Holds either a captured value or, for kinds 0, 3, 4, 6, 9, 11, 12, 15, 17 and the final
     * body, the receiver that `create` was given. Kinds 6 and 17 reuse it as a spill slot, and
     * kinds 9, 11 and 12 clear it to null before suspending.
     */
    var input: Any? = null
    /**
     * Captured values that are never reassigned after construction. Each body casts them to the
     * types it expects, so a mismatched capture fails with a cast error when that body runs.
     */
    val argument: Any?
    val output: Any?

    constructor(callback: OneArgFunction, items: ArrayList<*>, context: Context, reply: Reply, completion: Resumable?) : super(2, completion) {
        kind = 10
        subject = callback
        input = items
        argument = context
        output = reply
    }

    /**
     * Two-capture form used for kinds 6 and 15. `subject` and `input` start null, and `create`
     * later fills `input` with the receiver.
     */
    constructor(first: Any?, second: Any?, completion: Resumable?, kind: Int) : super(2, completion) {
        this.kind = kind
        argument = first
        output = second
    }

    /**
     * Three-capture form: `input` is left null so that `create` can store the receiver there.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: Resumable?, kind: Int) : super(2, completion) {
        this.kind = kind
        subject = first
        argument = second
        output = third
    }

    /**
     * Four-capture form: `input` is a captured value, so `create` for these kinds copies it and
     * ignores the receiver.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, completion: Resumable?, kind: Int) : super(2, completion) {
        this.kind = kind
        input = first
        subject = second
        argument = third
        output = fourth
    }

    /**
     * Kind-8 (update check) constructor. Its parameter order differs from the field order, and
     * `create` passes the fields back in this parameter order.
     */
    constructor(settings: AppSettings, completion: Resumable?, callback: OneArgFunction, reply: Reply, context: Context) : super(2, completion) {
        kind = 8
        input = settings
        argument = context
        output = reply
        subject = callback
    }

    /**
     * Entry point used by the coroutine machinery. Each call builds a new instance through
     * `create`, so repeated runs never share a `label`, and starts it with Unit as the initial
     * result. For kinds other than 0 and 6, the body's return is passed through unchanged, whether
     * it is Unit, a value or the suspension marker.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val unit = UnitValue.instance
        return when (kind) {
            // these bodies never complete with a value
            0, 6 -> {
                (create(completion as Resumable?, receiver) as SuspendTask).invokeSuspend(unit)
                suspended
            }
            else -> (create(completion as Resumable?, receiver) as SuspendTask).invokeSuspend(unit)
        }
    }

    /**
     * Copies the captures into a new instance whose `label` is 0. Kinds built with the
     * three-capture or two-capture constructor keep `value` in `input`. Kinds 1, 2, 5, 7, 13, 14
     * and 16, plus the typed kinds 8 and 10, copy the existing `input` and ignore `value`.
     */
    override fun create(completion: Resumable?, value: Any?): Resumable {
        when (kind) {
            0 -> {
                val task = SuspendTask(subject, argument, output, completion, 0)
                task.input = value
                return task
            }
            1 -> return SuspendTask(input, subject, argument, output, completion, 1)
            2 -> return SuspendTask(input, subject, argument, output, completion, 2)
            3 -> {
                val task = SuspendTask(subject, argument, output, completion, 3)
                task.input = value
                return task
            }
            4 -> {
                val task = SuspendTask(subject, argument, output, completion, 4)
                task.input = value
                return task
            }
            5 -> return SuspendTask(input, subject, argument, output, completion, 5)
            6 -> {
                val task = SuspendTask(argument, output, completion, 6)
                task.input = value
                return task
            }
            7 -> return SuspendTask(input, subject, argument, output, completion, 7)
            // The argument order follows the kind-8 constructor, not the field order: settings,
            // completion, callback, reply, context.
            8 -> return SuspendTask(input as AppSettings, completion, subject as OneArgFunction, output as Reply, argument as Context)
            9 -> {
                val task = SuspendTask(subject, argument, output, completion, 9)
                task.input = value
                return task
            }
            10 -> return SuspendTask(subject as OneArgFunction, input as ArrayList<*>, argument as Context, output as Reply, completion)
            11 -> {
                val task = SuspendTask(subject, argument, output, completion, 11)
                task.input = value
                return task
            }
            12 -> {
                val task = SuspendTask(subject, argument, output, completion, 12)
                task.input = value
                return task
            }
            13 -> return SuspendTask(input, subject, argument, output, completion, 13)
            14 -> return SuspendTask(input, subject, argument, output, completion, 14)
            15 -> {
                val task = SuspendTask(argument, output, completion, 15)
                task.input = value
                return task
            }
            16 -> return SuspendTask(input, subject, argument, output, completion, 16)
            17 -> {
                val task = SuspendTask(subject, argument, output, completion, 17)
                task.input = value
                return task
            }
            else -> {
                // Every kind not matched above becomes 18, which `invokeSuspend` routes to its
                // final branch like any other unmatched kind.
                val task = SuspendTask(subject, argument, output, completion, 18)
                task.input = value
                return task
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        val unit: Any? = UnitValue.instance
        val output = this.output
        val argument = this.argument
        val suspended: Any? = SuspendMarker.COROUTINE_SUSPENDED
        when (kind) {
            // Starts an inner task inside a new scope through `runScoped`. Both the direct path
            // and the resume path end at the unreachable throw, so this body only leaves by
            // suspending or by an exception.
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailure(result)
                } else {
                    ResultChecks.throwIfFailure(result)
                    val inner = InnerTask(this.input, this.subject, argument, output, null, 0)
                    this.label = 1
                    if (Scopes.runScoped(inner, this) == suspended) {
                        return suspended
                    }
                }
                throw UnreachableException()
            }
            1 -> {
                // Animates `subject` toward the value in `input`, using the spec read from the
                // state in `argument`. It then reports the resulting current value to the optional
                // callback held in the state in `output`.
                val animated = this.subject as Animated
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailure(result)
                } else {
                    ResultChecks.throwIfFailure(result)
                    // When the animation already targets this value, the body returns without
                    // animating and without calling the callback, so a repeated request for the
                    // same target does nothing.
                    if (this.input == animated.target.value) {
                        return unit
                    }
                    val spec = (argument as MutableValue).value as Spec
                    this.label = 1
                    if (Animated.animateTo(animated, this.input, spec, null, this, 12) == suspended) {
                        return suspended
                    }
                }
                // Reached after the animation finishes, either inline or on resume with label 1.
                // The callback is read only at this point, so a callback replaced during the
                // animation is the one invoked.
                val callback = (output as MutableValue).value as OneArgFunction?
                callback?.invoke(animated.current())
                return unit
            }
            2 -> {
                val label = this.label
                val bounds: Any?
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailure(result)
                    bounds = result
                } else {
                    ResultChecks.throwIfFailure(result)
                    // Converts the platform Rect into IntBounds for the capture helper. The
                    // helper's answer comes back either directly or as `result` on resume, so both
                    // paths assign `bounds` before the single conversion back to Rect below.
                    val helper = this.input as ScrollCaptureHelper
                    val session = this.subject as ScrollCaptureSession
                    val rect = argument as Rect
                    val area = IntBounds(rect.left, rect.top, rect.right, rect.bottom)
                    this.label = 1
                    bounds = ScrollCaptureHelper.capture(helper, session, area, this)
                    if (bounds == suspended) {
                        return suspended
                    }
                }
                (output as Consumer<Rect>).accept(RectConversions.toRect(bounds as IntBounds))
                return unit
            }
            3 -> {
                // Runs a mutation on the scroll controller while marking it active. `signal` is
                // read before any suspension, so the same instance is flushed and closed
                // afterwards.
                val controller = this.subject as ScrollController
                val signal = controller.signal
                val label = this.label
                var job: Any? = null
                if (label == 0) {
                    ResultChecks.throwIfFailure(result)
                    // The job of the receiver scope is taken only on first entry and handed to the
                    // inner task. On resume the local stays null, because the inner task has
                    // already been built.
                    job = CoroutineHelpers.jobOf((this.input as TaskScope).scopeContext())
                } else if (label != 1) {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                var cancellation: CancellationException? = null
                // Cleanup runs on every exit except suspension. It sets `active` back to false,
                // closes the signal and clears `pending`, in that order, whether the mutation
                // finished, was cancelled or failed. Exceptions are rethrown after cleanup.
                try {
                    if (label == 0) {
                        controller.active = true
                        val mutator = controller.mutator
                        val inner = InnerTask(argument, controller, output, job, null, 1)
                        this.label = 1
                        if (mutator.mutate(MutationPriority.Default, inner, this) == suspended) {
                            return suspended
                        }
                    } else {
                        ResultChecks.throwIfFailure(result)
                    }
                    // The flush happens only after the mutation completed normally, before the
                    // signal is closed.
                    signal.flush()
                } catch (e: CancellationException) {
                    // On cancellation the exception is passed to `close`, so the signal ends with
                    // that cause.
                    cancellation = e
                    controller.active = false
                    signal.close(cancellation)
                    controller.pending = false
                    throw e
                } catch (e: Throwable) {
                    controller.active = false
                    signal.close(cancellation)
                    controller.pending = false
                    throw e
                }
                controller.active = false
                signal.close(null)
                controller.pending = false
                return unit
            }
            4 -> {
                // Applies one ShareMode command to the state stream, chosen by ordinal. Ordinal 0
                // collects `subject` into the stream and finishes when collection does. Ordinal 1
                // does nothing. Ordinal 2 resets the stream's value to the initial value captured
                // in `output`.
                val stream = argument as StateStream
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwIfFailure(result)
                        return unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                } else {
                    ResultChecks.throwIfFailure(result)
                    val ordinal = (this.input as ShareMode).ordinal
                    if (ordinal == 0) {
                        val upstream = this.subject as Stream
                        this.label = 1
                        if (upstream.collect(stream, this) == suspended) {
                            return suspended
                        }
                        return unit
                    }
                    if (ordinal == 1) {
                        return unit
                    }
                    if (ordinal == 2) {
                        val initial = output as Float?
                        if (output === Internals.noValue) {
                            throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                        }
                        stream.updateState(null, initial)
                        return unit
                    }
                    // Any other ordinal is treated as an impossible branch.
                    Failures.noWhenBranch()
                }
                return null
            }
            5 -> {
                // Starts collecting `subject` into the state stream according to the start policy
                // in `input`. Eagerly: collect at once (label 1). Lazily: wait for the first
                // subscriber count accepted by CountCheck (label 2), then collect (label 3). Any
                // other policy: run the policy's commands (label 4).
                val upstream = this.subject as Stream
                val stream = argument as StateStream
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwIfFailure(result)
                        return unit
                    }
                    // Labels 1, 3 and 4 mark a finished collection and simply return Unit. Label 2
                    // means the subscriber wait ended, so it falls through to start collecting.
                    if (label != 2) {
                        if (label != 3 && label != 4) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultChecks.throwIfFailure(result)
                        return unit
                    }
                    ResultChecks.throwIfFailure(result)
                } else {
                    ResultChecks.throwIfFailure(result)
                    val started = this.input
                    if (started === StartPolicies.eagerly) {
                        this.label = 1
                        if (upstream.collect(stream, this) == suspended) {
                            return suspended
                        }
                        return unit
                    }
                    // Custom policy: the subscriber counts feed the policy's command task, and the
                    // two `distinct` passes drop repeated commands. Each latest command is applied
                    // by a kind-4 task over the same upstream, stream and initial value.
                    if (started !== StartPolicies.lazily) {
                        val counts = stream.subscriberCount()
                        val commandTask = CommandTask(started as StartPolicy, null)
                        val empty = EmptyContext.instance
                        val overflow = Overflow.SUSPEND
                        val commands = ChannelStream(commandTask, counts, empty, -2, overflow)
                        val check = PairCheck(2, null, 1)
                        val changes = Flows.distinct(Flows.distinct(Reply(commands, check, false)))
                        // Kind 4 reads its ShareMode from `input`, which `create` fills with the
                        // receiver. Completion is null in this template instance.
                        val task = SuspendTask(upstream, stream, output, null, 4)
                        this.label = 4
                        val latest = LatestTask(task, null)
                        val collected = CoroutineHelpers.buffered(ChannelStream(latest, changes, empty, -2, overflow), null, 0, overflow, 1)
                            .collect(NoOpCollector.instance, this)
                        if (collected == suspended) {
                            return suspended
                        }
                        return unit
                    }
                    val counts = stream.subscriberCount()
                    val positive = CountCheck(2, null)
                    this.label = 2
                    if (Flows.firstMatching(counts, positive, this) == suspended) {
                        return suspended
                    }
                }
                // Reached directly only when resuming from label 2 (the lazy wait), because labels
                // 1, 3 and 4 have already returned above.
                this.label = 3
                if (upstream.collect(stream, this) != suspended) {
                    return unit
                }
                return suspended
            }
            6 -> {
                // Endless frame loop. Each pass awaits one frame with a FrameStep over the
                // captures and the shared FloatBox. Whenever the box reads 0 after a frame, the
                // loop waits for the first value ZeroCheck accepts from a helper stream before the
                // next frame. The receiver scope and the box are spilled to `input` and `subject`
                // before every suspension, because locals do not survive a resume.
                val label = this.label
                val scope: TaskScope
                val frame: FloatBox
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        frame = this.subject as FloatBox
                        scope = this.input as TaskScope
                        ResultChecks.throwIfFailure(result)
                    } else {
                        frame = this.subject as FloatBox
                        scope = this.input as TaskScope
                        ResultChecks.throwIfFailure(result)
                        // Resuming after a frame (label 1) repeats the zero check that the loop
                        // body would have run after `awaitFrame`, then re-enters the loop.
                        if (frame.value == 0.0f) {
                            val action = IndexedAction(10, scope)
                            val body = FlowBody(action, null)
                            val source = LambdaStream(24, body)
                            val check = ZeroCheck(2, null)
                            this.input = scope
                            this.subject = frame
                            this.label = 2
                            if (Flows.firstMatching(source, check, this) == suspended) {
                                return suspended
                            }
                        }
                    }
                } else {
                    ResultChecks.throwIfFailure(result)
                    scope = this.input as TaskScope
                    frame = FloatBox()
                    // The box starts at 1.0, so the first pass goes straight to a frame instead of
                    // the zero wait.
                    frame.value = 1.0f
                }
                while (true) {
                    val step = FrameStep(argument, output, frame, scope, 4)
                    this.input = scope
                    this.subject = frame
                    this.label = 1
                    // With an animation-policy element in the coroutine context, the loop is
                    // rejected instead of running, and the break leads to the null return.
                    if (currentContext().get(ContextKeys.animationPolicy) != null) {
                        Failures.rejectInfinite()
                        break
                    }
                    if (Internals.frameClock(currentContext()).awaitFrame(step, this) == suspended) {
                        return suspended
                    }
                    if (frame.value == 0.0f) {
                        val action = IndexedAction(10, scope)
                        val body = FlowBody(action, null)
                        val source = LambdaStream(24, body)
                        val check = ZeroCheck(2, null)
                        this.input = scope
                        this.subject = frame
                        this.label = 2
                        if (Flows.firstMatching(source, check, this) == suspended) {
                            return suspended
                        }
                    }
                }
                return null
            }
            7 -> {
                // Runs the request task on the background dispatcher and returns whatever `runOn`
                // returns, including the suspension marker. On resume the value arrives as
                // `result` and is returned after the failure check.
                val label = this.label
                val value: Any?
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwIfFailure(result)
                        value = result
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    ResultChecks.throwIfFailure(result)
                    val request = RequestTask(this.input, this.subject, argument, output, null, 1)
                    this.label = 1
                    value = Dispatch.runOn(BackgroundDispatcher.instance, request, this)
                }
                return value
            }
            8 -> {
                // Update check: the background task resumes with a Result. On success, the body
                // saves the server's APK URL and replies with a status message. On failure, it
                // replies with the UPDATE_CHECK_FAILED code, using the exception message or a
                // default.
                val reply = output as Reply
                val label = this.label
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailure(result)
                    value = result
                } else {
                    ResultChecks.throwIfFailure(result)
                    val check = UpdateCheckTask(this.input, null, 0)
                    this.label = 1
                    value = Dispatch.runOn(BackgroundDispatcher.instance, check, this)
                    if (value == suspended) {
                        return suspended
                    }
                }
                val outcome = value as Result<*>
                val context = argument as Context
                val settings = this.input as AppSettings
                val callback = this.subject as OneArgFunction
                if (outcome.isSuccess) {
                    val info = outcome.getOrNull() as UpdateInfo
                    val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    // From API 28 the long version code is narrowed to Int, which keeps its low 32
                    // bits, where the classic version code lives. Older releases read
                    // `versionCode` directly.
                    val installed = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
                    val url = info.apkUrl
                    val name = info.versionName
                    // A blank server URL keeps the saved one: with url "" the settings are
                    // persisted with their old `apkUrl`.
                    SettingsStore.persist(callback, context, settings.copy(apkUrl = if (url.isBlank()) settings.apkUrl else url))
                    val versionCode = info.versionCode
                    // Worked example: server 12 and installed 12 give "Already up to date"; server
                    // 13 gives "Update ready" with the notes. A server code of 0 or less always
                    // gives "Update ready", because the comparison needs a positive code.
                    val message = if (versionCode > 0 && versionCode <= installed) "Already up to date: $name ($versionCode)."
                            else "Update ready: $name ($versionCode). ${info.notes}"
                    reply.success(mapOf("apkUrl" to info.apkUrl, "message" to message))
                }
                // A Result holds either a value or an exception, so exactly one of the two replies
                // is sent.
                val error = outcome.exceptionOrNull()
                if (error != null) {
                    val message = error.message
                    reply.error("UPDATE_CHECK_FAILED", message ?: "Update check failed.", null)
                }
                return unit
            }
            9 -> {
                // APK download and install: the download task runs on the background dispatcher
                // and resumes with a pair of update info and the downloaded file.
                val reply = output as Reply
                val context = argument as Context
                val label = this.label
                if (label != 0 && label != 1) {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    ResultChecks.throwIfFailure(result)
                }
                // The try covers both the first call and the resume check. A download failure,
                // whether thrown at once or delivered in `result`, therefore becomes a failed
                // Result and an error reply instead of escaping.
                val outcome: Result<Pair<*, *>> = try {
                    val downloaded: Any?
                    if (label != 0) {
                        ResultChecks.throwIfFailure(result)
                        downloaded = result
                    } else {
                        val download = DownloadTask(this.subject as AppSettings, context, null)
                        this.input = null
                        this.label = 1
                        downloaded = Dispatch.runOn(BackgroundDispatcher.instance, download, this)
                        if (downloaded == suspended) {
                            return suspended
                        }
                    }
                    Result.success(downloaded as Pair<*, *>)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                if (outcome.isSuccess) {
                    val pair = outcome.getOrThrow()
                    val info = pair.first as UpdateInfo
                    val apk = pair.second as File
                    // The authority must match the FileProvider declared for the app. A file
                    // outside that provider's configured paths makes `getUriForFile` throw.
                    val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", apk)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    // NEW_TASK lets the installer start from a non-activity context, and the read
                    // grant lets it open the content URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(intent)
                    val map = mapOf("message" to "Update " + info.versionName + " downloaded. Installer opened.")
                    reply.success(map)
                }
                val error = outcome.exceptionOrNull()
                if (error != null) {
                    val message = error.message
                    reply.error("UPDATE_DOWNLOAD_FAILED", message ?: "APK download failed.", null)
                }
                return unit
            }
            10 -> {
                // Runs IoWork over the captured list and context in the background. It then hands
                // the count, narrowed to Int (for example 3L becomes 3), to the callback, wrapped
                // together with the reply.
                val label = this.label
                val count: Any?
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailure(result)
                    count = result
                } else {
                    ResultChecks.throwIfFailure(result)
                    val work = IoWork(this.input, argument, null, 1)
                    this.label = 1
                    count = Dispatch.runOn(BackgroundDispatcher.instance, work, this)
                    if (count == suspended) {
                        return suspended
                    }
                }
                val intValue = (count as Number).toInt()
                val callback = this.subject as OneArgFunction
                callback.invoke(CountReply(output as Reply, intValue))
                return unit
            }
            11 -> {
                // Loads a document from the Uri, forwarding progress through the relay, and
                // returns the outcome as a Result instead of throwing. A failure thrown by `load`
                // or delivered on resume becomes Result.failure.
                val label = this.label
                if (label != 0 && label != 1) {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    ResultChecks.throwIfFailure(result)
                }
                val outcome: Result<LoadedDocument> = try {
                    val loaded: Any?
                    if (label != 0) {
                        ResultChecks.throwIfFailure(result)
                        loaded = result
                    } else {
                        val context = this.subject as Context
                        val uri = argument as Uri
                        val progress = ProgressRelay(output, null, 0)
                        this.input = null
                        this.label = 1
                        loaded = UriLoader.instance.load(context, uri, progress, this)
                        if (loaded == suspended) {
                            return suspended
                        }
                    }
                    Result.success(loaded as LoadedDocument)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                return outcome
            }
            12 -> {
                // PDF preview: IoWork builds a map in the background. The reply gets that map, or
                // PREVIEW_FAILED with the exception message or a default.
                val reply = output as Reply
                val label = this.label
                if (label != 0 && label != 1) {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    ResultChecks.throwIfFailure(result)
                }
                val outcome: Result<Map<*, *>> = try {
                    val preview: Any?
                    if (label != 0) {
                        ResultChecks.throwIfFailure(result)
                        preview = result
                    } else {
                        val work = IoWork(this.subject, argument, null, 3)
                        this.input = null
                        this.label = 1
                        preview = Dispatch.runOn(BackgroundDispatcher.instance, work, this)
                        if (preview == suspended) {
                            return suspended
                        }
                    }
                    Result.success(preview as Map<*, *>)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                if (outcome.isSuccess) {
                    reply.success(outcome.getOrThrow())
                }
                val error = outcome.exceptionOrNull()
                if (error != null) {
                    val message = error.message
                    reply.error("PREVIEW_FAILED", message ?: "Could not open the PDF.", null)
                }
                return unit
            }
            13 -> {
                // Server song list: the background task resumes with a Result of songs. On
                // success, the raw list is stored in the state held in `output`, and the reply
                // receives one map per song with five fields. Otherwise the reply gets
                // SERVER_SONGS_FAILED.
                val reply = argument as Reply
                val label = this.label
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailure(result)
                    value = result
                } else {
                    ResultChecks.throwIfFailure(result)
                    val fetch = ServerTask(this.input, this.subject, null, 3)
                    this.label = 1
                    value = Dispatch.runOn(BackgroundDispatcher.instance, fetch, this)
                    if (value == suspended) {
                        return suspended
                    }
                }
                val outcome = value as Result<*>
                val songsState = output as MutableValue
                if (outcome.isSuccess) {
                    val songs = outcome.getOrNull() as List<*>
                    songsState.value = songs
                    // Each element must be a ServerSong. An element of any other type throws a
                    // cast error before any reply is sent, although the state already holds the
                    // list by then.
                    val list = songs.map { item ->
                        val song = item as ServerSong
                        mapOf(
                            "id" to song.id,
                            "title" to song.title,
                            "artist" to song.artist,
                            "songBookNumber" to song.songBookNumber,
                            "isReady" to song.isReady
                        )
                    }
                    reply.success(list)
                }
                val error = outcome.exceptionOrNull()
                if (error != null) {
                    val message = error.message
                    reply.error("SERVER_SONGS_FAILED", message ?: "Server song load failed.", null)
                }
                return unit
            }
            14 -> {
                // Runs the batch service with the context, the item list and the optional Int
                // captured in `argument`, and returns its value wrapped in a Result. Progress goes
                // through the relay to `output`.
                val label = this.label
                val outcome: Result<Any?>
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailure(result)
                    outcome = result as Result<Any?>
                } else {
                    ResultChecks.throwIfFailure(result)
                    val progress = ProgressRelay(output, null, 1)
                    this.label = 1
                    val sent = BatchService.instance.process(this.input as Context, this.subject as ArrayList<*>, argument as Int?, progress, this)
                    if (sent == suspended) {
                        return suspended
                    }
                    // the service hands back the bare result value; box it again
                    outcome = Result.success(sent)
                }
                return outcome
            }
            15 -> {
                // Playback clock poller: every 400 ms it sends the position, the playing flag, the
                // instance identity and the rate on the "karClock" event. A null clock returns
                // Unit at once.
                val player = argument as PlaybackClock?
                val label = this.label
                val current: PlaybackClock
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    current = this.subject as PlaybackClock
                    ResultChecks.throwIfFailure(result)
                } else {
                    ResultChecks.throwIfFailure(result)
                    if (player == null) {
                        return unit
                    }
                    current = player
                }
                // Each pass spills the clock in use to `subject` and compares it by identity with
                // the captured one. As long as they are the same instance, the loop keeps ticking.
                while (player === current) {
                    // A failing position or playing query falls back to 0 or false, so one bad
                    // read does not stop the loop. A failing `rate()` throws inside the try and
                    // skips that tick.
                    val position = runCatching { current.position() }.getOrDefault(0L)
                    val playing = runCatching { current.isPlaying() }.getOrDefault(false)
                    val sender = output as EventSender
                    try {
                        sender.send(
                            mapOf(
                                "pos" to position,
                                "playing" to playing,
                                "player" to System.identityHashCode(current),
                                "rate" to current.rate()
                            ),
                            "karClock"
                        )
                    } catch (e: Throwable) {
                        // a failed tick is skipped
                    }
                    this.subject = current
                    this.label = 1
                    if (CoroutineHelpers.sleep(400L, this) == suspended) {
                        return suspended
                    }
                }
                return unit
            }
            16 -> {
                // Score screen timeout: only when the screen state shows Score, the body waits the
                // configured delay and then leaves the score screen.
                val screen = this.subject as MutableValue
                val label = this.label
                val score = DisplayMode.Score
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailure(result)
                } else {
                    ResultChecks.throwIfFailure(result)
                    if (screen.value != score) {
                        return unit
                    }
                    // The delay is clamped to 3..30 seconds: 10 gives 10000 ms, 1 gives 3000 ms
                    // and 45 gives 30000 ms.
                    val delayMs = ((argument as MutableValue).value as AppSettings).scoreDelaySeconds.coerceIn(3, 30) * 1000L
                    this.label = 1
                    if (CoroutineHelpers.sleep(delayMs, this) == suspended) {
                        return suspended
                    }
                }
                // The screen is checked again after the wait, because it may have moved away from
                // Score meanwhile. If it is still Score, the value in `output` is cleared and the
                // screen goes to Song when the queue has entries, or to Standby otherwise.
                if (screen.value == score) {
                    (output as MutableValue).value = null
                    screen.value = if (!(this.input as SongQueue).isEmpty()) DisplayMode.Song else DisplayMode.Standby
                }
                return unit
            }
            17 -> {
                // Single-flight runner: builds an ActiveCall from the receiver's job and the
                // payload, and publishes it as the latest call. It cancels and waits for any
                // previous call (label 1), then runs the block in `output` with the payload (label
                // 2) and returns its value.
                val latest = argument as AtomicReference<ActiveCall?>
                val label = this.label
                val call: ActiveCall
                if (label == 0) {
                    ResultChecks.throwIfFailure(result)
                    val scope = this.input as TaskScope
                    val job = CoroutineHelpers.jobOf(scope.scopeContext())
                    val payload = (this.subject as OneArgFunction).invoke(scope)
                    call = ActiveCall(job, payload)
                    // `getAndSet` publishes this call before the previous one is cancelled, so a
                    // call started meanwhile replaces this one and will cancel it in turn.
                    val previous = latest.getAndSet(call)
                    if (previous != null) {
                        this.input = call
                        this.label = 1
                        if (CoroutineHelpers.cancelAndWait(previous.job, this) == suspended) {
                            return suspended
                        }
                    }
                } else if (label == 1) {
                    call = this.input as ActiveCall
                    ResultChecks.throwIfFailure(result)
                } else if (label == 2) {
                    // Label 2 skips the setup and goes straight to the try, where the block's
                    // result is checked.
                    call = this.input as ActiveCall
                } else {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                val value: Any?
                try {
                    if (label == 2) {
                        ResultChecks.throwIfFailure(result)
                        value = result
                    } else {
                        val block = output as TwoArgFunction
                        val payload = call.payload
                        this.input = call
                        this.label = 2
                        value = block.invoke(payload, this)
                        if (value == suspended) {
                            return suspended
                        }
                    }
                } catch (e: Throwable) {
                    // clear the slot unless a newer call has replaced it
                    while (!latest.compareAndSet(call, null) && latest.get() === call) {
                    }
                    throw e
                }
                // The same clearing runs on normal completion. The loop retries only while the
                // slot still holds this call, and leaves the slot alone once another call has
                // replaced it. For example, a slot holding this call is set to null, while a slot
                // holding a newer call is unchanged.
                while (!latest.compareAndSet(call, null) && latest.get() === call) {
                }
                return value
            }
            else -> {
                // Coordinator body: wraps the coordinator in a handle and runs the coordinated
                // task through `runWith`, passing the receiver scope, the three-argument function
                // and the result slot. It returns Unit once that finishes, or the suspension
                // marker while the task is suspended.
                val coordinator = this.subject as Coordinator
                val label = this.label
                var value: Any? = unit
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwIfFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    ResultChecks.throwIfFailure(result)
                    val scope = this.input as TaskScope
                    val handle = CoordinatorHandle(coordinator)
                    val work = CoordinatedTask(scope, argument as ThreeArgFunction, output as ResultSlot, handle, null)
                    this.label = 1
                    if (Flows.runWith(coordinator, work, this) == suspended) {
                        value = suspended
                    }
                }
                return value
            }
        }
    }
}
