/*
 * Calendar helpers for grouping dates by day, week and month. Each call builds a fresh
 * Calendar.getInstance(), so the results follow the device's default zone and locale at the moment
 * of the call, and no Calendar is shared between calls.
 */
package com.braveto.lifestyleindex.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Day, week and month rules of the charts, in the default time zone and locale.
 */
public class DateUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1; also the weekly chart's labels.
     */
    public static final String[] NAME_OF_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Keeps the date's day and clears the time of day; e.g. 14:35:10.250 becomes 00:00:00.000 of
     * the same day in the default zone.
     */
    public static Date setTimeToMidnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * How many days of the current week have passed before today: 0 on the first day of the week
     * (the locale's, as Calendar.WEEK_OF_YEAR counts it), 6 on the last. Going that many days back
     * from today gives the start of the week.
     */
    public static int getDaysInWeek() {
        Calendar calendar = Calendar.getInstance();
        // Example: in a locale whose week starts on Monday (getFirstDayOfWeek 2), a Sunday
        // (DAY_OF_WEEK 1) gives (1 - 2 + 7) % 7 = 6. The + 7 keeps the left side non-negative
        // before the %.
        return (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = calendar(date1);
        Calendar c2 = calendar(date2);
        // The year must match as well, or the same date in two different years would count as one
        // day.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(Date date1, Date date2) {
        Calendar c1 = calendar(date1);
        Calendar c2 = calendar(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /**
     * True when date lies from start up to end, both included.
     */
    public static boolean checkDateInRange(Date end, Date start, Date date) {
        // The end bound comes first in the argument list and start second, the reverse of the
        // usual order.
        return !date.before(start) && !date.after(end);
    }

    /**
     * The day's entry in NAME_OF_DAYS, e.g. "Mon".
     */
    public static String getDayName(Date date) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array;
        // e.g. a Wednesday gives 4 - 1 = 3, "Wed".
        return NAME_OF_DAYS[calendar(date).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Position of a day name in NAME_OF_DAYS, or -1.
     */
    public static int getIndex(String day) {
        // The match is exact and case-sensitive, so "mon" gives -1.
        for (int i = 0; i < NAME_OF_DAYS.length; i++) {
            if (NAME_OF_DAYS[i].equals(day))
                return i;
        }
        return -1;
    }

    /**
     * Zero-based day of the month (the 1st gives 0), the key of the monthly chart's slots.
     */
    public static int getDayOfMonth(Date date) {
        // For example, the 31st gives 30.
        return calendar(date).get(Calendar.DAY_OF_MONTH) - 1;
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
