/*
 * Long-running service that owns the ongoing index notification through LifestyleNotifications and
 * refreshes it when the screen turns on or off and on an app-level update broadcast. onCreate
 * marks the service as running, registers the receiver and creates the notifier, which at once
 * puts the service in the foreground. onDestroy clears the flag, unregisters the receiver and
 * leaves the foreground state. Other code triggers a refresh with sendNotificationUpdate or, while
 * bound, with updateNotification.
 */
package com.braveto.lifestyleindex.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.activities.Dashboard;
import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.UpdateHelper;

public class NotificationService extends Service {

    /**
     * Returned by every onBind, so bound clients in the same process share this service instance.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Binder that gives clients in the same process direct access to the service.
     */
    public class LocalBinder extends Binder {
        public NotificationService getService() {
            // Return this instance of NotificationService so clients can call public methods
            return NotificationService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    LifestyleNotifications lifestyleNotifications;
    /**
     * Must equal LifestyleNotifications.APP_NOTIFICATION for isNotificationVisible to find the
     * posted notification.
     */
    public static final int APP_NOTIFICATION = 1007;
    /**
     * Screen on/off broadcasts reach only receivers registered in code, which is why they are
     * registered in onCreate rather than declared statically.
     */
    public static final String ACTION_PHONE_SCREEN_ON = "android.intent.action.SCREEN_ON";
    public static final String ACTION_PHONE_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    public static final String ACTION_NOTIFICATION_UPDATE = "action_notification_update";


    /**
     * Static, so callers can check it without a service reference. A new process starts it at
     * false again.
     */
    private static boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        IntentFilter screenStateFilter = new IntentFilter(ACTION_PHONE_SCREEN_ON);
        screenStateFilter.addAction(ACTION_PHONE_SCREEN_OFF);
        screenStateFilter.addAction(ACTION_NOTIFICATION_UPDATE);
        registerReceiver(screenOnOffReceiver, screenStateFilter);
        LoggingManager.getInstance().log("NotificationService onCreate");
        lifestyleNotifications = new LifestyleNotifications(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand may then receive a null intent.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        running = false;
        // The receiver must be unregistered before the service is destroyed, or Android reports a
        // leaked receiver.
        unregisterReceiver(screenOnOffReceiver);
        lifestyleNotifications.onServiceDestroy();
        LoggingManager.getInstance().log("NotificationService onDestroy");
        super.onDestroy();
    }

    public static boolean isNotificationRunning() {
        return running;
    }


    /**
     * Screen off refreshes the notification and runs UpdateHelper.update. Screen on refreshes it
     * and checks the last index time. The update action only refreshes. Each branch calls
     * checkNotification before refreshing.
     */
    private BroadcastReceiver screenOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_PHONE_SCREEN_OFF)) {
                App.getInstance().checkNotification();
                updateNotification();
                UpdateHelper.update();
                LoggingManager.getScheduleInstance().log("ACTION_PHONE_SCREEN_OFF");
            } else if (intent.getAction().equals(ACTION_PHONE_SCREEN_ON)) {
                App.getInstance().checkNotification();
                updateNotification();
                LifeStyleHelper.checkLastIndexTime();
                LoggingManager.getScheduleInstance().log("ACTION_PHONE_SCREEN_ON");
            } else if (intent.getAction().equals(NotificationService.ACTION_NOTIFICATION_UPDATE)) {
                App.getInstance().checkNotification();
                updateNotification();
            }

        }
    };

    public void updateNotification() {
        lifestyleNotifications.updateNotification();
    }

    /**
     * Uses a broadcast instead of a direct call so that no binding is needed. It has an effect
     * only while the service's receiver is registered.
     */
    public static void sendNotificationUpdate(Context context) {
        context.sendBroadcast(new Intent(NotificationService.ACTION_NOTIFICATION_UPDATE));
    }

    /**
     * On Android M and later, it scans the active notifications for id 1007. On earlier versions
     * it checks whether a PendingIntent to Dashboard with request code 1007 exists, since
     * FLAG_NO_CREATE makes getActivity return null instead of creating one.
     */
    public static boolean isNotificationVisible(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            StatusBarNotification[] activeNotifications =
                    notificationManager.getActiveNotifications();
            for (StatusBarNotification sbn : activeNotifications) {
                if (sbn.getId() == APP_NOTIFICATION) {
                    return true;
                }
            }
            return false;
        } else {
            return PendingIntent.getActivity(context, APP_NOTIFICATION,
                    new Intent(context, Dashboard.class), PendingIntent.FLAG_NO_CREATE) != null;
        }
    }
}
