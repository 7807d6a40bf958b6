/*
 * Keeps cached index data in one preference file through PreferenceBase. It uses fixed keys for
 * own data, history and history details, a key prefix plus id for other users, and per-URL
 * timestamps that throttle repeated requests. One lazily created instance is shared, with the App
 * instance as its context.
 */
package com.braveto.lifestyleindex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.braveto.lifestyleindex.App;

public class LifeStylePreferences extends PreferenceBase {

    public static final String PREF_NAME = "chache_life_style_index";
    public static final String KEY_MY_DATA = "key_my_data";
    public static final String KEY_HISTORY_DATA = "key_history_data";
    public static final String KEY_HISTORY_DETAILS_DATA = "key_history_details_data";
    public static final String KEY_OTHER_USER = "key_other_user_";
    /**
     * Window in milliseconds used by checkcache.
     */
    public static final long CACHE_TIME = 1000l;

    private static LifeStylePreferences instance;

    private LifeStylePreferences() {

    }

    public static LifeStylePreferences getInstance() {
        if (instance == null)
            instance = new LifeStylePreferences();
        return instance;
    }

    @Override
    public String prefName() {
        return PREF_NAME;
    }

    @Override
    public Context getContext() {
        return App.getInstance();
    }

    public void setMydata(String data) {
        putString(KEY_MY_DATA, data);

    }

    public String getMydata() {
        return getString(KEY_MY_DATA, "");
    }

    /**
     * Empty input is ignored, so the previous history stays stored; clearData is what removes it.
     */
    public void setHistorydata(String data) {
        if (AppUtil.isEmpty(data)) {
            return;
        }
        putString(KEY_HISTORY_DATA, data);
    }

    public void setHistoryDetailsData(String data) {
        if (AppUtil.isEmpty(data)) {
            return;
        }
        putString(KEY_HISTORY_DETAILS_DATA, data);
    }

    public String getHistorydata() {
        return getString(KEY_HISTORY_DATA, "");
    }

    public String getHistoryDetailsData() {
        return getString(KEY_HISTORY_DETAILS_DATA, "");
    }

    public void setUserdata(String id, String data) {
        putString(KEY_OTHER_USER + id, data);
    }

    public boolean hasuserdata(String id) {
        return isKeySet(KEY_OTHER_USER + id);

    }

    public String getMydata(String id) {
        return getString(KEY_OTHER_USER + id, "");
    }

    /**
     * Reads another user's text under KEY_OTHER_USER + user and returns its first info entry's
     * lifestyleIndexValue. Returns 0 when nothing is stored or the field is missing.
     */
    public int getIndex(String user) {
        String data = getMydata(user);
        int index = 0;
        if (!TextUtils.isEmpty(data)) {
            index = JSONHelper.getInt(JSONHelper.json(JSONHelper.json(JSONHelper.json(data), "info"), 0), "lifestyleIndexValue", 0);
        }
        return index;
    }

    /**
     * The URL itself is the key, and -1 means never cached. Set at 5,000 ms and checked at 5,800
     * gives 800 <= 1000, so true; checked at 6,200 gives false.
     */
    public boolean checkcache(String url) {
        long lastCacheTime = getLong(url, -1L);
        return lastCacheTime != -1L && (System.currentTimeMillis() - lastCacheTime) <= CACHE_TIME;
    }

    public void setcache(String url) {
        putLong(url, System.currentTimeMillis());
    }

    /**
     * Own data and per-user keys are left in place.
     */
    public void clearData() {
        removePref(LifeStylePreferences.KEY_HISTORY_DATA);
        removePref(LifeStylePreferences.KEY_HISTORY_DETAILS_DATA);
    }

}
