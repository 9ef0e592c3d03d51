/*
 * Two hand-written suspend lambdas share this class, and the constructor that was used fixes which
 * body runs. The fields value, currentState, previousState and step hold locals across
 * suspensions: each suspension sets step and saves what it needs, and invokeSuspend restores these
 * from step on resume. The case-0 body watches one SyncState holder, reads its value each round,
 * waits on owner.pending through awaitStep, and writes the received event back into that holder.
 * The case-1 body creates a fresh holder for each wait, and a SuccessState event makes it call
 * onSuccessState. It then runs owner.mutator with a MutationBlock that wraps a case-0 instance
 * sharing that holder. When the mutation returns, the holder's final value decides whether
 * onErrorState or onLoadingState runs next.
 */
package unnamed

import java.util.concurrent.CancellationException

// Case 0 reports update events to a reporter until an error or loading state arrives;
// case 1 keeps receiving events while the scope is active and runs a mutation session for each success state.
class StateSyncContinuation : SuspendLambdaBase, BiCallable {

    /**
     * This saves a holder across a suspension, and which holder it is depends on the step being
     * saved.
     */
    @JvmField
    var currentState: SyncState? = null

    /**
     * This is the resume point: case 0 uses 0 and 1, and case 1 uses 0 to 6.
     */
    @JvmField
    var step = 0

    /**
     * create sets this to the lambda's argument, a reporter for case 0 and a scope for case 1.
     * Before each suspension it is overwritten with the scope that the resumed code needs.
     */
    @JvmField
    var value: Any? = null

    @JvmField
    val caseIndex: Int

    /**
     * For case 0 this is the holder being watched. For case 1 it keeps the holder waiting for an
     * event so that step 1 can restore it.
     */
    @JvmField
    var previousState: SyncState? = null

    @JvmField
    val owner: StateSync

    /**
     * This constructor makes caseIndex 1, the receive loop.
     */
    constructor(owner: StateSync, continuation: CoroutineContinuation?) : super(2, continuation) {
        caseIndex = 1
        this.owner = owner
    }

    /**
     * This constructor makes caseIndex 0, the watcher of the given holder.
     */
    constructor(previous: SyncState?, owner: StateSync, continuation: CoroutineContinuation?) : super(2, continuation) {
        caseIndex = 0
        previousState = previous
        this.owner = owner
    }

    /**
     * Each call runs a fresh copy made by create, so one instance can be invoked many times
     * without mixing up step state.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val unit = UnitValue.INSTANCE
        return when (caseIndex) {
            0 -> {
                val reporter = scope as StateReporter?
                (create(continuation as CoroutineContinuation?, reporter) as StateSyncContinuation).invokeSuspend(unit)
            }
            else -> {
                val taskScope = scope as TaskScope?
                (create(continuation as CoroutineContinuation?, taskScope) as StateSyncContinuation).invokeSuspend(unit)
            }
        }
    }

    /**
     * Only owner and, for case 0, the watched holder are carried over, and the call argument goes
     * into value.
     */
    override fun create(continuation: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        return when (caseIndex) {
            0 -> {
                val created = StateSyncContinuation(previousState, owner, continuation)
                created.value = value
                created
            }
            else -> {
                val created = StateSyncContinuation(owner, continuation)
                created.value = value
                created
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val unit = UnitValue.INSTANCE
        when (caseIndex) {
            0 -> {
                // This holder is shared with the case-1 loop that created this watcher, and both
                // sides read and write its value.
                val holder = previousState
                var saved: SyncState? = null
                val reporter: StateReporter?
                var resumed: Boolean
                // On resume, result is the event that awaitStep delivered.
                var received = result
                when (step) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        reporter = value as StateReporter?
                        resumed = false
                    }
                    1 -> {
                        saved = currentState
                        reporter = value as StateReporter?
                        ResultChecks.throwOnFailure(result)
                        resumed = true
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                while (true) {
                    val event: SyncEvent?
                    if (resumed) {
                        event = received as SyncEvent?
                    } else {
                        // Once the holder contains an ErrorState or LoadingState, the watcher
                        // returns unit, which ends the surrounding mutation block.
                        val current = holder!!.value
                        if (current is ErrorState || current is LoadingState) {
                            return unit
                        }
                        // Only a FailureState is passed to the reporter; any other value continues
                        // without a report.
                        val update = current as? FailureState
                        if (update != null) {
                            reporter!!.report(update)
                        }
                        // When owner.pending is null there is no wait, and null is stored as the
                        // next event.
                        val channel = owner.pending
                        if (channel != null) {
                            value = reporter
                            currentState = holder
                            // The reporter and holder are saved before awaitStep, so a resume at
                            // step 1 continues with the same pair.
                            step = 1
                            received = channel.awaitStep(this)
                            if (received === suspended) {
                                return suspended
                            }
                            saved = holder
                            resumed = true
                            continue
                        }
                        saved = holder
                        event = null
                    }
                    // The event becomes the holder's value, and the next round of the loop
                    // examines it.
                    saved!!.value = event
                    resumed = false
                }
            }
            else -> {
                // loopScope is the scope of the receive loop, and session with sessionScope belong
                // to a running mutation. holder and eventHolder both point at the SyncState of the
                // current wait.
                var scope: TaskScope? = null
                var loopScope: TaskScope? = null
                var sessionScope: TaskScope? = null
                var session: SyncState? = null
                var holder: SyncState? = null
                var eventHolder: SyncState? = null
                var received = result
                var state: Int
                // On resume, the step maps to a state: 0 goes to 3 (wait), 1 to 4 (event
                // received), and 2 to 5 (run mutation). Step 3 goes to 1, or to 2 on cancellation.
                // Steps 4 and 5 go to 0, or to 6 on cancellation, and step 6 goes to 0.
                when (step) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        loopScope = value as TaskScope?
                        state = 3
                    }
                    1 -> {
                        holder = previousState
                        eventHolder = currentState
                        loopScope = value as TaskScope?
                        ResultChecks.throwOnFailure(result)
                        state = 4
                    }
                    2 -> {
                        session = currentState
                        sessionScope = value as TaskScope?
                        ResultChecks.throwOnFailure(result)
                        state = 5
                    }
                    3 -> {
                        session = currentState
                        sessionScope = value as TaskScope?
                        state = try {
                            ResultChecks.throwOnFailure(result)
                            1
                        } catch (e: CancellationException) {
                            2
                        }
                    }
                    4, 5 -> {
                        scope = value as TaskScope?
                        state = try {
                            ResultChecks.throwOnFailure(result)
                            0
                        } catch (e: CancellationException) {
                            6
                        }
                    }
                    6 -> {
                        scope = value as TaskScope?
                        ResultChecks.throwOnFailure(result)
                        state = 0
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                while (true) {
                    val event: SyncEvent?
                    when (state) {
                        // State 0 resumes the loop on the saved scope and goes back to waiting.
                        0 -> {
                            loopScope = scope
                            state = 3
                            continue
                        }
                        1 -> {
                            // The mutation session has ended; finish it according to the last event it saw.
                            loopScope = sessionScope
                            state = try {
                                // The session holder keeps the last value written by the watcher.
                                // An ErrorState calls onErrorState at step 4, a LoadingState calls
                                // onLoadingState at step 5, and anything else goes straight back
                                // to waiting.
                                val current = session!!.value
                                if (current is ErrorState) {
                                    value = loopScope
                                    currentState = null
                                    step = 4
                                    if (StateSync.onErrorState(owner, current, this) === suspended) {
                                        return suspended
                                    }
                                } else if (current is LoadingState) {
                                    value = loopScope
                                    currentState = null
                                    step = 5
                                    if (StateSync.onLoadingState(owner, this) === suspended) {
                                        return suspended
                                    }
                                }
                                3
                            } catch (e: CancellationException) {
                                // A cancellation thrown by either handler leads to the cleanup in
                                // state 6.
                                scope = loopScope
                                6
                            }
                            continue
                        }
                        2 -> {
                            scope = sessionScope
                            state = 6
                            continue
                        }
                        3 -> {
                            // The loop ends with unit once loopScope is no longer active, and this
                            // is checked before every new wait.
                            if (!ScopeChecks.isActive(loopScope)) {
                                return unit
                            }
                            // Each wait gets a new holder, so a finished session's holder is never
                            // reused for the next event.
                            holder = SyncState()
                            val channel = owner.pending
                            if (channel != null) {
                                value = loopScope
                                currentState = holder
                                // previousState is also set so that a resume at step 1 can restore
                                // this holder.
                                previousState = holder
                                step = 1
                                received = channel.awaitStep(this)
                                if (received === suspended) {
                                    return suspended
                                }
                                eventHolder = holder
                                state = 4
                                continue
                            }
                            eventHolder = holder
                            event = null
                        }
                        4 -> event = received as SyncEvent?
                        5 -> {
                            state = try {
                                // The inner watcher shares the session holder, so whatever the
                                // mutation leaves in it is read again at state 1.
                                val inner = StateSyncContinuation(session, owner, null)
                                value = sessionScope
                                currentState = session
                                step = 3
                                val mutator = owner.mutator
                                var outcome = mutator.run(InputPriority.UserInput, MutationBlock(inner, mutator, null, 15), this)
                                // Any result other than suspension is replaced by unit, so only a
                                // real suspension returns early.
                                if (outcome !== suspended) {
                                    outcome = unit
                                }
                                if (outcome === suspended) {
                                    return suspended
                                }
                                1
                            } catch (e: CancellationException) {
                                2
                            }
                            continue
                        }
                        else -> {
                            // This is the cleanup state: it calls onLoadingState with the scope
                            // saved at cancellation, then returns to state 0 and the next wait.
                            value = scope
                            currentState = null
                            step = 6
                            if (StateSync.onLoadingState(owner, this) === suspended) {
                                return suspended
                            }
                            state = 0
                            continue
                        }
                    }
                    // Here holder and eventHolder are the same SyncState, so the event is read
                    // straight back.
                    holder!!.value = event
                    val current = eventHolder!!.value
                    // Only a SuccessState starts a mutation session, and any other event leads to
                    // another wait.
                    if (current is SuccessState) {
                        value = loopScope
                        currentState = eventHolder
                        // previousState is cleared because this holder now belongs to the session
                        // rather than to a pending wait.
                        previousState = null
                        step = 2
                        if (StateSync.onSuccessState(owner, current, this) === suspended) {
                            return suspended
                        }
                        // These are set here only when onSuccessState did not suspend, and a
                        // resume at step 2 restores them from currentState and value instead.
                        session = eventHolder
                        sessionScope = loopScope
                        state = 5
                    } else {
                        state = 3
                    }
                }
            }
        }
    }
}
