/*
 * Reads and writes boolean flags by key in the basicdata store through Prefs.
 */
package com.zs.camera;

import com.zs.util.Prefs;

public class TipPreferences {

    public static boolean getBoolean(String key) {
        return Prefs.loadBoolean("basicdata", key);
    }

    public static void putBoolean(String key, boolean value) {
        Prefs.saveBoolean("basicdata", key, value);
    }

}
