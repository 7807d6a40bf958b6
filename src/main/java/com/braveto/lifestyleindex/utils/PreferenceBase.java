/*
 * Typed wrapper over one SharedPreferences file. It keeps no reference of its own: every call
 * looks the file up through getContext() and prefName(), so the subclass's answers are read afresh
 * each time.
 */
package com.braveto.lifestyleindex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private SharedPreferences file. A subclass names the file (prefName()) and
 * gives the context that opens it (getContext()). Every write is committed before it returns; each
 * getter returns its default when the key is absent.
 */
public abstract class PreferenceBase {

    public abstract String prefName();

    public abstract Context getContext();

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences(prefName(), Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit() writes synchronously before returning, so every put blocks the calling thread,
        // the UI thread included, until the write ends.
        preferences().edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    /**
     * Reading a key stored with another type throws ClassCastException, e.g. getInt on a key
     * written by putString.
     */
    public String getString(String key, String def) {
        return preferences().getString(key, def);
    }

    public int getInt(String key, int def) {
        return preferences().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return preferences().getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences().getBoolean(key, def);
    }

    /**
     * True even when the stored value equals a getter's default, which is the case the getters
     * alone cannot tell apart.
     */
    public boolean isKeySet(String key) {
        return preferences().contains(key);
    }

    public void removePref(String key) {
        preferences().edit().remove(key).commit();
    }

    /**
     * Removes every key of this file.
     */
    public void clear() {
        // Only this file's keys are removed; other preference files are untouched.
        preferences().edit().clear().commit();
    }
}
