/*
 * Starts a session on an attached node by handing the block to its coordinator. An existing
 * session handler leads to a diagnostics check instead, and an unattached node gets only a
 * warning.
 */
package unnamed

private val sessionHandler = SessionModifier(DefaultValueProvider.DEFAULT)

/**
 * Starts a text input session for this node and runs [block] in it.
 */
internal suspend fun SessionNode.establishSession(
    block: SuspendTask
) {
    if (node.isAttached) {
        val coordinator = NodeLookup.coordinatorOf(this)
        val values = NodeLookup.sessionOf(this).sessionValues as ValueMap
        // A session is attached only when no sessionHandler entry exists among the node's session
        // values.
        if (NodeLookup.find(values, sessionHandler) == null) {
            coordinator.attachSession(block)
        } else {
            Diagnostics.check()
        }
    } else {
        Diagnostics.warn("establishTextInputSession called from an unattached node")
    }
}

/**
 * Returns Nothing, so a caller never continues past it; a coordinator that is not an Attacher
 * makes the cast throw ClassCastException.
 */
private suspend fun Coordinator.attachSession(
    block: Function2<Any?, Any?, Any?>
): Nothing = (this as Attacher).runSession(block)
