/*
 * Button subclass with just the plain and XML-inflation constructors. It behaves exactly like a
 * Button.
 */
package com.special.wifi.antivirus.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TypefacedButton extends Button {

    public TypefacedButton(Context context) {
        super(context);
    }

    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
