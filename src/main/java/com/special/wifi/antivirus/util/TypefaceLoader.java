/*
 * Process-wide cache of fonts from assets, keyed by file name.
 */
package com.special.wifi.antivirus.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from assets/fonts once and keeps them.
 */
public class TypefaceLoader {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * Synchronized so two threads can't both miss and load the same font; each file is read at
     * most once.
     */
    public static synchronized Typeface load(Context context, String fileName) {
        Typeface typeface = CACHE.get(fileName);
        if (typeface == null) {
            // A file missing from assets makes createFromAsset throw, and nothing is cached then.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
            CACHE.put(fileName, typeface);
        }
        return typeface;
    }
}
