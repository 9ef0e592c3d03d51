/*
 * Drives a Dp value toward one of four targets chosen by the latest interaction. Press, hover and
 * focus each have their own target, and anything else, including null, uses the default. animateTo
 * animates and records the interaction, while animateToTarget snaps to the stored target without
 * animating.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.unit.Dp

class SpringStateAnimator(
    var defaultTarget: Dp,
    var pressedTarget: Dp,
    var hoveredTarget: Dp,
    var focusedTarget: Dp,
) {
    val animatable = Animatable(defaultTarget, Dp.VectorConverter)
    /**
     * Last interaction requested through animateTo; animateToTarget reads it.
     */
    var targetState: Interaction? = null

    /**
     * Interaction whose target was last applied; it is passed to animateElevation as the previous
     * interaction.
     */
    var currentState: Interaction? = null

    suspend fun animateTo(target: Interaction?) {
        val targetValue = when (target) {
            is PressInteraction.Press -> pressedTarget
            is HoverInteraction.Enter -> hoveredTarget
            is FocusInteraction.Focus -> focusedTarget
            else -> defaultTarget
        }
        targetState = target
        try {
            // The early return still runs the finally, so currentState follows the new interaction
            // even when the value already matches.
            if (animatable.targetValue == targetValue) return
            animatable.animateElevation(targetValue, currentState, target)
        } finally {
            currentState = target
        }
    }

    suspend fun animateToTarget() {
        val targetValue = when (targetState) {
            is PressInteraction.Press -> pressedTarget
            is HoverInteraction.Enter -> hoveredTarget
            is FocusInteraction.Focus -> focusedTarget
            else -> defaultTarget
        }
        // Skips the snap when the animatable already aims at this value, and then currentState
        // stays unchanged.
        if (animatable.targetValue == targetValue) return
        try {
            animatable.snapTo(targetValue)
        } finally {
            currentState = targetState
        }
    }
}
