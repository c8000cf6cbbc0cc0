/*
 * Immutable event holding one action string, set when it is built and read by subscribers.
 */
package com.special.wifi.lib.antivirus.scan;

/**
 * Posted on EventBus to the scan pages; the action "finish" closes them.
 */
public class ScanEvent {
    private final String action;

    public ScanEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
