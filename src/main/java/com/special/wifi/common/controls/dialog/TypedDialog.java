/*
 * AppDialog subclass whose constructor takes a type and passes only the context on.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;

/**
 * An AppDialog opened for a given type of prompt; every type looks the same here.
 */
public class TypedDialog extends AppDialog {

    public TypedDialog(Context context, int type) {
        super(context);
    }
}
