/*
 * Keeps the local challenge list in step with the server for the current user, whose id and token
 * come from AppPreferences. sync posts to the check-status endpoint, mirrors each returned
 * challenge into table_challenges through DBHelper, stores each item's JSON under the other
 * party's id in LifeStylePreferences, posts notifications on App's UI handler and asks
 * ChallengeActivity to reload when anything changed. listenNewChallenge builds a task repeating
 * sync every 30 seconds, resync runs it once in a background task, and updateStatus sends an
 * accept or reject before triggering a resync.
 */
package com.braveto.lifestyleindex.utils;

import android.content.ContentValues;
import android.text.TextUtils;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.activities.ChallengeActivity;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.http.HttpPostClient;
import com.braveto.lifestyleindex.http.HttpServerResponse;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.services.NotificationsHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeHelper {

    /**
     * Values of challengeStatus as sent to and read from the server; sync treats a status of 0 as
     * a request not yet answered.
     */
    public static final int CHALLENGE_ACCEPT = 1;
    public static final int CHALLENGE_REJECT = 2;

    /**
     * Only builds the task; the caller must execute it and cancel it to stop polling. Cancellation
     * is checked before each sync, and an interruption during the 30 s sleep ends the loop at
     * once.
     */
    public static SimpleTask listenNewChallenge() {

        return new SimpleTask() {
            @Override
            protected Void doInBackground(Void... params) {

                boolean loop = true;

                while (loop && !isCancelled()) {

                    sync("listenNewChallenge");

                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        loop = false;
                    }
                }
                return null;
            }
        };
    }

    public static void resync(final String source) {

        // Runs a single sync in a background task; source is only written to the log so callers
        // can be told apart.
        AsyncTaskHelper.execute(new SimpleTask() {
            @Override
            protected Void doInBackground(Void... params) {
                sync(source);
                return null;
            }
        });

    }

    /**
     * Sends the challenge id, the new status (CHALLENGE_ACCEPT or CHALLENGE_REJECT) and the stored
     * token, then calls resync from onResults without inspecting the response, so the local table
     * is refreshed from the server.
     */
    public static void updateStatus(long id, int status) {

        HttpTask task = new HttpTask(Config.accept_reject(), new HttpTask.IHTTP() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResults(HttpServerResponse httpServerResponse) {
                resync("updateStatus");
            }
        });

        task.add("id", id);
        task.add("challengeStatus", status);
        task.add("token", AppPreferences.getInstance().getString("Token", ""));
        task.print = true;
        task.exec();
    }

    /**
     * Both callers in this class run it inside a background task, as it waits on the HTTP post and
     * touches the database.
     */
    private static void sync(String source) {
        // seed_id is the current user's id as text; every branch below compares it with
        // String.valueOf of a server id, so it must be stored as the plain decimal number.
        String seed_id = AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", "");
        Logs.v("LifeStyle", "seed_id  " + seed_id);
        HashMap params = new HashMap<>();
        params.put("challengeUserId", "" + seed_id);
        params.put("token", AppPreferences.getInstance().getString("Token", ""));

        String url = Config.check_status();

        HttpServerResponse response = HttpPostClient.postRequest(url, params);

        // A null response is replaced by a response object built with true, so the logging and
        // hasError calls below always have an object to call.
        if (response == null)
            response = new HttpServerResponse(true);

        String formated_param = params.toString();

        Logs.v("LifeStyle", url);

        Logs.v("LifeStyle", formated_param);
        response.print();

        Logs.v("LifeStyle_Source", "Source " + source);

        if (!response.hasError()) {

            try {

                JSONObject json = new JSONObject(response.response());

                // Only a statusCode of "200" with a non-empty info array changes anything;
                // otherwise the local table, preferences and screen are left as they were.
                if (JSONHelper.getString(json, "statusCode").equals("200")) {

                    if (!JSONHelper.isEmpty(json, "info")) {

                        JSONArray items = JSONHelper.json(json, "info");

                        Logs.v("LifeStyle", "Total results " + items.length());
                        Logs.v("Life1Style", "Seed_id " + seed_id);

                        boolean reload = false;

                        ArrayList<Long> ids = new ArrayList<>();

                        for (int i = 0; i < items.length(); i++) {

                            JSONObject item = JSONHelper.json(items, i);
                            Logs.v("LifeStyle", item.toString());

                            long beChallengedUserId = JSONHelper.getLong(item, "beChallengedUserId");
                            JSONHelper.getString(item, "beChallengedAccount");
                            String nickName = JSONHelper.getString(item, "nickName");
                            long challengeStatus = JSONHelper.getLong(item, "challengeStatus");
                            long challengeUserId = JSONHelper.getLong(item, "challengeUserId");
                            long createTimeStamp = JSONHelper.getLong(item, "createTimeStamp");
                            long lifeStypeChallengeId = JSONHelper.getLong(item, "lifeStypeChallengeId");

                            // Each item is re-wrapped alone as {"info":[item]}, the same shape as
                            // the server reply, before being stored.
                            JSONArray single = new JSONArray();
                            JSONHelper.put(single, item);
                            JSONObject json_store = new JSONObject();
                            JSONHelper.put(json_store, single, "info");

                            // When the current user is the challenged side, the stored data is
                            // keyed by the challenger's id and the fallback name is the
                            // challenger's account; otherwise both refer to the challenged user,
                            // so each entry describes the other party.
                            if (String.valueOf(beChallengedUserId).equals(seed_id)) {

                                LifeStylePreferences.getInstance().setUserdata(challengeUserId + "", json_store.toString());

                                if (TextUtils.isEmpty(nickName))
                                    nickName = JSONHelper.getString(item, "challengeAccount");

                            } else {
                                LifeStylePreferences.getInstance().setUserdata(beChallengedUserId + "", json_store.toString());
                                if (TextUtils.isEmpty(nickName))
                                    nickName = JSONHelper.getString(item, "beChallengedAccount");
                            }

                            // Ids are gathered for every item, rejected ones included, and handed
                            // to delete_except after the loop.
                            ids.add(lifeStypeChallengeId);


                            LifeStyleModel storedModel = DBHelper.getInstance().getChallengeInfo(lifeStypeChallengeId);


                            // Any status other than CHALLENGE_REJECT, pending 0 and accepted
                            // alike, is written to the table; rejected ones are removed instead.
                            if (challengeStatus != CHALLENGE_REJECT) {

                                Logs.v("LifeStyle", "Name = " + nickName + " Status = " + challengeStatus + " ChallengeUserId " + challengeUserId + " beChallengedUserId " + beChallengedUserId);


                                ContentValues contentValues = new ContentValues();
                                contentValues.put("id", lifeStypeChallengeId);
                                // The beChallengedUserId column stores the challenger's id and
                                // be_challenge_id stores the challenged user's id.
                                contentValues.put("beChallengedUserId", challengeUserId);
                                contentValues.put("be_challenge_id", beChallengedUserId);
                                contentValues.put("nickName", nickName);
                                contentValues.put("challengeStatus", challengeStatus);
                                contentValues.put("createTimeStamp", createTimeStamp);


                                // Pending items become request-received or request-sent depending
                                // on which side the current user is on; any other kept status
                                // becomes a plain challenge.
                                if (String.valueOf(beChallengedUserId).equals(seed_id)) {
                                    contentValues.put("type", challengeStatus == 0 ? LifeStyleModel.TYPE_REQUEST_RECEIVED : LifeStyleModel.TYPE_CHALLENGE);
                                } else {
                                    contentValues.put("type", challengeStatus == 0 ? LifeStyleModel.TYPE_REQUEST_SENT : LifeStyleModel.TYPE_CHALLENGE);
                                }

                                // A row not seen before is inserted and always triggers a reload;
                                // only a pending request aimed at the current user also raises a
                                // notification, posted to the UI handler with both the server id
                                // and the local row id.
                                if (storedModel == null) {
                                    Logs.v("LifeStyle", nickName + " Not in the db");
                                    long db_id = DBHelper.getInstance().insert("table_challenges", contentValues);
                                    reload = true;
                                    if (challengeStatus == 0 && String.valueOf(beChallengedUserId).equals(seed_id)) {
                                        final String challengerName = nickName;
                                        App.getInstance().ui_handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                NotificationHelper.challengeNotification(App.getInstance(), lifeStypeChallengeId, db_id, challengerName);
                                            }
                                        });
                                    }
                                } else {
                                    Logs.v("LifeStyle", nickName + " in the db");

                                    // When a pending row turns accepted, the stored notification
                                    // with the same text is removed first so the accepted message
                                    // is added once.
                                    if (DBHelper.getInstance().hasPendingChallenge(String.valueOf(lifeStypeChallengeId)) && challengeStatus == CHALLENGE_ACCEPT) {
                                        String notification = App.getInstance().getString(R.string.notification_challenge_accepted, nickName);
                                        DBHelper.getInstance().deleteChallengeNotification(notification);
                                        NotificationsHelper.addtoNotifications(notification, NotificationsHelper.TYPE_NOTIFICATION_CHALLENGE_ACCEPTED);
                                    }

                                    String[] where = {String.valueOf(lifeStypeChallengeId)};

                                    boolean hasChallenge = DBHelper.getInstance().hasChallengeId(String.valueOf(lifeStypeChallengeId));
                                    // The row is updated whenever it still exists, but the list
                                    // reloads only when the name or status differs from
                                    // storedModel.
                                    if (hasChallenge) {
                                        DBHelper.getInstance().update("table_challenges", contentValues, "id=?", where);
                                        if (is_value_change(contentValues, storedModel)) {
                                            reload = true;
                                        }
                                    }
                                }
                            } else {
                                // A rejected challenge is deleted and announced only if its row
                                // still exists, so later polls returning the same rejection do
                                // nothing more.
                                boolean hasChallenge = DBHelper.getInstance().hasChallengeId(String.valueOf(lifeStypeChallengeId));
                                if(hasChallenge) {
                                    Logs.v("LifeStyle", nickName + " in the db but removing");
                                    DBHelper.getInstance().deleteChallengeById(String.valueOf(lifeStypeChallengeId));

                                    final String challengerName = nickName;
                                    App.getInstance().ui_handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The stored notification with the same text is
                                            // deleted before the rejection is shown, as in the
                                            // accepted case above.
                                            String notification = App.getInstance().getString(R.string.notification_challenge_rejected, challengerName);
                                            DBHelper.getInstance().deleteChallengeNotification(notification);
                                            NotificationHelper.showChallengeRejectedNotification(App.getInstance(), notification);
                                        }
                                    });

                                    reload = true;
                                }
                            }
                        }

                        // A true result from delete_except also forces a reload; with no items the
                        // call is skipped.
                        if (ids.size() > 0) {
                            boolean stale_deleted = DBHelper.getInstance().delete_except(ids);
                            if (stale_deleted) {
                                reload = true;
                            }
                        }


                        // ChallengeActivity.reload runs at most once per sync, after every item
                        // has been written.
                        if (reload) {
                            ChallengeActivity.reload(App.getInstance());
                        }


                    }
                }


            } catch (Exception e) {

            }

        }
    }

    /**
     * Sends the id and stored token to the delete endpoint; this method neither touches the local
     * table nor triggers a resync.
     */
    public static void deleteChallenge(String id) {

        HttpTask task = new HttpTask(Config.delete_challenge(), new HttpTask.IHTTP() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResults(HttpServerResponse httpServerResponse) {

                try {
                    JSONObject json = new JSONObject(httpServerResponse.response());
                    if (JSONHelper.getString(json, "statusCode").equals("200")) {

                    }
                } catch (Exception e) {

                }

            }
        });

        task.add("id", id);
        task.add("token", AppPreferences.getInstance().getString("Token", ""));
        task.exec();

    }

    /**
     * Reports a change when either the nickname or the status differs from storedModel; values
     * must hold challengeStatus, as sync's contentValues do, or unboxing the null Long throws.
     */
    public static boolean is_value_change(ContentValues values, LifeStyleModel storedModel) {
        return !is_value_equal(values.getAsString("nickName"), storedModel.name) ||
                !is_value_equal(values.getAsLong("challengeStatus"), storedModel.status);
    }

    /**
     * Empty, null or "null" on either side counts as unequal, so two missing names still read as a
     * change and cause a reload.
     */
    public static boolean is_value_equal(String v1, String v2) {

        if (AppUtil.isEmpty(v1) || AppUtil.isEmpty(v2))
            return false;

        return v1.equals(v2);
    }

    public static boolean is_value_equal(long v1, long v2) {
        return v1 == v2;
    }

}
