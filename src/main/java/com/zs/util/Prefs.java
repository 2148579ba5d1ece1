/*
 * Stores and reads boolean flags in private SharedPreferences files named by prefLabel, using the
 * application context captured when the class loads.
 */
package com.zs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zs.application.MyApplication;

public class Prefs {
	private static Context appContext = MyApplication.getInstance();
	
	public static void saveBoolean(String prefLabel, String key, boolean value) {
		SharedPreferences prefs = appContext.getSharedPreferences(prefLabel, Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    edit.putBoolean(key, value);
	    // apply writes to disk in the background without returning a result.
	    edit.apply();
	}
	
	public static Boolean loadBoolean(String prefLabel, String key) {
		SharedPreferences prefs = appContext.getSharedPreferences(prefLabel, Context.MODE_PRIVATE);
		// A missing key reads as false.
		return prefs.getBoolean(key, false);
	}
}
