package com.taltalia.eyehd.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Restarts the app when the system language changed since the last check.
 */
public class LanguageUtil {
    private static final String PREFS = "language_util";
    private static final String KEY_LOCALE = "locale";

    /**
     * Compares the activity's current locale with the stored one. On the first run it only stores
     * it. When it differs, stores the new one, restarts the app at startClass in a fresh task and
     * returns true.
     */
    @SuppressWarnings("deprecation")
    public static boolean isLanguageChanged(Activity activity, Class<?> startClass) {
        String current = activity.getResources().getConfiguration().locale.toString();
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = sp.getString(KEY_LOCALE, null);
        if (current.equals(saved)) {
            return false;
        }
        sp.edit().putString(KEY_LOCALE, current).apply();
        if (saved == null) {
            return false;
        }
        Intent intent = new Intent(activity, startClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }
}
