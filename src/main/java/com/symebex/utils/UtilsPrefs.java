/*
 * Stores one string, int or boolean preference per call, each through a fresh editor committed
 * before the method returns.
 */
package com.symebex.utils;

import android.content.SharedPreferences;

public class UtilsPrefs {
	public static void commitPref(String name, String value, SharedPreferences sharedPrefs) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(name, value);
		// commit() blocks until the value is written and returns a success flag, which these
		// methods discard.
		editor.commit();
	}
	public static void commitPref_i(String name, int value, SharedPreferences sharedPrefs) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(name, value);
		editor.commit();
	}
	public static void commitPref_b(String name, boolean value, SharedPreferences sharedPrefs) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}
}
