/*
 * TextView subclass with only the two standard constructors, so it can be inflated from XML. It
 * adds no behaviour.
 */
package com.special.wifi.antivirus.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconFontTextView extends TextView {

    public IconFontTextView(Context context) {
        super(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
