/*
 * Runs one of several small update bodies, each reading its input and the single captured object.
 * Two bodies copy shadow or full graphics-layer settings into a LayerScope, setting a dirty bit
 * only for fields that changed. Others forward an animation frame, a long value or a transform
 * matrix, cancel a pending continuation, clamp a scroll delta, or build an effect result. Every
 * body returns Unit except 3, 6 and the default, which return the forwarded result, the applied
 * delta and a new BoundEffectResult.
 */
package unnamed;

import androidx.compose.ui.draw.ShadowGraphicsLayerElement;

// The kind selects which of the merged lambda bodies runs.
public final class UpdateLambda extends LambdaBase implements Action {
    public final Object captured;
    public final int kind;

    public UpdateLambda(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
        super(1);
    }

    public UpdateLambda(AnimationTarget target) {
        StateMarker marker = StateMarkers.instance;
        this.kind = 2;
        this.captured = target;
        super(1);
    }

    @Override // unnamed.Action
    public final Object invoke(Object input) {
        int kind = this.kind;

        var unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                LayerScope scope = (LayerScope) input;

                ShadowGraphicsLayerElement element = (ShadowGraphicsLayerElement) this.captured;

                // Elevation is fixed at three density units, so density 2.0 gives 6 pixels.
                float elevation_px = scope.density.getDensity() * 3.0F;
                scope.setShadowElevation(elevation_px);

                var shape = element.a;
                scope.setShape(shape);

                boolean clip = element.b;
                // Compared before writing, so an unchanged clip adds no dirty bit.
                if(scope.clip != clip) {
                    scope.dirtyFlags = scope.dirtyFlags | 16384;
                    scope.clip = clip;
                }

                long ambientColor = element.c;
                scope.setAmbientShadowColor(ambientColor);

                long spotColor = element.d;
                scope.setSpotShadowColor(spotColor);
                return unit;
            }
            case 1: {
                // Each changed property sets its own bit in dirtyFlags.
                LayerScope scope = (LayerScope) input;
                GraphicsLayerSpec spec = (GraphicsLayerSpec) this.captured;

                // Fields written directly use bit 1 for scaleX, 2 for scaleY, 2048 for
                // cameraDistance, 4096 for transformOrigin, 16384 for clip and 524288 for
                // compositingStrategy; the rest go through setters. A NaN float never equals
                // itself, so a NaN value marks its bit on every call.
                float value = spec.scaleX;
                if (scope.scaleX != value) {
                    scope.dirtyFlags = scope.dirtyFlags | 1;
                    scope.scaleX = value;
                }

                value = spec.scaleY;

                if (scope.scaleY != value) {
                    scope.dirtyFlags = scope.dirtyFlags | 2;
                    scope.scaleY = value;
                }

                value = spec.alpha;
                scope.setAlpha(value);

                value = spec.shadowElevation;
                scope.setShadowElevation(value);

                value = spec.cameraDistance;
                if (scope.cameraDistance != value) {
                    scope.dirtyFlags = scope.dirtyFlags | 2048;
                    scope.cameraDistance = value;
                }

                long origin = spec.transformOrigin;

                if (scope.transformOrigin != origin) {
                    scope.dirtyFlags = scope.dirtyFlags | 4096;
                    scope.transformOrigin = origin;
                }

                var shape = spec.shape;
                scope.setShape(shape);

                boolean clip = spec.clip;

                if (scope.clip != clip) {
                    scope.dirtyFlags = scope.dirtyFlags | 16384;
                    scope.clip = clip;
                }

                long ambientColor = spec.ambientShadowColor;
                scope.setAmbientShadowColor(ambientColor);

                long spotColor = spec.spotShadowColor;
                scope.setSpotShadowColor(spotColor);

                int strategy = spec.compositingStrategy;
                if(scope.compositingStrategy != strategy) {
                    scope.dirtyFlags = scope.dirtyFlags | 524288;
                    scope.compositingStrategy = strategy;
                }
                return unit;
            }
            case 2: {
                AnimationFrame frame = (AnimationFrame) input;
                AnimationTarget complex = (AnimationTarget) this.captured;

                Object current = frame.valueState.getValue();

                StateMarker marker = StateMarkers.instance;
                // Passes the frame's current value and the velocity's float value; a velocity that
                // is not a FloatVector makes the cast throw ClassCastException.
                complex.update(current, ((FloatVector) frame.velocity).value);
                return unit;
            }
            case 3: {
                // Unboxes the number to a long, which is boxed again for the captured Action, so
                // an Integer or Double input also works, with a Double truncated.
                long value = ((Number) input).longValue();
                return ((Action) this.captured).invoke(value);
            }
            case 4: {
                Throwable cause = (Throwable) input;
                ContinuationHandle pending = ((PointerDensityScope) this.captured).pendingContinuation;
                if (pending != null) {
                    // The pending continuation is cancelled with the incoming cause before the
                    // field is cleared, so a later call finds null and cancels nothing.
                    pending.cancel(cause);
                }

                ((PointerDensityScope) this.captured).pendingContinuation = null;
                return unit;
            }
            case 5: {
                float[] matrix = ((MatrixHolder) input).values;
                LayoutElement complex2 = (LayoutElement) this.captured;
                // Only attached elements forward the matrix to their owner's onTransformChanged;
                // detached ones ignore it.
                if (complex2.isAttached()) {
                    SharedUtils.requireOwner(complex2).onTransformChanged(complex2, matrix);
                }
                return unit;
            }
            case 6: {
                // Limits the delta so the offset stays between 0 and the maximum offset.
                float delta = ((Number) input).floatValue();

                ScrollPosition position = (ScrollPosition) this.captured;

                FloatCell offset = position.offset;
                float current = offset.get();

                FloatCell max = position.maxOffset;
                float limit = max.get();

                // With offset 90, max 100 and delta 20, the sum 110 exceeds 100, so delta becomes
                // 10 and the offset ends at 100. With offset 20 and delta -30, the sum -10 is
                // below 0, so delta becomes -20 and the offset ends at 0.
                if (current + delta > limit) {
                    delta = max.get() - offset.get();
                } else if (current + delta < 0.0f) {
                    delta = -offset.get();
                }

                FloatCell target = position.offset;
                float latest = target.get();
                target.set(latest + delta);
                // Returns the delta actually applied, which is smaller in magnitude than the
                // requested one when clamped.
                return Float.valueOf(delta);
            }
            default: {
                Event event = (Event) input;
                EffectOwner owner = (EffectOwner) this.captured;
                return new BoundEffectResult(9, owner);
            }
        }

    }
}
