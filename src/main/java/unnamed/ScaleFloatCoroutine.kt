/*
 * Passes a vertical offset of the given amount to the node's offset action and returns the y
 * component that action reports; a missing action throws IllegalStateException.
 */
package unnamed

import androidx.compose.ui.geometry.Offset

internal suspend fun Owner.ScaleFloatCoroutine(scale: Float): Float {
    val scrollAction = node.config
        .entries
        .get(ActionKeys.offsetAction) as (suspend (Offset) -> Offset)?
    checkNotNull(scrollAction) { "Required value was null." }
    val range = node.config.valueOf(PropertyKeys.scrollRange)
    val offset = Offset(0.0f, scale)
    val result = scrollAction(offset)
    return result.y
}
