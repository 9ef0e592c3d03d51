/*
 * BaseRunner typed as Runner, adding no behavior of its own.
 */
package unnamed;

public class EventRunner extends BaseRunner implements Runner {
    public EventRunner(ev context, boolean batch) {
        super(context, batch);
    }
}
