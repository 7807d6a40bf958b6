/*
 * Robolectric tests for IndexActivity, using index entries the test server computes from a freshly
 * signed-in user's measurements. Each test records measurements and requests the index. It then
 * opens the screen either directly or through Dashboard's Calculate button, and waits in
 * awaitHistory until LifeStyleHelper holds the expected newest index. Assertions cover the pager
 * values, the group popups, the daily, weekly and monthly charts, the reset flow and the share
 * card. After each test the notification service is stopped and the looper drained.
 */
package com.braveto.lifestyleindex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Calendar;

/** The index screen against the stand-in: values, popups, charts, reset and share. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    /**
     * A new id for every test, so each starts with no stored entries.
     */
    private long id;

    @Before
    public void signIn() throws Exception {
        TestSupport.server();
        id = TestSupport.newId();
        TestSupport.signIn(id, "Ann", "ann" + id + "@example.com");
    }

    @After
    public void stopService() {
        App.getInstance().stopNotificationService(); // Dashboard started it; the unbind ends it on the looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dashboard (whose root records the popup sizes), then its Calculate button. */
    private static IndexActivity openFromDashboard() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.btnCalculate).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
    }

    /** Waits for the history the screen requested, then lets the count-ups finish. */
    private static void awaitHistory(int index) throws Exception {
        // The history arrives on another thread. After it does, ten seconds of main-looper time
        // let the count-up animations reach their final values, so the texts read the end numbers.
        assertTrue(TestSupport.waitFor(() -> LifeStyleHelper.getIndex() == index));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static String text(View root, int viewId) {
        // The text is trimmed so that surrounding spaces don't break the exact string compares.
        return ((TextView) root.findViewById(viewId)).getText().toString().trim();
    }

    @Test
    public void showsNewestEntryAndYesterdaysAverage() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        TestSupport.measure(id, now - 24 * 3600, 6000, 1); // yesterday: (100 + 60 + 85) / 3 = 82
        TestSupport.requestIndex();
        TestSupport.measure(id, now - 5, 9000, 2);         // newest: (100 + 90 + 100) / 3 = 97
        TestSupport.requestIndex();

        IndexActivity a = openFromDashboard();
        awaitHistory(97);

        // The pager shows the newest index in txt_current_index and the previous day's value in
        // index_value. The group percentages below come from the newest entry: 100, 90 (9000
        // steps) and 100.
        assertEquals("97", text(a.findViewById(R.id.view_pager), R.id.txt_current_index));
        assertEquals("82", text(a.findViewById(R.id.view_pager), R.id.index_value));
        assertEquals("100%", text(a.getWindow().getDecorView(), R.id.text_wellness));
        assertEquals("90%", text(a.getWindow().getDecorView(), R.id.text_activity));
        assertEquals("100%", text(a.getWindow().getDecorView(), R.id.text_mood));
        assertEquals(AppUtil.getDateCurrentTimeZone(now - 5, false), text(a.getWindow().getDecorView(), R.id.index_value_date));
        // The scale marker is found by its tag inside scale_layout1 and shows the same 97.
        View marker = a.findViewById(R.id.scale_layout1).findViewWithTag("scale_view");
        assertNotNull("scale marker", marker);
        assertEquals("97", ((TextView) marker).getText().toString());
    }

    @Test
    public void eachPopupShowsItsGroupsValues() throws Exception {
        // A full measurement is used instead of TestSupport.measure, so each wellness field gets
        // its own percentage.
        TestSupport.upload("{\"measurements\":[{\"userId\":" + id + ",\"systolic\":125,\"diastolic\":83,"
                + "\"heartRate\":72,\"breathRate\":16,\"sleepMinutes\":420,\"steps\":6000,\"mood\":1,\"energy\":1}]}");
        TestSupport.requestIndex();
        IndexActivity a = openFromDashboard();
        awaitHistory(74); // wellness 92, activity 60, mood 70

        // l1 opens the wellness popup, whose five percentages sum to 462, about 92 on average. The
        // popup width must be positive and narrower than App.main_w.
        a.findViewById(R.id.l1).performClick();
        PopupWindow popup = shadowOf(App.getInstance()).getLatestPopupWindow();
        View v = popup.getContentView();
        assertTrue(popup.isShowing() && popup.getWidth() > 0 && popup.getWidth() < App.getInstance().main_w);
        assertEquals("90% 94% 96% 95% 87%", text(v, R.id.text_sys) + " " + text(v, R.id.text_dia) + " "
                + text(v, R.id.text_beats) + " " + text(v, R.id.text_breath) + " " + text(v, R.id.text_sleep));
        assertEquals("Systolic BP(120)*", text(v, R.id.sys_text));
        // Dismissed so that the popup from the next click is the latest one.
        popup.dismiss();

        // l2 opens the activity popup: 6000 steps show as 60%, and its label mentions the 10000
        // target.
        a.findViewById(R.id.l2).performClick();
        v = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
        assertEquals("60%", text(v, R.id.text_steps));
        assertTrue(text(v, R.id.setps_text).contains("10000"));

        // l3 opens the mood popup: mood and energy of 1 both show 70%, matching the group's 70.
        a.findViewById(R.id.l3).performClick();
        v = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
        assertEquals("70% 70%", text(v, R.id.text_mood) + " " + text(v, R.id.text_energy));
    }

    /**
     * Calendar.clear zeroes every field, including seconds and milliseconds, so the result is
     * exactly ten minutes past the given hour in the local zone. The month uses Calendar's
     * zero-based constants, and the result is in seconds like the other times.
     */
    private static long at(int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, month, day, hour, 10);
        return c.getTimeInMillis() / 1000;
    }

    /** Picks a day in the chart's date picker and returns the points the chart was given. */
    private static String pick(IndexActivity a, int tab, int day, String max) throws Exception {
        // Switches the chart tab and idles the looper, so the fragment shows the new period before
        // its calendar button is pressed.
        a.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChartFragment chart = (ChartFragment) a.getSupportFragmentManager().findFragmentById(R.id.chartFragment);
        chart.getView().findViewById(R.id.b_calendar1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks the day in the same year and month that at() uses; the positive button then makes
        // the chart load that period.
        picker.updateDate(2024, Calendar.MARCH, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A change in the max label is the sign that the new period's data has reached the chart.
        assertTrue(TestSupport.waitFor(() -> text(chart.getView(), R.id.textview_max).equals(max)));
        // Builds "label count: x=value ...". For the daily chart this is "24: 9=70 15=90": 24
        // hourly slots, where the 1000-step reading at 9 gives (100 + 10 + 100) / 3 = 70 and the
        // 7000-step reading at 15 gives 90.
        StringBuilder points = new StringBuilder(chart.labels.size() + ":");
        for (Entry e : chart.yValues) points.append(" ").append(e.getXIndex()).append("=").append((int) e.getVal());
        return points.toString();
    }

    @Test
    public void dailyWeeklyAndMonthlyChartsGetThePointsOfTheirPeriod() throws Exception {
        long[][] measurements = { // time, steps: index = (100 + steps / 100 + 100) / 3
                {at(Calendar.MARCH, 11, 9), 2500}, {at(Calendar.MARCH, 13, 9), 1000}, {at(Calendar.MARCH, 13, 15), 7000},
                {at(Calendar.MARCH, 15, 10), 5500}, {at(Calendar.MARCH, 26, 10), 4000}, {at(Calendar.APRIL, 1, 10), 1000}};
        for (long[] m : measurements) {
            // Every measurement uses mood 2, so only the steps move the index.
            TestSupport.measure(id, m[0], (int) m[1], 2);
            TestSupport.requestIndex();
        }
        // Built directly, not from Dashboard. The 70 it waits for is the newest entry, the
        // 1000-step reading in the following month.
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        awaitHistory(70);

        // Wednesday 13 March: its two hours; its week from the picked day on (Wed, Fri, not Mon 11th); all of March.
        assertEquals("24: 9=70 15=90", pick(a, R.id.tab1, 13, "Max: 90"));
        // Weekly: the picked day's 70 and 90 average to 80 at slot 3, and the 5500-step day gives
        // 85 at slot 5.
        assertEquals("7: 3=80 5=85", pick(a, R.id.tab2, 13, "Max: 85"));
        // Monthly: the slot is the day of the month minus one, so the 2500-step reading (75) on
        // the 11th sits at 10. The reading in the following month does not appear.
        assertEquals("31: 10=75 12=80 14=85 25=80", pick(a, R.id.tab3, 13, "Max: 85"));
    }

    @Test
    public void resetClearsTheDataAndClosesTheScreen() throws Exception {
        TestSupport.measure(id, System.currentTimeMillis() / 1000 - 60, 9000, 2);
        TestSupport.requestIndex();
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        awaitHistory(97);

        // Reset asks for confirmation. The positive button confirms it, after which the cached
        // history is empty and the screen finishes.
        a.findViewById(R.id.btnReset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals("", LifeStylePreferences.getInstance().getHistorydata());

        // The stand-in dropped the entries: the next history answer has none.
        Thread.sleep(LifeStylePreferences.CACHE_TIME + 100);
        // This fetch runs only after the sleep has outlasted LifeStylePreferences.CACHE_TIME, so
        // it goes to the server instead of reusing a cached answer. Zero "info" entries shows the
        // server dropped them.
        LifeStyleHelper.historyData();
        assertTrue(TestSupport.waitFor(() -> !LifeStylePreferences.getInstance().getHistorydata().isEmpty()));
        assertEquals(0, JSONHelper.count(JSONHelper.json(LifeStylePreferences.getInstance().getHistorydata()), "info"));
    }

    @Test
    public void shareOpensAChooserWithTheCardsImage() throws Exception {
        TestSupport.measure(id, System.currentTimeMillis() / 1000 - 60, 9000, 2);
        TestSupport.requestIndex();
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        awaitHistory(97);

        // Share shows a card popup with the current index; after one second of looper time the
        // chooser has been started.
        a.findViewById(R.id.btnShare).performClick();
        PopupWindow card = shadowOf(App.getInstance()).getLatestPopupWindow();
        assertEquals("97", text(card.getContentView(), R.id.index_value));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The chooser is started for a result. Its inner send intent carries an image stream, and
        // the decoded image's width must equal App.index_main_w.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        try (InputStream in = a.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            Bitmap image = BitmapFactory.decodeStream(in);
            assertEquals(App.getInstance().index_main_w, image.getWidth());
        }
        // Back closes the card but leaves the index screen open.
        a.onBackPressed();
        assertTrue(!card.isShowing() && !a.isFinishing());
    }
}
