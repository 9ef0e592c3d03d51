package unnamed;

/**
 * Abstract base implementation of Handler.
 */
public abstract class BaseHandler implements Handler {
}
