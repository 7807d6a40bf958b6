/*
 * Checks that DialogTestActivity.start hands over a message and a date, that the activity shows
 * them in txtmsg and txtDate, and that OK finishes it.
 */
package com.braveto.lifestyleindex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message dialog that DialogTestActivity.start opens. */
@RunWith(RobolectricTestRunner.class)
public class DialogTestActivityTest {

    @Test
    public void dialogShowsBothTextsAndOkClosesIt() {
        DialogTestActivity.start(App.getInstance(), "Index ready", "12/11/23 10:00");
        // Under Robolectric, start only records the intent on the application, so the test takes
        // that intent and builds the activity from it.
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        DialogTestActivity dialog = Robolectric.buildActivity(DialogTestActivity.class, started).setup().get();
        assertEquals("Index ready", ((TextView) dialog.findViewById(R.id.txtmsg)).getText().toString());
        assertEquals("12/11/23 10:00", ((TextView) dialog.findViewById(R.id.txtDate)).getText().toString());
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
    }
}
