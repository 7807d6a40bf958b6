/*
 * Singleton preference store for the app: each typed setter and getter passes straight to the
 * matching PreferenceBase put or get call, prefName overrides the base hook with PREF_NAME, and
 * getContext hands the base class the App singleton.
 */
package com.braveto.lifestyleindex.utils;

import android.content.Context;

import com.braveto.lifestyleindex.App;

public class AppPreferences extends PreferenceBase {
	public static final String PREF_NAME = "chache_life_style";

	private AppPreferences() {

	}

	public Context getContext() {
		return App.getInstance();
	}

	private static AppPreferences instance;

	/**
	 * Built lazily on first call; the private constructor leaves this as the way to obtain an
	 * instance.
	 */
	public static AppPreferences getInstance() {
		if (instance == null)
			instance = new AppPreferences();
		return instance;
	}

	public void setIntvalue(String key, int value) {
		putInt(key, value);

	}

	public void setvalue(String key, long value) {
		putLong(key, value);

	}

	public void setvalue(String key, String value) {
		putString(key, value);
	}

	public void setbool(String key, boolean value) {
		putBoolean(key, value);
	}

	public int getIntvalue(String key, int def) {
		return getInt(key, def);
	}

	public String getvalue(String key, String def) {
		return getString(key, def);
	}

	public long getvalue(String key, long def) {
		return getLong(key, def);
	}

	public boolean getbool(String key, boolean def) {
		return getBoolean(key, def);
	}

	@Override
	public String prefName() {

		return PREF_NAME;
	}

	@Override
	public boolean isKeySet(String key) {

		return super.isKeySet(key);
	}

}
