/*
 * Drives the index data over HTTP: each request method builds an HttpTask with the userId and
 * token read from AppPreferences, runs it, and handles the reply in an onResults callback.
 * requestLifeStyleIndex asks the server to compute an index and, 50 seconds after a reply without
 * error, calls historyData. historyData stores the history text in LifeStylePreferences and posts
 * notifications or reloads screens when the index rises or the text grows. checkLastIndexTime and
 * checkNewIndex trigger these requests periodically. The read helpers parse the stored history
 * text and take the first element of its "info" array. Replies that carry an error, lack
 * statusCode "200" or fail to parse are dropped.
 */
package com.braveto.lifestyleindex.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.activities.HistoryActivity;
import com.braveto.lifestyleindex.activities.IndexActivity;
import com.braveto.lifestyleindex.activities.NotificationActivity;
import com.braveto.lifestyleindex.http.HttpServerResponse;
import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.services.NotificationsHelper;
import com.braveto.lifestyleindex.services.ScheduleHelper;

import org.json.JSONObject;

public class LifeStyleHelper {

    /**
     * Requests a new index only when a stored time exists and the millisecond difference exceeds
     * ScheduleHelper.newIndexTime(). For example, stored 1,000,000, now 4,700,000 and interval
     * 3,600,000 give 3,700,000 > 3,600,000, so a request is sent. The method is synchronized on
     * the class, so concurrent callers run this check one at a time.
     */
    public static synchronized void checkLastIndexTime() {
        long current_time = System.currentTimeMillis();
        // Defaults to current_time. With no stored value, last_index_time equals current_time and
        // the request is skipped. Nothing is requested here until a successful response has
        // stored a time.
        long last_index_time = LifeStylePreferences.getInstance().getLong("com.braveto.last_index_time", current_time);
        if (last_index_time != current_time) {
            long time_difference = current_time - last_index_time;
            long index_interval = ScheduleHelper.newIndexTime();
            if (time_difference > index_interval) {
                LoggingManager.getPeriodic().log("checkLastIndexTime " + last_index_time + "  requestLifeStyleIndex");
                requestLifeStyleIndex();
            } else {
                LoggingManager.getPeriodic().log("checkLastIndexTime time is less so ignore ");
            }
        } else {
            LoggingManager.getPeriodic().log("checkLastIndexTime else ignore ");
        }
    }

    public static void requestLifeStyleIndex() {
        requestLifeStyleIndex(false);
    }

    public static void requestLifeStyleIndex(final boolean show) {
        LoggingManager.getlfInstance().log("requestLifeStyleIndex show =  " + show);
        HttpTask task = new HttpTask(Config.request_life_style_index(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                LoggingManager.getlfInstance().log("requestLifeStyleIndex response " + response.logText());
                // The body is not parsed; any reply without an error counts as success. It stores
                // the current time as last_index_time for checkLastIndexTime and posts
                // historyData(true) to the UI handler after 50*1000 ms, that is 50 seconds, so
                // that fetch may show notifications.
                if (!response.hasError()) {
                    LifeStylePreferences.getInstance().putLong("com.braveto.last_index_time", System.currentTimeMillis());
                    App.getInstance().ui_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            historyData(true);
                        }
                    }, 50*1000l);
                }
            }

        });
        task.add("userId", AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", ""));
        task.add("isCompute", 1L);
        long ct = System.currentTimeMillis();
        // Milliseconds are cut to whole seconds, so 1,234,567 ms becomes 1,234 for endTimestamp.
        // begingTimestamp is a fixed lower bound sent as text.
        ct = ct / 1000;
        task.add("endTimestamp", ct + "");
        task.add("begingTimestamp", "1400000000");
        task.add("token", AppPreferences.getInstance().getString("Token", ""));
        task.setDescription("Request for new Index");
        task.print = true;
        task.exec();
    }

    public static boolean haslifestleIndex() {
        // Walks stored text to the "info" array, then element 0, then lifestyleIndexValue,
        // defaulting to 0 at any missing step. So no stored history and a stored index of 0 both
        // give false.
        int lifestyleIndexValue = JSONHelper.getInt(JSONHelper.json(JSONHelper.json(JSONHelper.json(LifeStylePreferences.getInstance().getHistorydata()), "info"), 0), "lifestyleIndexValue");
        return lifestyleIndexValue > 0;
    }

    /**
     * Builds the task but does not start it. Its background loop calls historyData() and then
     * sleeps 40 seconds. isCancelled is checked only before each call, and an interrupt during the
     * sleep ends the loop.
     */
    public static SimpleTask checkNewIndex() {
        return new SimpleTask() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean run = true;
                while (run && !isCancelled()) {
                    LifeStyleHelper.historyData();
                    try {
                        Thread.sleep(40 * 1000l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        run = false;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Sends time_interval as timeInterval to Config.hourly_3(). On statusCode 200 with
     * existNewData false, it records and shows the missing-measurements message under
     * NOTIFICATION_HOURLY_3, opening NotificationActivity.
     */
    public static void check_measurements_status(int time_interval) {
        LoggingManager.getScheduleInstance().log("check_measurements_status request  " + time_interval);
        HttpTask task = new HttpTask(Config.hourly_3(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                // The whole handler is wrapped, so a malformed reply ends silently with no
                // notification.
                try {
                    LoggingManager.getScheduleInstance().log("check_measurements_status response " + response.logText());
                    if (response.hasError()) {
                        return;
                    } else {
                        JSONObject json = new JSONObject(response.response());
                        if (JSONHelper.getString(json, "statusCode").equals("200")) {
                            // A missing existNewData defaults to true, so only an explicit false
                            // triggers the notification.
                            boolean exist_new_data = JSONHelper.getBoolean(json, "existNewData", true);
                            if (!exist_new_data) {
                                String notificationMessage = App.getInstance().getString(R.string.notification_helo_measurements_missing);
                                // The message goes both to the in-app notification list and to the
                                // system tray under a fixed id, so a later one replaces the
                                // earlier tray entry.
                                NotificationsHelper.addtoNotifications(notificationMessage, NotificationsHelper.TYPE_NOTIFICATION_EVERY_3_HOURS);
                                NotificationHelper.showNotification(App.getInstance(), new Intent(App.getInstance(), NotificationActivity.class),
                                        NotificationHelper.NOTIFICATION_HOURLY_3, notificationMessage);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
        task.add("userId", AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", ""));
        task.add("timeInterval", time_interval);
        task.add("token", AppPreferences.getInstance().getString("Token", ""));
        task.print = true;
        task.setDescription("helo status");
        task.exec();
    }

    /**
     * Asks the server to reset the user's index. Only a reply without error and with statusCode
     * 200 writes empty own data and signals IndexActivity with FINISH_ACTIVITY; any other reply
     * changes nothing.
     */
    public static void resetIndex() {
        LoggingManager.getScheduleInstance().log("resetIndex request  ");
        HttpTask task = new HttpTask(Config.reset_index(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                LoggingManager.getScheduleInstance().log("resetIndex response " + response.logText());

                try {
                    if (response.hasError()) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.response());
                    if (JSONHelper.getString(json, "statusCode").equals("200")) {
                        LifeStylePreferences.getInstance().setMydata("");
                        LifeStylePreferences.getInstance().setHistorydata("");
                        LifeStylePreferences.getInstance().setHistoryDetailsData("");

                        IndexActivity.reload(IndexActivity.FINISH_ACTIVITY);
                    }
                } catch (Exception e) {
                }
            }

        });
        task.add("userId", AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", ""));
        task.add("token", AppPreferences.getInstance().getString("Token", ""));
        task.print = true;
        task.setDescription("Reset Index");
        task.exec();
    }

    /**
     * Same path as haslifestleIndex but returns the raw value, with -1 when no entry or field
     * exists, so a caller can tell "none" apart from an index of 0.
     */
    public static int getIndex() {
        return JSONHelper.getInt(JSONHelper.json(JSONHelper.json(JSONHelper.json(LifeStylePreferences.getInstance().getHistorydata()), "info"), 0), "lifestyleIndexValue", -1);
    }

    /**
     * Reads measureTimestamp from the same first info entry, returning -1 when it is absent.
     */
    public static long getIndexDate() {
        return JSONHelper.getInt(JSONHelper.json(JSONHelper.json(JSONHelper.json(LifeStylePreferences.getInstance().getHistorydata()), "info"), 0), "measureTimestamp", -1);
    }

    /**
     * True only when both the new text and the stored history have a non-empty info array and the
     * new first lifestyleIndexValue is strictly greater. Stored 62 and new 65 give true, stored 65
     * and new 65 give false, and no stored history gives false. This reads the stored text, so it
     * must run before that text is overwritten.
     */
    public static boolean hasnewIndex(String newData) {
        JSONObject newjson = JSONHelper.json(newData);
        boolean newIndex = false;
        if (!JSONHelper.isEmpty(newjson, "info")) {
            int newindex = JSONHelper.getInt(JSONHelper.json(JSONHelper.json(newjson, "info"), 0), "lifestyleIndexValue", 0);
            JSONObject oldjson = JSONHelper.json(LifeStylePreferences.getInstance().getHistorydata());
            if (JSONHelper.isEmpty(oldjson, "info")) {
                newIndex = false;
            } else {
                int oldindex = JSONHelper.getInt(JSONHelper.json(JSONHelper.json(oldjson, "info"), 0), "lifestyleIndexValue", 0);
                if (newindex > oldindex) {
                    newIndex = true;
                }
            }
        }
        return newIndex;
    }

    public static void historyData() {
        historyData(false);
    }

    /**
     * Fetches the index history, but skips the request when the same URL was cached within
     * CACHE_TIME (1000 ms). show adds extra logging and lets system notifications be posted.
     */
    public static void historyData(final boolean show) {
        final String url = Config.allvalues_lf();
        if (LifeStylePreferences.getInstance().checkcache(url)) {
            LoggingManager.getScheduleInstance().log("historyData check cache true so ignoring...");
            return;
        }
        LoggingManager.getlfInstance().log("request for historyData  " + show);
        HttpTask task = new HttpTask(url, new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                try {
                    LoggingManager.getScheduleInstance().log("historyData response " + response.logText());
                    if (response.hasError()) {
                        LoggingManager.getlfInstance().log("historyData error");
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response.response());
                        if (JSONHelper.getString(json, "statusCode").equals("200")) {
                            // The cache time is set only for a reply with at least one info entry,
                            // so an empty reply does not hold back the next call.
                            if (JSONHelper.count(json, "info") > 0) {
                                LifeStylePreferences.getInstance().setcache(url);
                            }
                            // Set for every 200 reply, even one with no entries.
                            AppPreferences.getInstance().setbool(PrefHelper.SYNC_LS_INDEX_FIRST_TIME, true);
                            // Both tests compare against the stored history, so they must run
                            // before setHistorydata replaces it below. Run afterwards, they would
                            // compare the reply with itself and always be false.
                            boolean indexchange = indexchange(response.response());
                            boolean hasnewIndex = hasnewIndex(response.response());
                            if (show) {
                                LoggingManager.getScheduleInstance().log("old index response ");
                                LoggingManager.getScheduleInstance().log(LifeStylePreferences.getInstance().getHistorydata());
                                LoggingManager.getScheduleInstance().log("new index response ");
                            }

                            // setHistorydata ignores an empty body, keeping the previous history.
                            LifeStylePreferences.getInstance().setHistorydata(response.response());
                            LoggingManager.getScheduleInstance().log("Index count " + indexcount(response.response()));
                            // A higher index calls updateNotification whatever show is; the
                            // notification from NotificationsHelper needs show.
                            if (hasnewIndex) {
                                App.getInstance().updateNotification();
                                if (show) {
                                    NotificationsHelper.showNotification(hasnewIndex);
                                }
                            } else {
                                if (show) {
                                    NotificationsHelper.showNotification();
                                }
                            }
                            // indexchange is a length test, so the screens reload only when the
                            // new text is longer than the stored one.
                            if (indexchange) {
                                IndexActivity.reload(IndexActivity.RELOAD_DATA);
                                HistoryActivity.reload();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e2) {
                }
            }

        });
        task.add("userId", AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", ""));
        // Sends limit 100 and a query window from the fixed begin value to the current time in
        // seconds.
        task.add("limit", 100L);
        long ct = System.currentTimeMillis();
        ct = ct / 1000;
        task.add("queryEndTimestamp", ct + "");
        task.add("queryBeginTimestamp", "1400000000");
        task.add("token", AppPreferences.getInstance().getString("Token", ""));
        task.print = true;
        task.setDescription("History data");
        task.exec();
    }

    /**
     * Number of elements in the info array; 0 when the text fails to parse or has no such array.
     */
    private static int indexcount(String json) {
        return JSONHelper.count(JSONHelper.json(json), "info");
    }

    /**
     * Uses the same cache check, parameters and 200/info handling as historyData. The reply is
     * stored as history details, and nothing is compared, notified or reloaded.
     */
    public static void history_all_data() {
        final String url = Config.history_allvalues_lf();
        if (LifeStylePreferences.getInstance().checkcache(url)) {
            LoggingManager.getScheduleInstance().log("history_all_data check cache true");
            return;
        }
        LoggingManager.getScheduleInstance().log("request for history_all_data");
        HttpTask task = new HttpTask(url, new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                try {
                    if (response.hasError()) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response.response());
                        if (JSONHelper.getString(json, "statusCode").equals("200")) {
                            if (JSONHelper.count(json, "info") > 0) {
                                LifeStylePreferences.getInstance().setcache(url);
                            }
                            LifeStylePreferences.getInstance().setHistoryDetailsData(response.response());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e2) {
                }
            }

        });
        task.add("userId", AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", ""));
        task.add("limit", 100L);
        long ct = System.currentTimeMillis();
        ct = ct / 1000;
        task.add("queryEndTimestamp", ct + "");
        task.add("token", AppPreferences.getInstance().getString("Token", ""));
        task.add("queryBeginTimestamp", "1400000000");
        task.print = true;
        task.setDescription("History all data");
        task.exec();
    }

    /**
     * Same length test as indexchange.
     */
    public static boolean hasnewhistory(String newData) {
        int oldLength = safeLength(LifeStylePreferences.getInstance().getHistorydata());
        int newLength = safeLength(newData);
        return newLength > oldLength;
    }

    /**
     * Compares only character counts. Stored 1200 characters and new 1350 give true; equal lengths
     * give false even when the contents differ.
     */
    public static boolean indexchange(String newData) {
        int oldLength = safeLength(LifeStylePreferences.getInstance().getHistorydata());
        int newLength = safeLength(newData);
        return newLength > oldLength;
    }

    /**
     * Whatever AppUtil.isEmpty reports as empty counts as length 0, so any non-empty new text
     * beats absent stored text.
     */
    private static int safeLength(String str) {
        int s = 0;
        if (AppUtil.isEmpty(str)) {
            return s;
        }
        s = str.length();
        return s;
    }

    /**
     * Posts the given id as userId, with the stored token, to Config.self_data(). The handler
     * returns early on an error, a non-200 status or an empty info array.
     */
    public static void friendData(final String id) {
        HttpTask task = new HttpTask(Config.self_data(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                try {
                    if (response.hasError()) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.response());
                    if (JSONHelper.getString(json, "statusCode").equals("200")) {
                        if (JSONHelper.isEmpty(json, "info")) {
                            return;
                        }
                        if (TextUtils.isEmpty(id)) {
                            return;
                        }

                    }
                } catch (Exception e) {
                }
            }

        });
        task.add("userId", id);
        task.add("token", AppPreferences.getInstance().getString("Token", ""));
        System.currentTimeMillis();
        task.print = false;
        task.exec();
    }

}
