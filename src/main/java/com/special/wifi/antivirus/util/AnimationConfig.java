/*
 * Reads the global animator duration scale to decide on the circle.
 */
package com.special.wifi.antivirus.util;

import android.content.Context;
import android.provider.Settings;

public class AnimationConfig {

    /**
     * The pulsing inner circle is hidden when the system's animations are turned off.
     */
    public static boolean shouldHideCircle(Context context) {
        // The setting defaults to 1 when absent, so only an explicit 0 hides the circle.
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }
}
