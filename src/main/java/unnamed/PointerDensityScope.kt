/*
 * A pointer-input scope passes every density and unit conversion to its host, and it also serves
 * as the continuation for a pointer handler. When it is resumed, it removes itself from the host's
 * pointerSession while holding the host lock, then resumes the wrapped waiter with the same
 * result. awaitMode parks the caller in a new CancellableWaiter and records the waiter and the
 * requested pass in fields. withTimeout launches a TimeoutTask in the host's scope and cancels
 * that task when the block finishes or throws.
 */
package unnamed

import kotlin.math.max

class PointerDensityScope(
    @JvmField val source: PointerInputHost,
    @JvmField val continuation: CancellableWaiter,
) : ScreenDensity, CoroutineContinuation {

    /**
     * This holds the waiter created by the latest awaitMode. A non-positive timeout in withTimeout
     * resumes it with a failure.
     */
    @JvmField
    var pendingContinuation: CancellableWaiter? = null

    /**
     * This is the same object as source, and the conversions below go through it.
     */
    @JvmField
    val delegate: PointerInputHost = source

    /**
     * This holds the pass given to the latest awaitMode call, and it is Main until then.
     */
    @JvmField
    var awaitPass: EventPass = EventPass.Main

    @JvmField
    val registry: EmptyEnvironment = EmptyEnvironment.INSTANCE

    /**
     * This is computed here as density times dp. Example: density 2.5 and 10dp give 25px, and
     * toDpFromPx reverses this, turning 25 back into 10.
     */
    override fun toPx(dp: Float): Float = delegate.getDensity() * dp
    override fun toDpSize(pxSize: Long): Float = delegate.toDpSize(pxSize)
    override fun roundToPx(px: Float): Int = delegate.roundToPx(px)

    /**
     * The waiter wraps the intercepted frame and is published through pendingContinuation before
     * getResult is returned, so whatever resumes pendingContinuation wakes this caller.
     */
    fun awaitMode(mode: EventPass, frame: SuspendFrame): Any? {
        val waiter = CancellableWaiter(1, CommonHelpers.intercepted(frame))
        waiter.initCancellability()
        this.awaitPass = mode
        pendingContinuation = waiter
        return waiter.getResult()
    }

    override fun toPxSize(dpSize: Long): Long = delegate.toPxSize(dpSize)
    override fun getDensity(): Float = delegate.getDensity()

    // Half of the amount by which the touch target size exceeds the bounds, per axis, packed as two floats.
    fun getCenterOffset(): Long {
        val host = source
        // The touch target size is converted from a packed dp size into a packed px size.
        val targetSize = host.toPxSize(NodeLookup.requireOwner(host).viewSettings.touchTargetSize())
        val boundsSize = host.boundsSize
        // The target size halves hold float bits, while the bounds halves are read as ints.
        // Example: a 48px target over 40px bounds gives 4, and bounds larger than the target give
        // 0.
        val dx: Float = max(0f, Float.fromBits((targetSize shr 32).toInt()) - (boundsSize shr 32).toInt()) / 2f
        val dy: Float = max(0f, Float.fromBits((targetSize and 0xFFFFFFFFL).toInt()) - (boundsSize and 0xFFFFFFFFL).toInt()) / 2f
        // dx goes into the high 32 bits and dy into the low 32, each as raw float bits.
        return (dx.toRawBits().toLong() shl 32) or (dy.toRawBits().toLong() and 0xFFFFFFFFL)
    }

    fun getViewSettings(): ViewSettings = NodeLookup.requireOwner(source).viewSettings

    override fun toDpRect(pxRect: Long): Float = delegate.toDpRect(pxRect)

    override fun getContext(): CoroutineEnvironment = registry

    /**
     * The session entry is removed while host.lock is held. The wrapped continuation is resumed
     * after the lock is released.
     */
    override fun resumeWith(result: Any?) {
        val host = source
        synchronized(host.lock) {
            host.pointerSession.remove(this)
        }
        continuation.resumeWith(result)
    }

    fun withTimeout(timeout: Long, block: BiCallable, frame: SuspendFrame): Any? {
        // As in the other hand-written state machines, a set high bit in label marks a resume of
        // this same frame.
        val timeoutFrame = if (frame is TimeoutFrame && (frame.label and Int.MIN_VALUE) != 0) {
            frame.label -= Int.MIN_VALUE
            frame
        } else {
            TimeoutFrame(this, frame)
        }
        var result = timeoutFrame.result
        val task = when (timeoutFrame.label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                // With a non-positive timeout the pending waiter fails at once, yet the timeout
                // task is still launched and the block still runs.
                if (timeout <= 0L) {
                    pendingContinuation?.resumeWith(FailureResult(TimeoutSignal(timeout)))
                }
                val launched = RuntimeHelpers.launch(source.scope(), null, TimeoutTask(timeout, this, null), 3)
                try {
                    // The task is stored in the frame before the block runs, so a resume at label
                    // 1 can still cancel it.
                    timeoutFrame.task = launched
                    timeoutFrame.label = 1
                    result = block.invoke(this, timeoutFrame)
                } catch (e: Throwable) {
                    // If the block throws synchronously, the task is cancelled before the
                    // exception propagates.
                    launched.cancel(Cancellations.DEFAULT)
                    throw e
                }
                if (result === SuspendMarker.COROUTINE_SUSPENDED) {
                    return result
                }
                launched
            }
            1 -> {
                val running = timeoutFrame.task
                try {
                    ResultChecks.throwOnFailure(result)
                } catch (e: Throwable) {
                    // A failure delivered on resume also cancels the task before it is rethrown.
                    running.cancel(Cancellations.DEFAULT)
                    throw e
                }
                running
            }
            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // After the block completes normally the timeout task is cancelled, and the block's result
        // is returned unchanged.
        task.cancel(Cancellations.DEFAULT)
        return result
    }

    override fun getFontScale(): Float = delegate.getFontScale()
    override fun toSp(px: Float): Long = delegate.toSp(px)
    override fun toDpFromInt(pxInt: Int): Float = delegate.toDpFromInt(pxInt)
    override fun toDpFromPx(px: Float): Float = px / delegate.getDensity()
    override fun toDpSizeFromFloat(v: Float): Long = delegate.toDpSizeFromFloat(v)
    override fun toSpSize(pxSize: Long): Long = delegate.toSpSize(pxSize)
}
