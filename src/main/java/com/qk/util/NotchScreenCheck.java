/*
 * Opts an activity's window into drawing under the display cutout along the short edges of the
 * screen.
 */
package com.qk.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class NotchScreenCheck {
    /** Lets the full-screen window lay out into the display cutout, so the game fills a notched screen. */
    public static void init(Activity activity) {
        // The cutout mode field exists only from API 28 (P), so older devices are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Setting the attributes back is what makes the window apply the change; editing the
            // returned params alone does not.
            activity.getWindow().setAttributes(params);
        }
    }
}
