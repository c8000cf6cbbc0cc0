/*
 * Two fixed ARGB ints, suitable for KsBaseActivity.applyStatusColor.
 */
package com.special.wifi.common.util;

/**
 * Status bar colours of the normal and danger states, matching the screen backgrounds.
 */
public class ThemeColors {

    public static int getNormalColor() {
        return 0xFF1565C0;
    }

    public static int getDangerColor() {
        return 0xFFC62828;
    }
}
