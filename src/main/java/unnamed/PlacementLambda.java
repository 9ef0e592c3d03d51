/*
 * Placement callback that places the outer coordinator's lookahead delegate at the stored offset,
 * inside a placement scope chosen from the layout delegate's state.
 */
package unnamed;

public final class PlacementLambda extends LambdaBase implements Func0 {
   public final PassDelegate owner;
   public final Coordinator scope;
   public final long offset;
   public PlacementLambda(PassDelegate $receiver, Coordinator scope, long offset) {
      super(0);
      this.owner = ($receiver);
      this.scope = scope;
      this.offset = offset;
   }
   @Override
   public final Object invoke() {
       CoordinatorNode wrapper;
       LayoutDelegate delegate = this.owner.layoutDelegate;
       PlacementScopeBase coordinators = null;
      // For a node that is not the outer root and whose lookahead is not bypassed, the scope comes
      // from the wrapping coordinator's lookahead delegate; otherwise it comes from the wrapping
      // coordinator directly.
      if (!Objects2.isOuterRoot(delegate.node) && !delegate.lookaheadBypassed) {
         CoordinatorLink innerCoordinator = delegate.outerCoordinator().wrappedBy;
         if (innerCoordinator != null && (wrapper = innerCoordinator.lookaheadDelegate()) != null) {
            coordinators = wrapper.placementScope;
         }
      } else {
         wrapper = delegate.outerCoordinator().wrappedBy;
         if (wrapper != null) {
            coordinators = wrapper.placementScope;
         }
      }

      PlacementScopeBase coordinators2 = coordinators;
      boolean noPlacementScope = coordinators2 == null;
      // When neither path yields a scope, the Coordinator given at construction, cast to Attacher,
      // supplies it.
      if (noPlacementScope) {
         var tempLd = ((Attacher) this.scope).getPlacementScope();
         coordinators2 = tempLd;
      }

      PlacementScopeBase placementScope = coordinators2;
      LookaheadPart lookaheadDelegate = delegate.outerCoordinator().lookaheadDelegate();
      // The offset long is passed through unchanged.
      PlacementScopeBase.place(placementScope, lookaheadDelegate, this.offset);
      return VoidResult.INSTANCE;
   }
}
