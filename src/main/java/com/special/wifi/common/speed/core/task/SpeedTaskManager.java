/*
 * Entry point that callers run before a check. Its body is empty, so calling it has no effect.
 */
package com.special.wifi.common.speed.core.task;

/**
 * The speed test's tasks run on the speed test page, which is outside this code; none is held
 * here, so there is nothing to reset before a new check.
 */
public class SpeedTaskManager {

    public static void reset() {
    }
}
