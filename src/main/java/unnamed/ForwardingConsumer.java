/*
 * Listener event that hands the owning player's last state to each listener it is applied to.
 */
package unnamed;

public final class ForwardingConsumer implements ListenerEvent {
   public final ExoPlayerImpl owner;

   public ForwardingConsumer(ExoPlayerImpl owner) {
      this.owner = owner;
   }

   @Override
   public void accept(Object listener) {
      ((PlayerListener) listener).onStateUpdate(this.owner.lastState);
   }
}
