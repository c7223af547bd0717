/*
 * Stores, reads and removes string values in the app's private SharedPreferences file, named after
 * the package. The preferences object is opened lazily by whichever method runs first and is then
 * reused by all three methods, so a Context passed later is not consulted again.
 */
package com.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class CacheUtil {

    private static SharedPreferences preferences;

    private CacheUtil() {

    }

    /**
     * Save data in sp
     */

    public static void putSp(@NonNull Context context, @NonNull String key, @NonNull String data) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putString(key, data);
        editor.apply();
        }
    }

    public static String getSp(@NonNull Context context, @NonNull String key) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
        // A missing key reads back as an empty string.
        return preferences.getString(key, "");
    }

    /**
     * Clear data in sp
     */

    public static void clearSp(@NonNull Context context, String key) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
        // apply queues the write asynchronously, but the in-memory preferences reflect the removal
        // immediately.
        preferences.edit().remove(key).apply();
    }

}
