/*
 * A FrameLayout whose content can be shifted by rewriting its left and top padding.
 */
package com.special.wifi.lib.antivirus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The scan pages' root container, whose background shows the page's state.
 */
public class ScanScreenView extends FrameLayout {

    public ScanScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the content right and down by the given offsets, in pixels. */
    public void setContentOffset(float x, float y) {
        // Right and bottom padding stay as they are. The casts truncate toward zero, so 12.7
        // becomes 12 and -3.9 becomes -3.
        setPadding((int) x, (int) y, getPaddingRight(), getPaddingBottom());
    }
}
