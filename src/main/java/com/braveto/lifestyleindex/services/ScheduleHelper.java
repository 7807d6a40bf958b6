/*
 * Drives the app's periodic work with four one-shot alarms, one per action constant, each aimed at
 * ScheduleReceiver. schedule arms all four relative to the current time. When one fires,
 * ScheduleService handles it and calls reschedule with the same action and period, so each alarm
 * keeps repeating until cancel removes it. Alarms are told apart only by their intent action,
 * because every PendingIntent uses request code 0.
 */
package com.braveto.lifestyleindex.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braveto.lifestyleindex.logging.LoggingManager;

public class ScheduleHelper {
    public static final String ACTION_NEW_INDEX = "com.braveto.lifestyleindex.action_new_index";
    public static final String ACTION_HELO_STATUS = "com.braveto.lifestyleindex.action_helo_status";
    public static final String ACTION_NOTIFICATIONS = "com.braveto.lifestyleindex.action_notifications";
    public static final String ACTION_NOTIFICATIONS_DAILY = "com.braveto.lifestyleindex.action_notifications_daily";

    public static final int HELO_STATUS_HOURS = 3;

    public static final long TIME_NEW_INDEX = 3 * 60 * 60 * 1000; /* 3 hrs */
    /**
     * 3 h 30 min is 10,800,000 + 1,800,000 = 12,600,000 ms.
     */
    public static final long TIME_HELO_STATUS = 3 * 60 * 60 * 1000 + 30 * 60 * 1000; /* 3.5 hrs */
    public static final long TIME_NOTIFICATIONS = 7 * 60 * 60 * 1000; /* 7 hrs */
    /**
     * 86,400,000 ms. The int product stays below the int limit before it widens to long.
     */
    public static final long TIME_NOTIFICATIONS_DAILY = 24 * 60 * 60 * 1000; /* 1 day */

    /**
     * 5 min is 300,000 ms.
     */
    public static final long THRESHOLD_TIME = 5 * 60 * 1000; /* 5 min */
    public static final int ID_NEW_INDEX = 25100;
    public static final int ID_HELO_STATUS = 25200;
    public static final int ID_NOTIFICATIONS = 25300;
    public static final int ID_NOTIFICATIONS_DAILY = 25400;

    public static void schedule(Context context) {
        setup(context, ACTION_NEW_INDEX, TIME_NEW_INDEX);
        setup(context, ACTION_HELO_STATUS, TIME_HELO_STATUS);
        setup(context, ACTION_NOTIFICATIONS, TIME_NOTIFICATIONS);
        setup(context, ACTION_NOTIFICATIONS_DAILY, TIME_NOTIFICATIONS_DAILY);
    }

    /**
     * newTime is a delay from now, not a wall-clock time; setup adds the current time to it.
     */
    public static void reschedule(Context context, String action, long newTime) {
        setup(context, action, newTime);
    }

    public static void cancel(Context context) {
        cancelAlarm(context, ACTION_NEW_INDEX);
        cancelAlarm(context, ACTION_NOTIFICATIONS_DAILY);
        cancelAlarm(context, ACTION_HELO_STATUS);
        cancelAlarm(context, ACTION_NOTIFICATIONS);
    }

    private static void setup(Context context, String action, long time) {
        setupAlarm(context, action, System.currentTimeMillis() + time);
    }

    private static void setupAlarm(Context context, String alarmAction, long newTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduleReceiver.class);
        intent.setAction(alarmAction);
        // An equal intent with the same request code yields the same PendingIntent. Arming an
        // action again therefore replaces its earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        setAlarmCompat(alarmManager, pendingIntent, newTime);

        LoggingManager.getScheduleInstance().log("set alarm " + alarmAction);
    }

    private static void cancelAlarm(Context context, String alarmAction) {
        Intent intent = new Intent(context, ScheduleReceiver.class);
        intent.setAction(alarmAction);
        // Rebuilds the PendingIntent that setupAlarm used for this action, so the cancel targets
        // that one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        if (pendingIntent != null) {
            pendingIntent.cancel();
            LoggingManager.getScheduleInstance().log(alarmAction + " alarm canceled ");
        }
    }

    private static void setAlarmCompat(AlarmManager manager, PendingIntent pendingIntent, long newTime) {
        // API 23 and up uses the variant that may fire during Doze idle. API 19 to 22 needs
        // setExact because set became inexact there, while on older versions set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP, newTime, pendingIntent);

        } else {
            manager.set(AlarmManager.RTC_WAKEUP, newTime, pendingIntent);
        }
    }

    public static long newIndexTime() {
        // Same 3-hour delay as TIME_NEW_INDEX (10,800,000 ms), computed in long arithmetic.
        return 3 * 60 * 60 * 1000L;
    }
}
