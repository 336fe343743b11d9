/*
 * A dialog holding only a spinner. The title feature is requested before setContentView, and
 * setCancelable(false) blocks both back and outside taps, so only code can dismiss it.
 */
package com.zensatra.unitesdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/** The SDK's spinner, shown while it waits for its server. */
public class JZDialogLoading extends Dialog {
    public JZDialogLoading(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
