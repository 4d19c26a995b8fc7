/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.common.utils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class SessionUtils {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private SessionUtils() {
    }

    public static int generateReqId() {
        return NEXT.getAndIncrement();
    }

    public static String generateTraceId(int engineId) {
        return engineId + "-" + UUID.randomUUID();
    }
}
