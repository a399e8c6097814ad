/*
 * Gives the installation a random UUID that is created on the first request and stored in private
 * preferences. Later calls return the same id, wrapped in a JSON object under "uuid".
 */
package com.norviren.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The installation's identity, generated once and kept in the app's preferences. Written to fill
 * the gap.
 */
public final class NorvirenInstance {
    private static final String PREFS = "norviren_instance";
    private static final String KEY_UUID = "uuid";
    private final SharedPreferences prefs;

    private NorvirenInstance(Context context) {
        // The application context is used, so a passed activity is not held.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static NorvirenInstance with(Context context) {
        return new NorvirenInstance(context);
    }

    /**
     * Synchronized on this instance only; with() creates a new instance on every call.
     */
    public synchronized JSONObject uuid() throws JSONException {
        String id = prefs.getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but the same preferences object returns the new
            // value at once.
            prefs.edit().putString(KEY_UUID, id).apply();
        }
        return new JSONObject().put(KEY_UUID, id);
    }
}
