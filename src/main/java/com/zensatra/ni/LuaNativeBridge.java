/*
 * Packs a callback name and its argument into one JSON string and sends it to Unity, so the script
 * side gets both in one message.
 */
package com.zensatra.ni;

import com.qk.util.UnityCallJava;

import org.json.JSONException;
import org.json.JSONObject;

/** Hands Lua callbacks to the game's scripts through the Unity object that answers Java. */
public class LuaNativeBridge {
    public static void InvokeCallback(String name) {
        // Callbacks without an argument still send an arg field, as the empty string, e.g.
        // {"name":"onLogoutSoha","arg":""}.
        InvokeCallback(name, "");
    }

    /** Sends {"name":name,"arg":arg} to the Unity method InvokeLuaCallback. */
    public static void InvokeCallback(String name, String arg) {
        try {
            String message = new JSONObject().put("name", name).put("arg", arg).toString();
            UnityCallJava.CallUnity("InvokeLuaCallback", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
