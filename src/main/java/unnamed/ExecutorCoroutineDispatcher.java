/*
 * Abstract gv subclass that can also be closed, including by try-with-resources.
 */
package unnamed;

import java.io.Closeable;

public abstract class ExecutorCoroutineDispatcher extends gv implements Closeable, AutoCloseable {

}
