/*
 * Uses the three preference singletons and the shared-preference files named by their PREF_NAME:
 * reads of absent keys return the caller's default without storing it, writes land in the named
 * file, and LifeStylePreferences keeps its own rules for history and for URL stamps.
 */
package com.braveto.lifestyleindex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stores behind sign-in, tokens and the cached index: their files, defaults and cache rule. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void absentKeysGiveTheDefaultAndValuesLiveInTheNamedFile() {
        AppPreferences app = AppPreferences.getInstance();
        assertFalse(LoginActivity.islogin());
        assertEquals("", app.getString("Token", ""));
        assertEquals(-1L, app.getLong("Token_Time", -1));
        assertEquals(7, UserPreferences.getInstance().getvalue("k", 7));
        assertEquals("", LifeStylePreferences.getInstance().getMydata());
        // With no user data stored for "42" the index is 0; once setUserdata stores it, getIndex
        // reads lifestyleIndexValue from the first info entry, 81 here.
        assertEquals(0, LifeStylePreferences.getInstance().getIndex("42"));
        // a default is never stored
        assertFalse(LifeStylePreferences.getInstance().isKeySet(LifeStylePreferences.KEY_MY_DATA));

        app.putString("Token", "t1");
        UserPreferences.getInstance().setvalue("k", 3);
        LifeStylePreferences.getInstance().setUserdata("42", "{\"info\":[{\"lifestyleIndexValue\":81}]}");
        Context context = App.getInstance();
        // Reading through the Context shows the value sits in the file named by PREF_NAME.
        assertEquals("t1", context.getSharedPreferences(AppPreferences.PREF_NAME, Context.MODE_PRIVATE).getString("Token", ""));
        assertEquals(3, context.getSharedPreferences(UserPreferences.PREF_NAME, Context.MODE_PRIVATE).getInt("k", 0));
        assertTrue(LifeStylePreferences.getInstance().hasuserdata("42"));
        assertTrue(app.isKeySet("Token"));
        assertTrue(UserPreferences.getInstance().isKeySet("k"));
        assertEquals(81, LifeStylePreferences.getInstance().getIndex("42"));

        // empty history is ignored, clearData() removes it, clear() empties the whole file
        LifeStylePreferences.getInstance().setHistorydata("{\"info\":[]}");
        // Storing an empty string after a real value leaves the earlier value in place.
        LifeStylePreferences.getInstance().setHistorydata("");
        assertEquals("{\"info\":[]}", LifeStylePreferences.getInstance().getHistorydata());
        LifeStylePreferences.getInstance().clearData();
        assertEquals("", LifeStylePreferences.getInstance().getHistorydata());
        // clear() on AppPreferences leaves the UserPreferences value, which lives in its own file.
        app.clear();
        assertEquals("", app.getString("Token", ""));
        assertEquals(3, UserPreferences.getInstance().getvalue("k", 0));
    }

    @Test
    public void aUrlStampHoldsOffRepeatsForOneSecond() {
        LifeStylePreferences prefs = LifeStylePreferences.getInstance();
        String url = Config.allvalues_lf();
        // checkcache is true only within one second after a stamp for that URL; another URL has no
        // stamp of its own.
        assertFalse(prefs.checkcache(url));
        prefs.setcache(url);
        assertTrue(prefs.checkcache(url));
        assertFalse(prefs.checkcache(Config.history_allvalues_lf()));
        // The stamp is a long stored under the URL itself as its key, so putLong can backdate it:
        // 800 ms back still counts, 1200 ms back does not.
        prefs.putLong(url, System.currentTimeMillis() - 800);
        assertTrue(prefs.checkcache(url));
        prefs.putLong(url, System.currentTimeMillis() - 1200);
        assertFalse(prefs.checkcache(url));
    }
}
