/*
 * Holds a layout's fixed width, height, metadata and target action. publish passes the state's
 * current snapshot to the sink action.
 */
package unnamed;

import java.util.Map;

/**
 * Holds a layout's size, metadata and callbacks.
 */
public final class ScreenLayout implements Layout {
    public final int width;
    public final int height;
    public final Map metadata;
    public final Action target;
    public final Action sink;
    public final ScreenState state;

    public ScreenLayout(int width, int height, Map metadata, Action target, Action sink, ScreenState state) {
        this.width = width;
        this.height = height;
        this.metadata = metadata;
        this.target = target;
        this.sink = sink;
        this.state = state;
    }

    @Override
    public Map getMetadata() {
        return metadata;
    }

    @Override
    public void publish() {
        // The snapshot is read from the state on every publish rather than captured at
        // construction, so later state changes reach the sink.
        ScreenSnapshot snapshot = state.snapshot;
        sink.invoke(snapshot);
    }

    @Override
    public Action getTarget() {
        return this.target;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }
}
