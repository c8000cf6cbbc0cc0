/*
 * Dialog without a window title, built from the app_dialog layout. It keeps its title, message and
 * two buttons as protected fields that subclasses such as ConfirmDialog use directly. The views
 * are looked up in the constructor, so every setter works as soon as the dialog exists.
 */
package com.special.wifi.common.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alterel.wifi.R;

/**
 * A dialog with a title, a message and a positive and a negative button.
 */
public class AppDialog extends Dialog {
    protected final TextView titleView;
    protected final TextView messageView;
    protected final Button positiveButton;
    protected final Button negativeButton;

    public AppDialog(Context context) {
        super(context);
        // Must run before setContentView, since a window feature can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_dialog);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButtonText(int textId) {
        positiveButton.setText(textId);
    }

    public void setNegativeButtonText(int textId) {
        negativeButton.setText(textId);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }
}
