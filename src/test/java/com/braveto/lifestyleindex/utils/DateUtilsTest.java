/*
 * Builds dates in the default time zone with GregorianCalendar and checks DateUtils' day, week and
 * month helpers at their edges: the last millisecond of a day, the edges of a month and a year,
 * and each day of one whole week.
 */
package com.braveto.lifestyleindex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day, week and month rules the daily, weekly and monthly charts sort readings by. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * month takes Calendar's zero-based constants; seconds and milliseconds are zero, so callers
     * add milliseconds to reach later instants.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    @Test
    public void dayRules() {
        // 23:59 plus 59999 ms is the last millisecond of the day, the latest instant that must
        // still map to the same midnight.
        Date lateEvening = new Date(at(2024, Calendar.JANUARY, 31, 23, 59).getTime() + 59999);
        assertEquals(at(2024, Calendar.JANUARY, 31, 0, 0), DateUtils.setTimeToMidnight(lateEvening));
        assertTrue(DateUtils.isSameDay(at(2024, Calendar.JANUARY, 31, 0, 0), lateEvening));
        assertFalse(DateUtils.isSameDay(lateEvening, at(2024, Calendar.FEBRUARY, 1, 0, 0)));
        // The same day and month one year apart is not the same day, so the year is compared too.
        assertFalse(DateUtils.isSameDay(lateEvening, at(2023, Calendar.JANUARY, 31, 12, 0)));
    }

    @Test
    public void weekRules() {
        // going getDaysInWeek() days back from today lands on the first day of this week
        Calendar weekStart = Calendar.getInstance();
        // Both checks rest on Calendar.getInstance(), so they hold whatever today is: the result
        // must fall on the locale's first weekday and stay in the current week.
        weekStart.add(Calendar.DAY_OF_MONTH, -DateUtils.getDaysInWeek());
        assertEquals(weekStart.getFirstDayOfWeek(), weekStart.get(Calendar.DAY_OF_WEEK));
        assertEquals(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), weekStart.get(Calendar.WEEK_OF_YEAR));

        // 1 January 2024 was a Monday: each day of that week gets its own label slot
        for (int d = 0; d < 7; d++) {
            Date day = at(2024, Calendar.JANUARY, 1 + d, 12, 0);
            // getIndex looks the short name up in NAME_OF_DAYS; (1 + d) % 7 means Monday, at d =
            // 0, gets 1 and Sunday, at d = 6, wraps to 0.
            int index = DateUtils.getIndex(DateUtils.getDayName(day));
            assertEquals((1 + d) % 7, index);
        }
        assertEquals("Mon", DateUtils.NAME_OF_DAYS[DateUtils.getIndex("Mon")]);
        // A full day name is not in the table and gives -1.
        assertEquals(-1, DateUtils.getIndex("Monday"));

        // the range runs from the start (second) to the end (first), both included
        Date start = at(2024, Calendar.JANUARY, 1, 0, 0);
        Date end = at(2024, Calendar.JANUARY, 3, 12, 0);
        // Arguments are (end, start, date): a date equal to either bound is in range, and one
        // minute outside either bound is not.
        assertTrue(DateUtils.checkDateInRange(end, start, start));
        assertTrue(DateUtils.checkDateInRange(end, start, end));
        assertFalse(DateUtils.checkDateInRange(end, start, at(2023, Calendar.DECEMBER, 31, 23, 59)));
        assertFalse(DateUtils.checkDateInRange(end, start, at(2024, Calendar.JANUARY, 3, 12, 1)));
    }

    @Test
    public void monthRules() {
        // A whole leap February is one month; the next midnight, or the same month a year later,
        // is not.
        assertTrue(DateUtils.isSameMonth(at(2024, Calendar.FEBRUARY, 1, 0, 0), at(2024, Calendar.FEBRUARY, 29, 23, 59)));
        assertFalse(DateUtils.isSameMonth(at(2024, Calendar.FEBRUARY, 29, 23, 59), at(2024, Calendar.MARCH, 1, 0, 0)));
        assertFalse(DateUtils.isSameMonth(at(2024, Calendar.FEBRUARY, 1, 0, 0), at(2025, Calendar.FEBRUARY, 1, 0, 0)));
        // zero-based: the 1st fills slot 0 and the last day of a 29-day month slot 28
        assertEquals(0, DateUtils.getDayOfMonth(at(2024, Calendar.FEBRUARY, 1, 0, 0)));
        assertEquals(28, DateUtils.getDayOfMonth(at(2024, Calendar.FEBRUARY, 29, 23, 59)));
    }
}
