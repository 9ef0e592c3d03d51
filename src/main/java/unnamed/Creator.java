/*
 * Contract for producing a value from a long, options and environment.
 */
package unnamed;

public interface Creator {
   CreatedValue create(long value, CreateOptions options, CreateEnvironment environment);
}
