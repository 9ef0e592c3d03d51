/*
 * Single-method interface for a source that supplies a ProvidedScope.
 */
package unnamed;

public interface ScopeProvider {

  ProvidedScope getScope();
}
