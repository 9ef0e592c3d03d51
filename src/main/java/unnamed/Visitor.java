/*
 * Event callback keyed by an integer type. The five-argument constructor always fixes the type at
 * 14, which is the value for which invoke sets loadErrorFlag to 1. onIterationFinished is empty.
 */
package unnamed;

import java.io.IOException;

public final class Visitor implements ListenerEvent, IterationCallback {
   public final int type;

   public Visitor(int type) {
      this.type = type;
   }

   public Visitor(PlaybackEventTime eventTime, LoadInfo loadInfo, LoadData loadData, IOException error, boolean flag) {
      this.type = 14;
   }

   // Only the load-error event (type 14) changes the listener.
   @Override
   public void invoke(Object o) {
      PlaybackListener listener = (PlaybackListener) o;
      switch (type) {
         case 14:
            listener.loadErrorFlag = 1;
            return;
         default:
            return;
      }
   }

   @Override
   public void onIterationFinished(Object o, EventFlags flags) {
   }
}
