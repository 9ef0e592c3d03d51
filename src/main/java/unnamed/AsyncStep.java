/*
 * Declares building a coroutine for a value and consuming a value.
 */
package unnamed;

public interface AsyncStep {
   Object createCoroutine(CoroutineContinuation completion, Object value);

   Object consume(Object value);
}
