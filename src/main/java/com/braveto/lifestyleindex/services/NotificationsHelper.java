/*
 * Builds the app's local notifications from the stored lifestyle-index history and the challenge
 * list. showNotification and notification_daily each pick a message text. They record it through
 * addtoNotifications in the notification table, then post a system notification that opens
 * NotificationActivity. Index values come from the first entry of the "info" array in the history
 * JSON held by LifeStylePreferences. The daily message uses getChallengeIndex, which ranks the
 * user's own entry, built by loadMydata from that same history, among the challenges stored in
 * DBHelper. The static synchronized methods share the class lock, so those entry points never run
 * at the same time.
 */
package com.braveto.lifestyleindex.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.activities.NotificationActivity;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsHelper {
    /* NOTIFICATIONS */
    public static final int TYPE_NOTIFICATION_EVERY_6_HOURS = 1;
    public static final int TYPE_NOTIFICATION_EVERY_3_HOURS = 2;
    public static final int TYPE_NOTIFICATION_DAILY = 3;
    public static final int TYPE_NOTIFICATION_NEW_CHALLENGE = 4;
    public static final int TYPE_NOTIFICATION_CHALLENGE_ACCEPTED = 5;
    public static final int TYPE_NOTIFICATION_CHALLENGE_REJECTED = 6;

    public static void removeNotification(String id) {

    }

    /**
     * Scheduled variant that takes the message from the latest stored index rather than using the
     * fixed "index ready" text.
     */
    public synchronized static void showNotification() {
        showNotification(false);
    }


    /**
     * With force set, the history is not read and the fixed "index ready" text is used. Otherwise
     * the text depends on the band that holds the latest index value. When no band matches,
     * content stays empty and nothing is recorded or posted.
     */
    public synchronized static void showNotification(boolean force) {
        String content = "";

        if (force) {
            content = App.getInstance().getString(R.string.notification_your_index_ready);
        } else {
            JSONObject jObject = JSONHelper.json(LifeStylePreferences.getInstance().getHistorydata());
            JSONArray lifeStyleIndex = JSONHelper.json(jObject, "info");
            JSONObject item = JSONHelper.json(lifeStyleIndex, 0);

            // -1 is the default when the first history entry or its field is absent, and it ends
            // the call with no notification.
            int lifestyleIndexValue = JSONHelper.getInt(item, "lifestyleIndexValue", -1);
            if (lifestyleIndexValue == -1) {
                return;
            }

            // Bands are tested in order and share their edges (57, 85, 100, 105). The first check
            // that accepts the value picks the text, so where an edge value lands depends on
            // AppUtil.islowerbound.
            if (AppUtil.islowerbound(lifestyleIndexValue, 0.0F, 57.0F)) {
                content = App.getInstance().getString(R.string.notification_index_low);
            } else if (AppUtil.islowerbound(lifestyleIndexValue, 57.0F, 85.0F)) {
                content = App.getInstance().getString(R.string.notification_good);
            } else if (AppUtil.islowerbound(lifestyleIndexValue, 85.0F, 100.0F)) {
                content = App.getInstance().getString(R.string.notification_ex_balance);
            } else if (AppUtil.islowerbound(lifestyleIndexValue, 100.0F, 105.0F)) {
                content = App.getInstance().getString(R.string.notification_expecations);
            } else if (AppUtil.islowerbound(lifestyleIndexValue, 105.0F, 110.0F)) {
                content = App.getInstance().getString(R.string.notification_magnificent);
            } else if (lifestyleIndexValue >= 110) {
                content = App.getInstance().getString(R.string.notification_top_of_world);
            }
        }

        // Recording comes first, so the stored list and the unread count are updated before the
        // system notification appears.
        if (!TextUtils.isEmpty(content)) {
            // The literal 1 has the same value as TYPE_NOTIFICATION_EVERY_6_HOURS.
            addtoNotifications(content, 1);
            Intent notificationIntent = new Intent(App.getInstance(), NotificationActivity.class);
            NotificationHelper.showNotification(App.getInstance(), notificationIntent, NotificationHelper.NOTIFICATION_HOURLY, content);
            LoggingManager.getScheduleInstance().log("Notificaiton " + content);
        }
    }

    /**
     * Records and posts a message on every call: the challenge position when the user ranks among
     * the challenges, otherwise a tip to send challenge requests.
     */
    public synchronized static void notification_daily() {
        String notification = "";
        int index = getChallengeIndex();
        if (index != -1) {
            JSONObject jObject = JSONHelper.json(LifeStylePreferences.getInstance().getHistorydata());
            JSONArray lifeStyleIndex = JSONHelper.json(jObject, "info");
            JSONObject item = JSONHelper.json(lifeStyleIndex, 0);

            int value = JSONHelper.getInt(item, "lifestyleIndexValue");
            // The number formatted into the text is the 1-based rank from getChallengeIndex.
            notification = App.getInstance().getString(R.string.notification_your_challenge_position, index);
        } else {
            notification = App.getInstance().getString(R.string.notification_tips_send_challenge_requests);
        }

        addtoNotifications(notification, TYPE_NOTIFICATION_DAILY);
        Intent notificationIntent = new Intent(App.getInstance(), NotificationActivity.class);
        NotificationHelper.showNotification(App.getInstance(), notificationIntent, NotificationHelper.NOTIFICATION_DAILY, notification);
    }

    /**
     * Returns the user's 1-based rank, or -1 when the database has no challenges or no own entry
     * is found after sorting. The own entry from loadMydata is mixed with the loaded challenges,
     * sorted with LifeStyleModel.RANKING, and scanned for TYPE_OWN. If the own entry sorts third,
     * the result is 3.
     */
    public static int getChallengeIndex() {
        int index = -1;
        if (!DBHelper.getInstance().hasChallenges()) {
            return index;
        }

        List<LifeStyleModel> sortItems = new ArrayList<>();

        LifeStyleModel mine = loadMydata(App.getInstance());
        if (mine != null) {
            sortItems.add(mine);
        }

        sortItems.addAll(DBHelper.getInstance().loadChallenges());

        // received (2) and sent (3) requests do not rank; the rest sort by value, highest first
        Collections.sort(sortItems, LifeStyleModel.RANKING);
        for (int n = 0; n < sortItems.size(); n++) {
            LifeStyleModel lifeStyleModel = sortItems.get(n);
            if (lifeStyleModel != null && lifeStyleModel.type == LifeStyleModel.TYPE_OWN) {
                return (index = n + 1);
            }
        }

        return index;
    }

    /**
     * Builds a fresh model with the given identity, total value and date, with all three
     * sub-scores set to zero. The placeholder face bitmap is decoded again on each call.
     */
    public static LifeStyleModel getItem(Context context, int type, String name, int value, String date) {
        LifeStyleModel model = new LifeStyleModel();
        model.name = name;
        model.value = value;
        model.date = date;
        model.type = type;
        model.lfIndex.wellness = 0;
        model.lfIndex.activity = 0;
        model.lfIndex.mood_swing = 0;
        model.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face_image);

        return model;
    }

    /**
     * Builds the user's TYPE_OWN entry from the first item of the history's "info" array. It maps
     * lifestyleIndexValue, wellNessValue, activityValue and moodSwingsValue, and formats
     * measureTimestamp as the date. When the history is empty, "info" is empty, or parsing throws,
     * it falls back to a zero-valued entry with an empty date, so each path shown returns a model.
     */
    private static LifeStyleModel loadMydata(Context context) {
        String data = LifeStylePreferences.getInstance().getHistorydata();
        if (!TextUtils.isEmpty(data)) {


            try {
                JSONObject jObject = new JSONObject(data);
                if (!JSONHelper.isEmpty(jObject, "info")) {
                    JSONArray lifeStyleIndex = JSONHelper.json(jObject, "info");
                    JSONObject item = JSONHelper.json(lifeStyleIndex, 0);

                    return getItem(App.getInstance(), LifeStyleModel.TYPE_OWN, context.getString(R.string.life_style_text_your),
                            JSONHelper.getInt(item, "lifestyleIndexValue"), JSONHelper.getInt(item, "wellNessValue"),
                            JSONHelper.getInt(item, "activityValue"), JSONHelper.getInt(item, "moodSwingsValue"),
                            AppUtil.getDateCurrentTimeZone1(JSONHelper.getLong(item, "measureTimestamp")));
                }

            } catch (Exception e) {

            }
        }
        return getItem(App.getInstance(), LifeStyleModel.TYPE_OWN, context.getString(R.string.life_style_text_your), 0, "");
    }

    /**
     * Overwrites the scores, date and bitmap of an existing model in place and returns that same
     * instance. Name and type are left as they were.
     */
    private static LifeStyleModel getItem(LifeStyleModel model, int lifestyleValue, int wellness, int activity, int mood_swings, String date) {
        model.value = lifestyleValue;
        model.date = date;
        model.lfIndex.wellness = wellness;
        model.lfIndex.activity = activity;
        model.lfIndex.mood_swing = mood_swings;
        model.bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_face_image);
        return model;
    }

    /**
     * Works like the public getItem, but fills the three sub-scores from the arguments instead of
     * zeroing them.
     */
    private static LifeStyleModel getItem(Context context, int type, String name, int lifestyleValue, int wellness, int activity, int mood_swings, String date) {
        LifeStyleModel model = new LifeStyleModel();
        model.name = name;
        model.value = lifestyleValue;
        model.date = date;
        model.type = type;
        model.lfIndex.wellness = wellness;
        model.lfIndex.activity = activity;
        model.lfIndex.mood_swing = mood_swings;
        model.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face_image);

        return model;
    }

    /**
     * Delegates to LifeStyleHelper while holding the class lock, so it cannot overlap the
     * notification builders above.
     */
    public synchronized static void check_measurements_status(int type) {
        LifeStyleHelper.check_measurements_status(type);
    }


    /**
     * Inserts a row with the text and the current time in milliseconds into table_notification. It
     * then bumps NotificationActivity's counter and asks that activity to refresh.
     */
    public static void addtoNotifications(String content, int type) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("timeStamp", System.currentTimeMillis());

        DBHelper.getInstance().insert("table_notification", values);
        NotificationActivity.increase_notification_count();
        NotificationActivity.sendNotification_update();
    }
}
