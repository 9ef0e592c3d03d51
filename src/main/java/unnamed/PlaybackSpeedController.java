/*
 * Keeps position bounds and offset state for speed adjustment. Every time field starts at a
 * sentinel that the code treats as unset, and speeds default to 0.97 to 1.03 around 1.0.
 * updateTargetOffset picks an effective target: unset when targetOffset is unset, otherwise
 * currentOffset if set, otherwise targetOffset clamped to whichever of minOffset and maxOffset are
 * set. When that effective target changes, it is stored and the adjustment history is reset to
 * unset.
 */
package unnamed;

public final class PlaybackSpeedController {

    public final long startPosition;

    public final long endPosition;

    public long targetOffset;

    public long currentOffset;

    public long minOffset;

    public long maxOffset;

    public float minSpeed;

    public float maxSpeed;

    public float defaultSpeed;

    public long lastAdjustTime;

    public long lastTargetOffset;

    public long adjustedOffset;

    public long lastAdjustmentA;

    public long lastAdjustmentB;

    public PlaybackSpeedController(long miliseconds, long secondMiliseconds) {
        this.startPosition = miliseconds;
        this.endPosition = secondMiliseconds;
        this.targetOffset = -9223372036854775807L;
        this.currentOffset = -9223372036854775807L;
        this.minOffset = -9223372036854775807L;
        this.maxOffset = -9223372036854775807L;
        this.minSpeed = 0.97F;
        this.maxSpeed = 1.03F;
        this.defaultSpeed = 1.0F;
        this.lastAdjustTime = -9223372036854775807L;
        this.lastTargetOffset = -9223372036854775807L;
        this.adjustedOffset = -9223372036854775807L;
        this.lastAdjustmentA = -9223372036854775807L;
        this.lastAdjustmentB = -9223372036854775807L;
    }

    public final void updateTargetOffset() {
        long localTarget = this.targetOffset;
        if (localTarget != -9223372036854775807L) {
            if (this.currentOffset != -9223372036854775807L) {
                // A set currentOffset overrides the target and skips clamping altogether.
                localTarget = this.currentOffset;
            } else {
                // clamp the target into [minOffset, maxOffset] where those are set
                long min = this.minOffset;
                // For example, a target of 500 with minOffset 800 and maxOffset unset gives 800.
                if (min != -9223372036854775807L && localTarget < min) {
                    localTarget = min;
                }

                long max = this.maxOffset;
                if (max != -9223372036854775807L && localTarget > max) {
                    localTarget = max;
                }
            }
        } else {
            localTarget = -9223372036854775807L;
        }

        // Only a real change resets the history, so repeated calls with the same inputs keep
        // adjustedOffset and the last adjustment values.
        if (this.lastTargetOffset != localTarget) {
            this.lastTargetOffset = localTarget;
            this.adjustedOffset = localTarget;
            this.lastAdjustmentA = -9223372036854775807L;
            this.lastAdjustmentB = -9223372036854775807L;
            this.lastAdjustTime = -9223372036854775807L;
        }
    }
}
