/*
 * Runs the work for each alarm action on IntentService's worker thread, one intent at a time,
 * while a process-wide partial wake lock keeps the CPU running. ScheduleReceiver calls
 * sendWakefulWork, which acquires the lock before starting the service. onHandleIntent dispatches
 * on the action, runs its task, rearms that same alarm, and releases the lock.
 */
package com.braveto.lifestyleindex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.Logs;

public class ScheduleService extends IntentService {
    static final String NAME = "com.braveto.lifestyleindex.services.ScheduleService";
    static final String ACTION_SCHEDULE = "action_schedule";
    /**
     * Created lazily once per process and shared by the static and instance paths. Reference
     * counting means each acquire needs its own release.
     */
    private static volatile PowerManager.WakeLock lockStatic = null;

    private synchronized static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
            lockStatic.setReferenceCounted(true);
        }

        return (lockStatic);
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        // Uses the application context so the lock is not tied to the receiver's short-lived
        // context. Acquiring before startService keeps the device awake until the service runs.
        getLock(context.getApplicationContext()).acquire();

        context.startService(intent);

    }

    public ScheduleService() {
        super("ScheduleService");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        PowerManager.WakeLock lock = getLock(this.getApplicationContext());

        // Acquires here when no lock is held, or when the intent is a redelivery after the process
        // was killed.
        if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
            lock.acquire();
        }

        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT makes the system resend the intent if the process dies before
        // onHandleIntent finishes.
        return START_REDELIVER_INTENT;
    }

    private void releaseLock() {
        PowerManager.WakeLock lock = getLock(this.getApplicationContext());

        // Releases once per handled intent. A release failure is logged rather than thrown, so the
        // worker thread carries on.
        if (lock.isHeld()) {
            try {
                lock.release();
            } catch (Exception e) {
                Logs.v(getClass().getSimpleName(), "Exception when releasing wakelock", e);
            }
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Expects the extra set by ScheduleReceiver, holding one of the ScheduleHelper actions.
        String action = intent.getStringExtra(ACTION_SCHEDULE);
        Context context = getApplicationContext();
        if (action.equals(ScheduleHelper.ACTION_NEW_INDEX)) {
            LifeStyleHelper.requestLifeStyleIndex(true);
            ScheduleHelper.reschedule(context, ScheduleHelper.ACTION_NEW_INDEX, ScheduleHelper.TIME_NEW_INDEX);
            LoggingManager.getPeriodic().log("ScheduleReceiver ACTION_NEW_INDEX");
        } else if (action.equals(ScheduleHelper.ACTION_HELO_STATUS)) {
            NotificationsHelper.check_measurements_status(ScheduleHelper.HELO_STATUS_HOURS);
            ScheduleHelper.reschedule(context, ScheduleHelper.ACTION_HELO_STATUS, ScheduleHelper.TIME_HELO_STATUS);
            LoggingManager.getScheduleInstance().log("ScheduleReceiver ACTION_HELO_STATUS");
        } else if (action.equals(ScheduleHelper.ACTION_NOTIFICATIONS)) {
            NotificationsHelper.showNotification();
            ScheduleHelper.reschedule(context, ScheduleHelper.ACTION_NOTIFICATIONS, ScheduleHelper.TIME_NOTIFICATIONS);
            LoggingManager.getScheduleInstance().log("ScheduleReceiver ACTION_NOTIFICATIONS");
        } else if (action.equals(ScheduleHelper.ACTION_NOTIFICATIONS_DAILY)) {
            NotificationsHelper.notification_daily();
            ScheduleHelper.reschedule(context, ScheduleHelper.ACTION_NOTIFICATIONS_DAILY, ScheduleHelper.TIME_NOTIFICATIONS_DAILY);
            LoggingManager.getScheduleInstance().log("ScheduleReceiver ACTION_NOTIFICATIONS_DAILY");
        } else {
            // An unknown action is only logged and is not rearmed.
            LoggingManager.getScheduleInstance().log("ScheduleReceiver action not available " + action);
        }

        releaseLock();
    }
}
