/*
 * Keeps at most one EditText over the bottom of the Unity view, in a static field that all three
 * calls share. ShowEditBox replaces any open box with a new one filled from the JSON's text field,
 * and every later edit is sent to Unity as OnEditBoxChanged with the full text. SetString
 * overwrites the text and CloseEditBox detaches the box.
 */
package com.zensatra.support;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.qk.util.UnityCallJava;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/** A native text input over the game; what the player types goes to Unity's OnEditBoxChanged. */
public class EditBoxSupport {
    /**
     * Null whenever no box is on screen.
     */
    private static EditText editBox;

    public static void ShowEditBox(Activity activity, UnityPlayer unityPlayer, String json) {
        String text;
        try {
            // optString gives "" when text is missing, so {} opens an empty box; only JSON that
            // cannot be parsed aborts.
            text = new JSONObject(json).optString("text");
        } catch (JSONException e) {
            Log.e("EditBoxSupport", "bad edit box json: " + json);
            // Returning before CloseEditBox means bad JSON changes nothing on screen, not even an
            // open box.
            return;
        }
        // Closing first keeps no more than one box attached.
        CloseEditBox();
        editBox = new EditText(activity);
        editBox.setSingleLine();
        editBox.setText(text);
        // The watcher is added after the first setText, so the initial fill is not reported to
        // Unity; later setText calls from SetString are reported.
        editBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                UnityCallJava.CallUnity("OnEditBoxChanged", s.toString());
            }
        });
        // The box fills the width, takes its own height and sits at the bottom of the Unity view.
        unityPlayer.addView(editBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        editBox.requestFocus();
    }

    public static void SetString(String value) {
        if (editBox != null) {
            editBox.setText(value);
        }
    }

    public static void CloseEditBox() {
        if (editBox != null) {
            ((ViewGroup) editBox.getParent()).removeView(editBox);
            editBox = null;
        }
    }
}
