/*
 * Callback for a popup view whose branch is picked by action: 0 stores the parent of the given
 * coordinates, 1 stores the given content size and repositions the popup, and any other value runs
 * the given callback on the view's handler thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class TargetActionLambda extends BaseLambda implements Action {
   public final int action;
   public final PopupLayoutView target;

   public TargetActionLambda(PopupLayoutView target, int action) {
      super(1);
      this.action = action;
      this.target = target;
   }

   @Override
   public final Object invoke(Object arg) {
      int action = this.action;
      Unit unit = Unit.INSTANCE;
      PopupLayoutView target = this.target;
      switch (action) {
         case 0:
            NodeCoordinates parent = ((NodeCoordinates) arg).parentCoordinates();
            target.setParentCoordinates(parent);
            return unit;
         case 1:
            long packedSize = ((PackedIntSize) arg).packedValue;
            target.setPopupContentSize_fhxjrPA(new PackedIntSize(packedSize));
            target.updatePosition();
            return unit;
         default:
            // Run the callback on the view's handler thread.
            Result callback = (Result) arg;
            Handler handler = target.getHandler();
            // Runs inline when already on that looper, and posts otherwise. With no handler, it
            // runs inline only on a thread without a looper and is otherwise dropped.
            if ((handler != null ? handler.getLooper() : null) == Looper.myLooper()) {
               callback.invoke();
            } else {
               Handler postHandler = target.getHandler();
               if (postHandler != null) {
                  postHandler.post(new DispatchRunnable(callback, 4));
               }
            }

            return unit;
      }
   }
}
