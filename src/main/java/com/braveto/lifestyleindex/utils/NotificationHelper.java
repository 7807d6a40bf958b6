/*
 * Builds and posts system notifications through NotificationManager, each kind under one of six
 * fixed ids. A new post replaces the previous one of its kind, and cancelAll removes all six.
 * Plain notifications go through the private createNotification overloads, which set a title, high
 * priority, default sound, vibration and lights, and auto-cancel on tap. Challenge requests get
 * Reject and Accept actions that send broadcasts carrying the challenge ids. Rejection and
 * new-challenge messages are also recorded through NotificationsHelper.addtoNotifications.
 */
package com.braveto.lifestyleindex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.activities.ChallengeActivity;
import com.braveto.lifestyleindex.activities.IndexActivity;
import com.braveto.lifestyleindex.activities.NotificationActivity;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.services.NotificationsHelper;

public class NotificationHelper {

    public static final int NOTIFICATION_NEW_INDEX = 1001;
    public static final int NOTIFICATION_NEW_CHALLENGE = 1002;
    public static final int NOTIFICATION_CHALLENGE_REJECTED = 1003;
    public static final int NOTIFICATION_HOURLY = 1004;
    public static final int NOTIFICATION_DAILY = 1005;
    public static final int NOTIFICATION_HOURLY_3 = 1006;


    /**
     * The title is always app_name. The given intent is wrapped with FLAG_UPDATE_CURRENT, so an
     * existing pending intent for an equal intent takes this call's extras.
     */
    public static void showNotification(Context context, Intent intent, int id, String message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = createNotification(context, intent, R.drawable.lifestyle_notification_ic, context.getString(R.string.app_name), message);
        nm.notify(id, note);
    }

    /**
     * A tap opens IndexActivity through the three-argument builder. The message is posted first
     * and then added to the in-app notification list.
     */
    public static void showChallengeRejectedNotification(Context context, String message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = createNotification(context, R.drawable.lifestyle_notification_ic, message);
        nm.notify(NOTIFICATION_CHALLENGE_REJECTED, note);
        NotificationsHelper.addtoNotifications(message, NotificationsHelper.TYPE_NOTIFICATION_CHALLENGE_REJECTED);
    }

    /**
     * Removes only the NOTIFICATION_NEW_CHALLENGE entry, leaving the other kinds.
     */
    public static void cancelChallengeNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_NEW_CHALLENGE);
    }

    public static void cancelAll(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_NEW_INDEX);
        nm.cancel(NOTIFICATION_NEW_CHALLENGE);
        nm.cancel(NOTIFICATION_CHALLENGE_REJECTED);
        nm.cancel(NOTIFICATION_HOURLY);
        nm.cancel(NOTIFICATION_DAILY);
        nm.cancel(NOTIFICATION_HOURLY_3);
    }

    /**
     * id and dbId travel as extras "id" and "db_id" on both action broadcasts. With
     * FLAG_UPDATE_CURRENT, a later challenge overwrites the extras of a still-pending earlier one,
     * since each action and request code map to one pending intent.
     */
    public static void challengeNotification(Context context, long id, long dbId, String challengerName) {
        Intent dismissIntent = new Intent();
        dismissIntent.setAction("action_reject");
        dismissIntent.putExtra("id", id);
        dismissIntent.putExtra("db_id", dbId);

        PendingIntent dismissPendingIntent =
                PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent answerIntent = new Intent();
        answerIntent.setAction("action_accept");
        answerIntent.putExtra("id", id);
        answerIntent.putExtra("db_id", dbId);

        PendingIntent answerPendingIntent =
                PendingIntent.getBroadcast(context, 1, answerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String msg = App.getInstance().getString(R.string.notification_new_challenge_request, challengerName);
        Intent challengeIntent = new Intent(context, ChallengeActivity.class);
        // A content tap opens ChallengeActivity. Flags 0 means an existing matching pending intent
        // is reused without updating extras, and this intent carries none.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, challengeIntent, 0);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.lifestyle_notification_ic)
                .setContentTitle(App.getInstance().getString(R.string.notification_new_challenge_request_title))
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH).addAction(R.drawable.lifestyle_icon_no,
                        "Reject", dismissPendingIntent)
                .addAction(R.drawable.lifestyle_icon_yes,
                        "Accept", answerPendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under one fixed id, so a new challenge replaces the one shown.
        manager.notify(NOTIFICATION_NEW_CHALLENGE, builder.build());
        // deleteChallengeNotification and addtoNotifications receive the same msg, in this order.
        DBHelper.getInstance().deleteChallengeNotification(msg);
        NotificationsHelper.addtoNotifications(msg, NotificationsHelper.TYPE_NOTIFICATION_NEW_CHALLENGE);
    }

    /**
     * Opens IndexActivity with title app_name. PendingIntent flags are 0, so the extras of an
     * existing matching pending intent are not updated.
     */
    private static Notification createNotification(Context context, int icon, String message) {
        long when = System.currentTimeMillis();
        final Intent notificationIntent = new Intent(context, IndexActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(when);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(message);
        builder.setSmallIcon(icon);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notification = builder.build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Sets the tap target to NotificationActivity.
     */
    private static Notification createNotification(Context context, int icon, String title, String message) {
        Intent intent = new Intent(context, NotificationActivity.class);
        return  createNotification(context,intent,icon,title,message);
    }

    private static Notification createNotification(Context context, Intent intent, int icon, String title, String message) {
        long when = System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(when);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(icon);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
}
