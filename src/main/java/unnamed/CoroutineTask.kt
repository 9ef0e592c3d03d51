/*
 * Runs one of twelve suspend bodies chosen by caseIndex, each with exactly one suspending call,
 * over values captured in scope and first to fourth. A caller enters through g. It asks l for a
 * fresh copy bound to the new continuation, copying the captured slots and, for most cases,
 * storing the receiver in scope. It then runs p on that copy. p tracks its position in label: 0
 * runs the setup up to the suspending call, 1 resumes after it, and any other value reports an
 * error and returns null. The fallback body nests a case-10 task, and case 9 reuses first and
 * scope to carry its own state across the suspension.
 */
package unnamed

import android.content.Context

/**
 * Suspend lambda shared by several call sites: [caseIndex] selects the body that runs,
 * while [scope] and [first] to [fourth] hold the values that body captured.
 */
class CoroutineTask : h72, vg0 {
    /**
     * Fixed when the object is built, and l passes the same index to every copy, so a copy always
     * runs the same body. Values outside 0 to 10 run the fallback body, and l rebuilds such tasks
     * with index 11.
     */
    val caseIndex: Int
    /**
     * Declared var because case 9 overwrites it with the observer registration before suspending
     * and reads it back when resumed.
     */
    var first: Any? = null
    /**
     * The meaning of second to fourth depends on caseIndex. Some constructors fill the slots in a
     * different order from their parameter list, and l's casts undo that order, so both must
     * change together.
     */
    val second: Any?
    val third: Any?
    val fourth: Any?
    var label: Int = 0
    /**
     * Holds the invocation receiver for cases 0, 1, 4, 5, 9, 10 and the fallback. For cases 2, 3,
     * 6, 7 and 8 it holds a captured value instead. Case 9 later replaces it with its job so the
     * job survives the suspension.
     */
    var scope: Any? = null

    /**
     * Builds case 4 with context in first, onUpdate in second, settings in third and callback in
     * fourth. l's case-4 branch casts these slots back in exactly this layout.
     */
    constructor(settings: AppSettings?, continuation: eu?, onUpdate: hg0?, callback: bn0?, context: Context?) : super(2, continuation) {
        caseIndex = 4
        first = context
        third = settings
        fourth = callback
        second = onUpdate
    }

    /**
     * Builds case 10. The fallback body also calls this constructor directly with a null
     * continuation to build the nested task it runs.
     */
    constructor(target: bm1?, primaryHandler: wg0?, secondaryHandler: hg0?, wrapper: um1?, continuation: eu?) : super(2, continuation) {
        caseIndex = 10
        first = target
        third = primaryHandler
        second = secondaryHandler
        fourth = wrapper
    }

    /**
     * Builds case 9 and leaves first and scope unset: l fills scope with the receiver, and p later
     * stores the job and registration there.
     */
    constructor(owner: fp1?, clock: ep1?, extra: m71?, continuation: eu?) : super(2, continuation) {
        caseIndex = 9
        second = owner
        third = clock
        fourth = extra
    }

    /**
     * Generic form used for indexes 0, 1, 5 and 11; l assigns scope afterwards from the receiver.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, continuation: eu?, index: Int) : super(2, continuation) {
        caseIndex = index
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Generic form for indexes 2, 3, 7 and 8, where scope carries a captured value and the
     * receiver is not kept.
     */
    constructor(scopeValue: Any?, first: Any?, second: Any?, third: Any?, fourth: Any?, continuation: eu?, index: Int) : super(2, continuation) {
        caseIndex = index
        scope = scopeValue
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Builds case 6, storing settings in scope rather than a receiver, so l's case-6 branch copies
     * scope forward instead of the receiver.
     */
    constructor(settings: AppSettings?, id: String?, callback: bn0?, context: Context?, onUpdate: hg0?, continuation: eu?) : super(2, continuation) {
        caseIndex = 6
        scope = settings
        first = id
        third = callback
        fourth = context
        second = onUpdate
    }

    /**
     * Entry point with receiver p1 and continuation p2. It never runs p on this object; it always
     * works on a fresh copy from l started with label 0, so the same lambda can be invoked more
     * than once.
     */
    override fun g(p1: Any?, p2: Any?): Any? {
        val unit = of2.a
        return when (caseIndex) {
            0 -> {
                (l(p2 as eu?, p1) as CoroutineTask).p(unit)
                ov.COROUTINE_SUSPENDED
            }
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10 -> (l(p2 as eu?, p1) as CoroutineTask).p(unit)
            else -> (l(p2 as eu?, p1) as CoroutineTask).p(unit)
        }
    }

    /**
     * Copies the captured slots into a new task tied to continuation. Only the branches ending in
     * also store receiver; the others keep the existing scope value and ignore receiver.
     */
    override fun l(continuation: eu?, receiver: Any?): eu {
        return when (caseIndex) {
            0 -> CoroutineTask(first, second, third, fourth, continuation, 0).also { task -> task.scope = receiver }
            1 -> CoroutineTask(first, second, third, fourth, continuation, 1).also { task -> task.scope = receiver }
            // Cases 2, 3, 7 and 8 carry scope forward as captured data, so the receiver passed in
            // here is discarded.
            2 -> CoroutineTask(scope, first, second, third, fourth, continuation, 2)
            3 -> CoroutineTask(scope, first, second, third, fourth, continuation, 3)
            4 -> CoroutineTask(third as AppSettings?, continuation, second as hg0?, fourth as bn0?, first as Context?).also { task -> task.scope = receiver }
            5 -> CoroutineTask(first, second, third, fourth, continuation, 5).also { task -> task.scope = receiver }
            6 -> CoroutineTask(scope as AppSettings?, first as String?, third as bn0?, fourth as Context?, second as hg0?, continuation)
            7 -> CoroutineTask(scope, first, second, third, fourth, continuation, 7)
            8 -> CoroutineTask(scope, first, second, third, fourth, continuation, 8)
            9 -> CoroutineTask(second as fp1?, third as ep1?, fourth as m71?, continuation).also { task -> task.scope = receiver }
            10 -> CoroutineTask(first as bm1?, third as wg0?, second as hg0?, fourth as um1?, continuation).also { task -> task.scope = receiver }
            else -> CoroutineTask(first, second, third, fourth, continuation, 11).also { task -> task.scope = receiver }
        }
    }

    /**
     * Each branch follows the same shape: label 0 does the setup, sets label to 1 and returns
     * COROUTINE_SUSPENDED if the call suspends. A later call with label 1 picks up the result and
     * finishes.
     */
    override fun p(result: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val session = third as k8
                val node = first as x8
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                val error: Throwable
                // On resume this branch always ends in the catch, because jp is thrown right after
                // result is handled. Either way, session.c is cleared and an error is rethrown.
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        gb1.C(result)
                        throw jp()
                    } catch (e: Throwable) {
                        error = e
                    }
                } else {
                    gb1.C(result)
                    val coroutineScope = scope as nv
                    val view = node.h
                    val inputManager = bn0(view)
                    val inputSession = yu0(node.h, h8(fourth as su0?), inputManager)
                    // pf.W receives an f built from session and inputManager only while b62.a is
                    // true; otherwise this step is skipped.
                    if (b62.a) {
                        pf.W(coroutineScope, null, f(session, inputManager, null, 4), 3)
                    }
                    // The optional second slot gets the new yu0 before it is published in
                    // session.c and before node.a runs.
                    val onStart = second as hg0?
                    if (onStart != null) {
                        onStart.a(inputSession)
                    }
                    // session.c refers to this yu0 only while node.a is pending. Both the
                    // immediate failure path and the resume path reset it to null before
                    // rethrowing.
                    session.c = inputSession
                    try {
                        label = 1
                        node.a(inputSession, this)
                        return suspended
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                session.c = null
                throw error
            }
            1 -> {
                val handler = third as xi
                val owner = second as gt
                val node = first as ag2
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    gb1.C(result)
                } else {
                    gb1.C(result)
                    val receiver = scope as zw1
                    // node.e is assigned before node.a is called with the ja and qf built just
                    // below, so those calls run with e already set.
                    node.e = gt.H0(owner, handler)
                    val first = ja(owner, fourth as dp0?, receiver, 2)
                    val second = qf(owner, node, handler, 2)
                    label = 1
                    if (node.a(first, second, this) === suspended) {
                        return suspended
                    }
                }
                return of2.a
            }
            2 -> {
                val owner = scope as xu0
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                var error: Throwable? = null
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        gb1.C(result)
                    } catch (e: Throwable) {
                        error = e
                    }
                } else {
                    gb1.C(result)
                    // Any throw from building the pipeline or from the first a call is kept in
                    // error rather than leaving early, so o6.i(owner) below still runs.
                    try {
                        val source = iu(first as t91?, 0)
                        val flow = j01(source, null)
                        val wrapped = a31(24, flow)
                        val collector = xl(owner, second as na2?, third as v92?, fourth as nl0?, 1)
                        label = 1
                        if (wrapped.a(collector, this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                // Runs after both normal completion and failure, on first run and on resume,
                // before any stored error is rethrown.
                o6.i(owner)
                if (error != null) {
                    throw error
                }
                return of2.a
            }
            3 -> {
                val unit = of2.a
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    gb1.C(result)
                } else {
                    gb1.C(result)
                    val receiver = scope as oi
                    val field = first as da2
                    val style = (second as xu0).a
                    val layout = (third as wa2).a
                    val mapping = fourth as xc1
                    // label is set before the offset and rectangle are computed, so an exception
                    // in those steps leaves label at 1.
                    label = 1
                    val offset = mapping.c(db2.d(field.b))
                    val rect: kp1
                    // Picks the rectangle for the caret offset. With text length 10: offset 3 uses
                    // b(3); offset 10 is past the end and uses b(9). Offset 0 with empty text uses
                    // the fallback rectangle.
                    if (offset < layout.a.a.i.length) {
                        rect = layout.b(offset)
                    } else if (offset != 0) {
                        rect = layout.b(offset - 1)
                    } else {
                        // The fallback is 1 wide at the origin, with its fourth coordinate taken
                        // from the low 32 bits of size.
                        val size = c92.b(style.b, style.g, style.h)
                        rect = kp1(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
                    }
                    val outcome = receiver.a(rect, this)
                    // Because unit replaces any outcome other than COROUTINE_SUSPENDED, this body
                    // finishes with unit once receiver.a completes without suspending.
                    if ((if (outcome !== suspended) unit else outcome) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            4 -> {
                val settings = third as AppSettings?
                val context = first as Context?
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                var value: Any? = null
                var error: Throwable? = null
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        gb1.C(result)
                        value = result
                    } catch (e: Throwable) {
                        error = e
                    }
                } else {
                    gb1.C(result)
                    try {
                        val task = DeactivationTask(context, settings, null)
                        scope = null
                        label = 1
                        // ic1.u runs DeactivationTask with the limit 25000; its result, or the
                        // value delivered on resume, becomes value.
                        value = ic1.u(25000L, task, this)
                        if (value === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                // A thrown error and a failed cast to is1 both become hs1. Since hs1 maps to a
                // null response below, both are reported as DEACTIVATION_TIMEOUT, not as a
                // failure.
                val outcome: Any? = if (error != null) {
                    hs1(error)
                } else {
                    try {
                        value as is1?
                    } catch (e: Throwable) {
                        hs1(e)
                    }
                }
                // Null means the request did not finish within the timeout.
                val response = (if (outcome is hs1) null else outcome) as is1?
                val callback = fourth as bn0
                val onUpdate = second as hg0?
                if (response == null) {
                    callback.p("DEACTIVATION_TIMEOUT",
                            "Request timed out. Check your internet connection and try again.", null)
                } else {
                    // When h is not hs1, the settings are stored without the license and a success
                    // map is sent. When is1.a yields a failure, DEACTIVATION_FAILED is sent with
                    // its message or a fallback text.
                    val responseValue = response.h
                    if (responseValue !is hs1) {
                        AppActions.updateSettings(onUpdate, context, AppActions.withoutLicense(settings))
                        callback.A(r21.V(mg1("title", "Deactivation Success"),
                                mg1("message", "License released from this device.")))
                    }
                    val failure = is1.a(responseValue)
                    if (failure != null) {
                        val message = failure.message
                        callback.p("DEACTIVATION_FAILED", message ?: "License release failed.", null)
                    }
                }
                return of2.a
            }
            5 -> {
                val callback = fourth as bn0
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                var value: Any? = null
                var error: Throwable? = null
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        gb1.C(result)
                        value = result
                    } catch (e: Throwable) {
                        error = e
                    }
                } else {
                    gb1.C(result)
                    val context = first as Context?
                    val bytes = second as ByteArray?
                    val name = third as String?
                    try {
                        val dispatcher = dz.j
                        val task = FileTask(context, bytes, name, null, 2)
                        scope = null
                        label = 1
                        // pf.e0 runs FileTask on dz.j. As in case 4, a thrown error or failed
                        // String cast becomes hs1, so the callback gets either the result string
                        // or a SAVE_FAILED error.
                        value = pf.e0(dispatcher, task, this)
                        if (value === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                val outcome: Any? = if (error != null) {
                    hs1(error)
                } else {
                    try {
                        value as String?
                    } catch (e: Throwable) {
                        hs1(e)
                    }
                }
                // A successful save can pass a null string here, since the cast above accepts
                // null.
                if (outcome !is hs1) {
                    callback.A(outcome as String?)
                }
                val failure = is1.a(outcome)
                if (failure != null) {
                    val message = failure.message
                    callback.p("SAVE_FAILED", message ?: "Could not save the PDF.", null)
                }
                return of2.a
            }
            6 -> {
                val id = first as String?
                val context = fourth as Context?
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                val value: Any?
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    gb1.C(result)
                    value = result
                } else {
                    gb1.C(result)
                    val dispatcher = dz.j
                    val task = CheckTask(context, id, null, 0)
                    label = 1
                    value = pf.e0(dispatcher, task, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // CheckTask must yield a Boolean. Settings change only when it is true and the
                // stored activeId still equals id; callback.A receives the flag in every case.
                val succeeded = value as Boolean
                if (succeeded && (scope as AppSettings).activeId == id) {
                    AppActions.updateSettings(second as hg0?, context,
                            AppSettings.copyWith(scope as AppSettings?, null, null, null, null, null, null, 0L, 0L, null, null, null,
                            null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0,
                            0, 0, 0, false, 0, false, false, 0, 0, "", 0, 0, 0, false, 0, 0, false, false,
                            false, null, false, 0, 0, 0, 0, null, 0, -1, 16777151))
                }
                (third as bn0).A(succeeded)
                return of2.a
            }
            7 -> {
                val callback = fourth as bn0
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                val value: Any?
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    gb1.C(result)
                    value = result
                } else {
                    gb1.C(result)
                    val dispatcher = dz.j
                    val task = SearchTask(scope as Context?, first as AppSettings?, second as String?, null, 1)
                    label = 1
                    value = pf.e0(dispatcher, task, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // h is either an hs1 failure or a SearchResult. The success path and the failure
                // path below are each guarded separately.
                val outcome = (value as is1).h
                val onResults = third as vg0
                if (outcome !is hs1) {
                    val found = outcome as SearchResult
                    val items = found.items
                    val coinOperatedAllowed = found.coinOperatedAllowed
                    // Each entry's numeric id is itemId.hashCode() as a Long with the sign bit
                    // masked off, so it is never negative. A hash of 5 stays 5; a hash of -1
                    // becomes 9223372036854775807.
                    val list = ArrayList<Any?>(sn.m0(items))
                    for (item in items as Iterable<SearchItem>) {
                        val itemId = item.id
                        list.add(MediaEntry(itemId.hashCode().toLong() and 0x7fffffffffffffffL, item.title, itemId, item.detail,
                                "youtube:" + itemId))
                    }
                    // onResults gets the mapped list and the flag first. The callback then gets a
                    // map with count, for example 3 for three items, and coinOperatedAllowed.
                    onResults.g(list, coinOperatedAllowed)
                    val pairs = arrayOf(mg1("count", list.size), mg1("coinOperatedAllowed", coinOperatedAllowed))
                    callback.A(r21.V(*pairs))
                }
                val failure = is1.a(outcome)
                if (failure != null) {
                    val message = failure.message
                    callback.p("YOUTUBE_SEARCH_FAILED", message ?: "YouTube search failed.", null)
                }
                return of2.a
            }
            8 -> {
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                val value: Any?
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    gb1.C(result)
                    value = result
                } else {
                    gb1.C(result)
                    val dispatcher = dz.j
                    val task = ListLoadTask(first as Context?, second as ListSource?, null, 8)
                    label = 1
                    value = pf.e0(dispatcher, task, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                val list = value as List<*>
                // The loaded list is applied with the captured third and fourth slots. Only after
                // that is b called on the captured scope value, which here is data, not the
                // receiver.
                AppActions.applyLoadedList(third as r22?, fourth as t91?, list)
                (scope as fg0).b()
                return of2.a
            }
            9 -> {
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                val registration: j3
                val job: dp0
                var error: Throwable? = null
                if (state == 0) {
                    gb1.C(result)
                    // The job comes from the receiver scope and is saved in scope before
                    // suspending, so the cleanup below can compare it with runner.c.
                    job = o6.G((scope as nv).g())
                    val runner = second as fp1
                    // These checks run before any observer is registered, so a throw here leaves
                    // nothing to undo. Any state ordered at or before ShuttingDown, a stored close
                    // cause, or an existing runner.c all stop the start.
                    synchronized(runner.b) {
                        val closeCause = runner.d
                        if (closeCause != null) {
                            throw closeCause
                        }
                        // The check uses runner.t as a property, while runner.t() is also called
                        // as a function below; the two are distinct members.
                        if ((runner.t.getValue() as cp1).compareTo(cp1.ShuttingDown) <= 0) {
                            throw IllegalStateException("Recomposer shut down")
                        }
                        if (runner.c != null) {
                            throw IllegalStateException("Recomposer already running")
                        }
                        runner.c = job
                        runner.t()
                    }
                    // h22.h is replaced by rn.B0(h22.h, observer) while holding the lock on h22.c,
                    // so concurrent registrations do not overwrite one another. The j3 built next
                    // is undone by f() at the end.
                    val observer = n8(3, second as fp1)
                    h22.f(h22.a)
                    synchronized(h22.c) {
                        h22.h = rn.B0(h22.h, observer)
                    }
                    registration = j3(23, observer)
                    val composition = (second as fp1).w
                    var stateFlow: c52
                    var current: ii1
                    var updated: ii1
                    // Add this composition to the shared state, retrying until the compare-and-set succeeds.
                    do {
                        stateFlow = fp1.x
                        current = stateFlow.getValue() as ii1
                        val marker = m4.K
                        val entries = current.j
                        // Entries form a chain keyed by composition, each holding a pair of links,
                        // with marker at the ends. A composition already present leaves current
                        // unchanged, and the loop exits.
                        if (entries.containsKey(composition)) {
                            updated = current
                        } else if (current.isEmpty()) {
                            val newEntries = entries.a(composition, hw0(marker, marker))
                            updated = ii1(composition, composition, newEntries)
                        } else {
                            // Otherwise the old last keeps its first link and gets the new
                            // composition as its second. The new entry links back to the old last
                            // and forward to marker, and becomes the new last.
                            val last = current.i
                            val lastLinks = entries.get(last)!! as hw0
                            val newEntries = entries.a(last, hw0(lastLinks.a, composition)).a(composition, hw0(last, marker))
                            updated = ii1(current.h, composition, newEntries)
                        }
                    } while (current !== updated && !stateFlow.h(current, updated))
                    try {
                        val owner = second as fp1
                        // owner.w() is read under owner.b, then s() is called on each element
                        // outside the lock.
                        val compositions = synchronized(owner.b) {
                            owner.w()
                        }
                        val size = compositions.size
                        for (i in 0 until size) {
                            (compositions.get(i) as wr).s()
                        }
                        val block = ri(third as ep1?, fourth as m71?, null, 13)
                        // job and registration are parked in scope and first so the label-1 branch
                        // can restore them after y21.u resumes this task.
                        scope = job
                        first = registration
                        label = 1
                        val outcome = y21.u(block, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        error = e
                    }
                } else {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Restores what the first run parked before suspending.
                    registration = first as j3
                    job = scope as dp0
                    try {
                        gb1.C(result)
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                // Cleanup runs after success, failure or resume: the observer registration is
                // undone first, then the runner state.
                registration.f()
                val runner = second as fp1
                synchronized(runner.b) {
                    // runner.c is cleared only if it still holds this run's job, so a job
                    // installed by a later run is not dropped.
                    if (runner.c === job) {
                        runner.c = null
                    }
                    runner.t()
                }
                zq0.f((second as fp1).w)
                // Any stored error is rethrown only after all cleanup has finished.
                if (error != null) {
                    throw error
                }
                return of2.a
            }
            10 -> {
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    gb1.C(result)
                } else {
                    gb1.C(result)
                    val coroutineScope = scope as nv
                    val target = first as bm1
                    // The e82 receives the receiver scope and the captured handlers, and runs
                    // against target through en2.m.
                    val block = e82(coroutineScope, third as wg0?, second as hg0?, fourth as um1?, null, 0)
                    label = 1
                    if (en2.m(target, block, this) === suspended) {
                        return suspended
                    }
                }
                return of2.a
            }
            else -> {
                val unit = of2.a
                val suspended = ov.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        hc2.a("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    gb1.C(result)
                } else {
                    gb1.C(result)
                    val target = scope as bm1
                    // Builds the p92 and q6 handlers from the captured slots and the um1 wrapper
                    // around the bm1 held in scope.
                    val primaryHandler = p92(first as nv?, second as t91?, third as z81?, null)
                    val secondaryHandler = q6(fourth as t91?, 2)
                    label = 1
                    val wrapper = um1(target)
                    // The nested task uses the case-10 constructor, so this body hands target, the
                    // handlers and the wrapper to case 10 through y21.u. It finishes with unit
                    // unless that call suspends.
                    val outcome = y21.u(CoroutineTask(target, primaryHandler, secondaryHandler, wrapper, null), this)
                    if ((if (outcome !== suspended) unit else outcome) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
        }
    }
}
