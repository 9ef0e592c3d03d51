/*
 * Creates Handles from a sample rate, a frame limit, an initial map and Actions;
 * createWithDefaults passes a null handler to create.
 */
package unnamed;

import java.util.Map;

public interface Factory extends Disposable {

    Handle create(int sampleRate, int maxFrames, Map initialModel,
                 Action handler, Action afterHandler);

    default Handle createWithDefaults(int sampleRate, int maxFrames, Map initialModel,
                                  Action afterHandler) {
        return create(sampleRate, maxFrames, initialModel, null, afterHandler);
    }
}
