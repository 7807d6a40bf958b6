/*
 * Singleton preference store on top of PreferenceBase, reading and writing under the preference
 * name chache_user_pref with the App instance as context. The setvalue and getvalue overloads pick
 * the typed put or get by argument type, so the type of the default passed to getvalue decides
 * which stored type is read.
 */
package com.braveto.lifestyleindex.utils;

import android.content.Context;

import com.braveto.lifestyleindex.App;

public class UserPreferences extends PreferenceBase {

    public static final String PREF_NAME = "chache_user_pref";
    private static UserPreferences instance;

    private UserPreferences() {
    }

    public static UserPreferences getInstance() {
        // Built on the first call and reused after that; the constructor is private, so this is
        // the only way to get an instance.
        if (instance == null) {
            instance = new UserPreferences();
        }

        return instance;
    }

    @Override
    public Context getContext() {
        return App.getInstance();
    }

    @Override
    public String prefName() {
        return PREF_NAME;
    }

    public void setvalue(String key, int value) {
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


    public int getvalue(String key, int def) {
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
    public boolean isKeySet(String key) {
        return super.isKeySet(key);
    }
}
