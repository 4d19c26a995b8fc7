/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.engine;

import java.util.HashSet;
import java.util.Set;

public final class EngineManager {
    private static final EngineManager INSTANCE = new EngineManager();
    private final Set<BaseEngine<?>> engines = new HashSet<>();

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(BaseEngine<?> engine) {
        engines.add(engine);
    }

    public synchronized void unregister(BaseEngine<?> engine) {
        engines.remove(engine);
    }
}
