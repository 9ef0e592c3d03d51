/*
 * Saves the resumed result, sets the sign bit of state, and calls a.a with a null first argument
 * and this frame as its last argument.
 */
package unnamed;

public final class ClickGestureState extends SuspendFrame {

   public PointerHandlerScope pointer;
   public PressGesture gesture;
   public Object lastValue;
   public int state;

   @Override
   public final Object invokeSuspend(Object result) {
      this.lastValue = result;
      this.state |= Integer.MIN_VALUE;
      return androidx.compose.foundation.gestures.a.a(null, 0L, this);
   }

   public ClickGestureState(FrameContinuation $completion) {
      super($completion);
   }
}
