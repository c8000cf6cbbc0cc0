/*
 * AppDialog variant that sets a button's text, click listener and bold or plain face in one call.
 * The caller chooses whether touching outside cancels it.
 */
package com.special.wifi.antivirus.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import com.special.wifi.common.controls.dialog.AppDialog;

/**
 * A confirmation dialog whose buttons take their text, listener and emphasis together.
 */
public class ConfirmDialog extends AppDialog {

    public ConfirmDialog(Context context, boolean cancelOnTouchOutside) {
        super(context);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /** style 1 shows the button's text in bold, 0 plain. */
    public void setPositiveButton(String text, View.OnClickListener listener, int style) {
        setButton(positiveButton, text, listener, style);
    }

    public void setNegativeButton(String text, View.OnClickListener listener, int style) {
        setButton(negativeButton, text, listener, style);
    }

    private static void setButton(Button button, String text, View.OnClickListener listener, int style) {
        button.setText(text);
        button.setOnClickListener(listener);
        // Any style other than 1 gives plain text. A null typeface keeps the current family and
        // changes only the style.
        button.setTypeface(null, style == 1 ? Typeface.BOLD : Typeface.NORMAL);
    }
}
