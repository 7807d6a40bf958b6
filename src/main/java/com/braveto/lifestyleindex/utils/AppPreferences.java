package com.braveto.lifestyleindex.utils;

import android.content.Context;

import com.braveto.lifestyleindex.App;

/**
 * Singleton over the preferences file named by PREF_NAME. Every typed setter and getter delegates
 * to PreferenceBase under that name.
 */
public class AppPreferences extends PreferenceBase {
	public static final String PREF_NAME = "chache_life_style";

	private AppPreferences() {

	}

	/**
	 * The context comes from the application singleton rather than from a caller, so no Context
	 * has to be passed in.
	 */
	public Context getContext() {
		return App.getInstance();
	}

	private static AppPreferences instance;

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

	/**
	 * In every getter the second argument is the default returned when the key is absent. It is
	 * never stored.
	 */
	public int getIntvalue(String key, int value) {
		return getInt(key, value);
	}

	public String getvalue(String key, String value) {
		return getString(key, value);
	}

	public long getvalue(String key, long value) {
		return getLong(key, value);
	}

	public boolean getbool(String key, boolean value) {
		return getBoolean(key, value);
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
