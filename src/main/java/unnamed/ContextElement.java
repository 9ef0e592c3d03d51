/*
 * Context element whose key is the shared JsonMessageCodec.U; compute takes an action and a
 * continuation.
 */
package unnamed;

public interface ContextElement extends cv {
    @Override
    default dv getKey() { return JsonMessageCodec.U; }
    Object compute(hg0 action, fu continuation);
}
