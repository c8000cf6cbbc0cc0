/*
 * Reads the density and the screen size class from the context's resources.
 */
package com.special.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The screen size class: 1 small, 2 normal, 3 large, 4 xlarge (0 when undefined).
     */
    public static int getScreenSizeLevel(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the long-screen and
        // layout-direction bits.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
