package com.teltaro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder's global settings (e.g. whether the guide was shown), kept in one preferences file.
 */
public class AppGlobalSetting {

	private static final String PREF_NAME = "teltaro_global_setting";

	private final SharedPreferences sp;

	public AppGlobalSetting(Context context) {
		sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public Boolean getBooleanGlobalItem(String key, boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}

	public void saveGlobalConfigItem(String key, boolean value) {
		// commit() writes before returning, so a new instance reads the value at once. It blocks
		// the calling thread.
		sp.edit().putBoolean(key, value).commit();
	}
}
