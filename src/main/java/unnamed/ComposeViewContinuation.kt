/*
 * A two-argument suspend lambda is written out by hand, and caseIndex chooses which of two bodies
 * it runs. invoke casts its arguments, builds a fresh instance through create, and starts
 * invokeSuspend with the unit value. The label field records whether a body is starting (0) or
 * resuming after its single suspension point (1). Case 0 collects target through a
 * ForwardingCollector that feeds argument. Case 1 runs a RunLoopBlock on the runner's runContext
 * and then checks the view's composition context tag.
 */
package unnamed

import android.view.View
import com.zaltazo.vendoke.R

// Case 0 collects a state stream into a sink and never completes normally;
// case 1 runs a composition runner and clears the view's composition context tag afterwards.
class ComposeViewContinuation(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    continuation: CoroutineContinuation?,
    @JvmField val caseIndex: Int,
) : SuspendLambdaBase(2, continuation),
    BiCallable {

    /**
     * Any value other than 0 or 1 at resumption ends in the illegal-state error below.
     */
    @JvmField
    var label = 0

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val unit = UnitValue.INSTANCE
        val taskScope = scope as TaskScope?
        val completion = continuation as CoroutineContinuation?
        return when (caseIndex) {
            0 -> {
                (create(completion, taskScope) as ComposeViewContinuation).invokeSuspend(unit)
                // Case 0 returns the suspension marker even if invokeSuspend gave back something
                // else, so callers only see it finish by throwing.
                SuspendMarker.COROUTINE_SUSPENDED
            }
            else -> (create(completion, taskScope) as ComposeViewContinuation).invokeSuspend(unit)
        }
    }

    /**
     * The value parameter is ignored, and the new instance takes the same target and argument. The
     * casts fail at creation time if either has the wrong type for the chosen case.
     */
    override fun create(continuation: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        return when (caseIndex) {
            0 -> ComposeViewContinuation(target as StateStream?, argument as StateSink?, continuation, 0)
            else -> ComposeViewContinuation(target as CompositionRunner?, argument as View?, continuation, 1)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        return when (caseIndex) {
            0 -> {
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val stream: Collectable = target as StateStream
                        val collector = ForwardingCollector(3, argument as StateSink?)
                        // The label is set before collect runs, so a later resume enters branch 1
                        // and does not start collecting a second time.
                        label = 1
                        if (stream.collect(collector, this) === suspended) {
                            return suspended
                        }
                    }
                    // On resume, a failed collection is rethrown here, and any other resume falls
                    // through to the throw below.
                    1 -> ResultChecks.throwOnFailure(result)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // A collect that returns without suspending ends in NothingValueException, so this
                // case never produces a normal result.
                throw NothingValueException()
            }
            else -> {
                val runner = target as CompositionRunner
                val view = argument as View
                val unit = UnitValue.INSTANCE
                // failure captures whatever the run threw, so the tag check below runs on both
                // paths before anything is rethrown.
                val failure: Throwable? = when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        try {
                            label = 1
                            val outcome = ContextSwitch.withContext(runner.runContext, RunLoopBlock(2, null, 0), this)
                            // A non-suspended outcome is replaced by unit, so only a real
                            // suspension returns early, with label already set to 1.
                            if ((if (outcome !== suspended) unit else outcome) === suspended) {
                                return suspended
                            }
                            null
                        } catch (e: Throwable) {
                            e
                        }
                    }
                    // On resume, a failed result becomes the failure to rethrow after cleanup, and
                    // a success gives null.
                    1 -> try {
                        ResultChecks.throwOnFailure(result)
                        null
                    } catch (e: Throwable) {
                        e
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // The tag is cleared both after a normal end and before a failure is rethrown.
                if (ViewTags.compositionContext(view) === runner) {
                    view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                }
                if (failure != null) {
                    throw failure
                }
                // Both bodies finish with unit, and the runner's own outcome is discarded.
                unit
            }
        }
    }
}
