/*
 * Wraps the JZSdk preferences file. The string and int helpers reach it through JZThirdHelper's
 * context; the object helpers take a context and store objects with Java serialization as Base64
 * text. A string read of a missing key returns null.
 */
package com.zensatra.unitesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zensatra.unitesdk.core.JZThirdHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The SDK's preferences, all in one file; the calls without a context use JZThirdHelper's. */
public class SpUtil {
    private static final String FILE_NAME = "JZSdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        // JZThirdHelper.init must have run; its context is null before that.
        return preferences(JZThirdHelper.getInstance().getContext());
    }

    public static void saveString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static void saveInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        // The default is 0, so a missing key and a saved 0 read the same.
        return preferences().getInt(key, 0);
    }

    /** Keeps a Serializable object as Base64 text of its serialized form. */
    public static void saveObj(Context context, String key, Object obj) {
        // Any failure, such as an object that is not Serializable, is logged and nothing is saved.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The object stream is closed before toByteArray so that its buffered data reaches
            // bytes.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(obj);
            }
            // NO_WRAP keeps the text on one line; getObj decodes with the same flag.
            preferences(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            Util.logE("saveObj " + key, e);
        }
    }

    /** The object saved under key, or null when there is none or it cannot be read. */
    public static Object getObj(Context context, String key) {
        String text = preferences(context).getString(key, null);
        // A missing key returns null without logging.
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            // Reads with the current class definitions; a changed class or corrupt text is logged
            // and read as null.
            return in.readObject();
        } catch (Exception e) {
            Util.logE("getObj " + key, e);
            return null;
        }
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
