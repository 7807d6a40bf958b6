/*
 * Keeps a service in the foreground with one ongoing notification that shows the latest lifestyle
 * index and its date. The Context passed in must be the service itself, because the constructor
 * finds startForeground and stopForeground on its class by reflection, falls back to
 * setForeground, and then posts the notification under id 1007. updateNotification rebuilds the
 * content and reposts it under the same id. onServiceDestroy leaves the foreground state.
 */
package com.braveto.lifestyleindex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.activities.Dashboard;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.Compat;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.Logs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LifestyleNotifications{
    /**
     * Holds the same value as NotificationService.APP_NOTIFICATION, and every post, update and
     * cancel in this class uses it.
     */
    public static final int APP_NOTIFICATION = 1007;
    private static final String THIS_FILE = "Notifications";
    private final NotificationManager notificationManager;
    private final Context context;
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * These are the parameter types for the reflective lookups of setForeground(boolean),
     * startForeground(int, Notification) and stopForeground(boolean).
     */
    private static final Class<?>[] SET_FG_SIG = new Class[]{Boolean.TYPE};
    private static final Class<?>[] START_FG_SIG = new Class[]{Integer.TYPE, Notification.class};
    private static final Class<?>[] STOP_FG_SIG = new Class[]{Boolean.TYPE};
    /**
     * These argument arrays are shared across calls and refilled just before each invoke.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private boolean isServiceWrapper = false;

    public LifestyleNotifications(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Order matters: onServiceCreate sets isServiceWrapper, and getNotification returns null
        // until it is true.
        this.onServiceCreate();
        this.startForegroundCompat(APP_NOTIFICATION, this.getNotification());
    }


    /**
     * getMethod also finds public inherited methods, so a Service subclass resolves
     * Service.startForeground. A context that has neither method causes an IllegalStateException,
     * which propagates out of the constructor.
     */
    public void onServiceCreate() {
        try {

            this.mStartForeground = context.getClass().getMethod("startForeground", START_FG_SIG);
            this.mStopForeground = context.getClass().getMethod("stopForeground", STOP_FG_SIG);
            this.isServiceWrapper = true;
        } catch (NoSuchMethodException e) {
            // Start and stop are cleared together so that both compat methods take the
            // setForeground path consistently.
            this.mStopForeground = this.mStartForeground = null;

            try {
                this.mSetForeground = context.getClass().getMethod("setForeground", SET_FG_SIG);
            } catch (NoSuchMethodException e1) {
                throw new IllegalStateException("OS doesn\'t have Service.startForeground OR Service.setForeground!");
            }

            // The flag is set in both branches, so it is false only if the lookup has not run.
            this.isServiceWrapper = true;
        }

    }

    public void onServiceDestroy() {
        this.stopForegroundCompat(APP_NOTIFICATION);
        this.cancelAll();
    }

    /**
     * Errors thrown by the target method, and access errors, are only logged and not rethrown, so
     * callers carry on as if the call worked.
     */
    private void invokeMethod(Method method, Object[] methodArgs) {
        try {
            method.invoke(context, methodArgs);
        } catch (InvocationTargetException e) {
            Logs.v("Notifications", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Logs.v("Notifications", "Unable to invoke method", e);
        }

    }

    /**
     * startForeground displays the notification itself. setForeground takes no notification, so on
     * that path the notification is posted separately through NotificationManager.
     */
    private void startForegroundCompat(int id, Notification notification) {
        if (this.mStartForeground != null) {
            this.mStartForegroundArgs[0] = Integer.valueOf(id);
            this.mStartForegroundArgs[1] = notification;
            this.invokeMethod(this.mStartForeground, this.mStartForegroundArgs);
        } else {
            this.mSetForegroundArgs[0] = Boolean.valueOf(true);
            this.invokeMethod(this.mSetForeground, this.mSetForegroundArgs);
            this.notificationManager.notify(id, notification);
        }

    }

    /**
     * stopForeground(true) also removes the notification. On the fallback path the notification is
     * cancelled by id before setForeground(false) is called.
     */
    private void stopForegroundCompat(int id) {
        if (this.mStopForeground != null) {
            this.mStopForegroundArgs[0] = Boolean.valueOf(true);
            this.invokeMethod(this.mStopForeground, this.mStopForegroundArgs);
        } else {
            this.notificationManager.cancel(id);
            this.mSetForegroundArgs[0] = Boolean.valueOf(false);
            this.invokeMethod(this.mSetForeground, this.mSetForegroundArgs);
        }

    }

    public final void cancelAll() {
    }

    /**
     * Posting again under APP_NOTIFICATION replaces the shown notification in place instead of
     * adding a second one.
     */
    public void updateNotification() {
        notificationManager.notify(APP_NOTIFICATION, getNotification());
    }

    /**
     * When LifeStyleHelper.getIndex returns -1, the title is just the app name and the message
     * stays null, so no content text is shown. Otherwise, index 72, for example, gives the title
     * string plus " 72" and the message string plus the formatted index date.
     */
    public Notification getNotification() {
        if (!this.isServiceWrapper) {
            Logs.v("Notifications", "Trying to create a service notification from outside the service");
            return null;
        }
        String message = null;
        String title;
        int index = LifeStyleHelper.getIndex();
        if(index!=-1){
            title = context.getString(R.string.life_style_app_notification_title)+" "+index;
            message = context.getString(R.string.life_style_app_notification_message)+" "+ AppUtil.getDateCurrentTimeZone(LifeStyleHelper.getIndexDate(),false);
        } else title = context.getString(R.string.app_name);
        return createNotification(R.drawable.lifestyle_notification_ic, title, message);
    }


    public Notification createNotification(int resIcon, String title, String message) {
        if (!this.isServiceWrapper) {
            Logs.v("Notifications", "Trying to create a service notification from outside the service");
            return null;
        }
        long when = System.currentTimeMillis();

        Intent appIntent = new Intent(context, Dashboard.class);
        // With request code 0 and flags 0, repeated calls get back the same PendingIntent to
        // Dashboard.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, 0);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
        // The notification is ongoing and not auto-cancelled, so tapping it opens Dashboard and
        // leaves it in place.
        notifBuilder.setWhen(when)
                .setContentTitle(title)
                .setContentText(message)
                .setOngoing(true).setSmallIcon(resIcon)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent);
        // Max priority and the hidden timestamp are each applied only when Compat.isCompatible
        // passes for their version code.
        if (Compat.isCompatible(Build.VERSION_CODES.JELLY_BEAN)) {
            notifBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        if (Compat.isCompatible(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            notifBuilder.setShowWhen(false);
        }

        Notification notif = notifBuilder.build();
        // FLAG_NO_CLEAR keeps the notification through "clear all". defaults = 0 turns off the
        // default sound, vibration and lights, so each repost is silent.
        notif.flags |= Notification.FLAG_NO_CLEAR;
        notif.defaults = 0;
        return notif;
    }
}
