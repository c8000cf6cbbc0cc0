/*
 * Outcome of PermissionHelper for each permission, with tests for the two states callers check.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

/**
 * The answer for one permission.
 */
public enum PermissionResult {
    /**
     * Also given without asking when the permission was already held.
     */
    GRANTED,
    /** Denied, and the system may still ask again. */
    DENIED,
    /** Denied for good: only the app's settings page can grant it now. */
    REJECTED;

    public boolean isGranted() {
        return this == GRANTED;
    }

    public boolean isRejected() {
        return this == REJECTED;
    }
}
