/*
 * JUnit entry that launches whatever activity the manifest names as launcher and brings it to
 * visible. It prints the activity's class, finishing state and window flags, then the decor view
 * tree with one indented line per view, then every captured log line. Nothing is asserted; it
 * fails only if startup throws.
 */
package com.qk.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the launcher would, under Robolectric: `mvn -q test -Dtest=Start`. It prints
 * the window's view tree and the messages that reached Unity and Lua.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent, so it follows the manifest; asSubclass throws at
        // once if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).create().start().resume().visible().get();
        Window window = activity.getWindow();
        System.out.println(type.getName() + " resumed, finishing=" + activity.isFinishing()
                + " fullscreen=" + ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + " noTitle=" + window.hasFeature(Window.FEATURE_NO_TITLE));
        print(window.getDecorView(), "");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
    }

    private static void print(View view, String indent) {
        // Views without an id print none; for the others getResourceName gives package:type/name.
        String id = view.getId() == View.NO_ID ? "" : " id=" + view.getResources().getResourceName(view.getId());
        System.out.println(indent + view.getClass().getName() + id);
        // Depth-first walk that adds two spaces of indent per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
