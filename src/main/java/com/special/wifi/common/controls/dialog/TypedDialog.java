package com.special.wifi.common.controls.dialog;

import android.content.Context;

/**
 * An AppDialog tagged with the type of prompt it shows.
 */
public class TypedDialog extends AppDialog {
    private final int type;

    public TypedDialog(Context context, int type) {
        super(context);
        this.type = type;
    }
}
