/*
 * Stores flags that must survive restarts in the private preferences file "first_load", through
 * one shared instance. Booleans are stored as booleans and any other value as its String.valueOf
 * text. A read picks the typed getter from its default value.
 */
package com.altelio.povertyalleviation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the first-start and update flags across starts.
 */
public class firstLoadUtil {

    public static class SharedPreferencesUtil {
        private static final String FILE_NAME = "first_load";
        private static SharedPreferencesUtil instance;
        private final SharedPreferences preferences;

        private SharedPreferencesUtil(Context context) {
            // The application context keeps the shared instance from holding an activity; the
            // first caller fixes the file for the whole process.
            preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        public static SharedPreferencesUtil getInstance(Context context) {
            if (instance == null) {
                instance = new SharedPreferencesUtil(context);
            }
            return instance;
        }

        public void saveData(String key, Object value) {
            SharedPreferences.Editor editor = preferences.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                // An Integer 3 is saved as "3" and can only be read back as a String.
                editor.putString(key, String.valueOf(value));
            }
            // apply updates the in-memory values at once and writes them to disk in the
            // background.
            editor.apply();
        }

        public Object getData(String key, Object defaultValue) {
            if (defaultValue instanceof Boolean) {
                return preferences.getBoolean(key, (Boolean) defaultValue);
            }
            // A default that is neither Boolean nor String, such as an Integer, fails this cast. A
            // key stored as a boolean but read with a String default fails inside getString.
            return preferences.getString(key, (String) defaultValue);
        }
    }
}
