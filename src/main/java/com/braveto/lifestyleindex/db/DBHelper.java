/*
 * Runs reads and writes on the app's SQLite database for challenges, notifications and lifestyle
 * index rows, through one shared instance. Most operations take the shared LOCK and open a
 * writable database through getdb. They run one query or statement, close any cursor, and close
 * the database before releasing the lock. Challenge rows become LifeStyleModel objects passed
 * through ChallengeActivity.loadMydata with the other participant's id. getdb and totalChallenges
 * take no lock and rely on callers already holding it.
 */
package com.braveto.lifestyleindex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.activities.ChallengeActivity;
import com.braveto.lifestyleindex.db.DBSchema.Challenges;
import com.braveto.lifestyleindex.db.DBSchema.LSIndex;
import com.braveto.lifestyleindex.db.DBSchema.Notification;
import com.braveto.lifestyleindex.db.DBSchema.Tables;
import com.braveto.lifestyleindex.model.LifeStyleIndexModel;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.model.LifeStyleNotificationModel;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;

import java.util.ArrayList;

/**
 * Application level DB operations
 *
 */
public class DBHelper {


    /**
     * A string constant used as the monitor for both singleton creation and the database
     * operations, so those operations run one at a time across threads.
     */
    public static String LOCK = "dblock";

    /**
     * volatile so the unlocked null test in getInstance sees a fully constructed instance.
     */
    private static volatile DBHelper instance = null;

    /**
     * The unlocked check skips locking once the instance exists. The second check under LOCK
     * ensures two threads racing on first use create only one instance.
     */
    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DBHelper();
                }
            }
        }
        return instance;
    }

    private DBTableHelper tableHelper;

    /**
     * Uses the application context from App.getInstance rather than any caller's context.
     */
    private DBHelper() {
        tableHelper = new DBTableHelper(App.getInstance());

    }

    /**
     * Drops and recreates all three tables, deleting every stored row.
     */
    public void cleardb() {
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            tableHelper.cleardb(db);
            db.close();
        }

    }

    /**
     * Opens a writable database without locking. Every other method here that calls it holds LOCK
     * and closes the result.
     */
    public SQLiteDatabase getdb() {

        SQLiteDatabase db = tableHelper.getWritableDatabase();
        db.setLockingEnabled(true);
        return db;

    }

    /**
     * Opening under LOCK is enough to make the open helper run onCreate or onUpgrade if needed.
     */
    public void testDb() {
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            db.close();

        }


    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(String tablename, ContentValues values) {
        long id;
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            id = db.insert(tablename, null, values);
            db.close();
        }

        return id;
    }

    public ArrayList<LifeStyleModel> loadChallenges() {
        return loadChallenges(false);
    }

    public ArrayList<LifeStyleModel> loadChallenges(boolean b) {

        ArrayList<LifeStyleModel> list = new ArrayList<LifeStyleModel>();
        // The current user's id from preferences, compared below as a string.
        String userId = AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", "");
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            // All challenge rows, with no ordering requested.
            Cursor cursor = db.query(Tables.TABLE_CHALLENGES, null, null, null, null, null, null);

            Logs.v("Life1Style", "Total Challenges " + cursor.getCount());

            while (cursor.moveToNext()) {
                LifeStyleModel model = new LifeStyleModel();
                // Ids are stored in TEXT columns but read with getLong, so this relies on SQLite
                // converting numeric text.
                long status = cursor.getLong(cursor.getColumnIndex(Challenges.STATUS));
                long beChallengeId = cursor.getLong(cursor.getColumnIndex(Challenges.BE_CHALLENGE_ID));
                long challengeUserId = cursor.getLong(cursor.getColumnIndex(Challenges.CHALLENGE_USER_ID));
                String name = cursor.getString(cursor.getColumnIndex(Challenges.NAME));
                long challengeId = cursor.getLong(cursor.getColumnIndex(Challenges.ID));
                int type = cursor.getInt(cursor.getColumnIndex(Challenges.TYPE));

                model._id = cursor.getLong(cursor.getColumnIndex(Challenges._ID));
                model.id = challengeId;
                model.status = status;
                model.beChallengedUserId = beChallengeId;
                model.challengeUserId = challengeUserId;
                model.name = name;
                model.type = type;


                Logs.v("Life1Style", "Db => Name = " + name + " ChallengeUserId "
                        + challengeUserId + " Status = " + status + " Id = " + challengeId + " beChallengedUserId = "
                        + beChallengeId);

                // load the data of the other participant in the challenge
                String otherUserId = String.valueOf(challengeUserId);

                // The other participant defaults to the challenger column, and the challenged id
                // is used instead when it is not the current user. With user 42, a row with
                // challengeUserId 7 and beChallengeId 42 gives 7, while a row with beChallengeId 9
                // gives 9.
                if (!String.valueOf(beChallengeId).equals(userId)) {
                    otherUserId = String.valueOf(beChallengeId);
                }

                // The value loadMydata returns is what gets added. The call happens while LOCK is
                // held and the database is still open.
                list.add(ChallengeActivity.loadMydata(model, otherUserId));

            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return list;

    }

    /**
     * Counts challenge rows on the caller's open database without locking or closing it. This lets
     * delete_except call it twice inside its own locked section.
     */
    public int totalChallenges(SQLiteDatabase db) {
        Cursor cursor = db.query(Tables.TABLE_CHALLENGES, null, null, null, null, null, null);

        int count = cursor.getCount();

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return count;

    }

    public ArrayList<LifeStyleNotificationModel> loadNotifications() {

        ArrayList<LifeStyleNotificationModel> list = new ArrayList<LifeStyleNotificationModel>();
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            // Newest first by the timeStamp column, written here as a literal that matches
            // Notification.CREATE_TIMESTAMP.
            Cursor cursor = db.query(Tables.TABLE_NOTIFICATION, null, null, null, null, null, "timeStamp" + " DESC");

            while (cursor.moveToNext()) {

                long id = cursor.getLong(cursor.getColumnIndex(Notification._ID));
                String content = cursor.getString(cursor.getColumnIndex(Notification.CONTENT));
                long timeStamp = cursor.getLong(cursor.getColumnIndex(Notification.CREATE_TIMESTAMP));


                // The type argument is always 1, because the stored type column is not read.
                list.add(new LifeStyleNotificationModel(id, 1, timeStamp, content));
                Logs.v(content);

            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return list;
    }


    /**
     * Rank starts at 1 and grows by one for each challenged user whose stored index is strictly
     * above point, so ties do not push the rank down and a user in several rows counts once. For
     * example, point 70 against 80, 70 and 60 gives position 2.
     */
    public int getchallengePosition(int point) {
        int position = 1;
        synchronized (LOCK) {
            String query = "SELECT DISTINCT " + Challenges.BE_CHALLENGE_ID + " FROM "
                    + Tables.TABLE_CHALLENGES;

            SQLiteDatabase db = getdb();

            Cursor cursor = db.rawQuery(query, null);

            cursor.getCount();


            if (cursor.moveToFirst()) {
                do {

                    long challengedId = cursor.getLong(cursor.getColumnIndex(Challenges.BE_CHALLENGE_ID));

                    String user_id = String.valueOf(challengedId);

                    // Each challenged user's index comes from LifeStylePreferences keyed by the id
                    // string, not from any table column.
                    LifeStylePreferences prefs = LifeStylePreferences.getInstance();

                    int userIndex = prefs.getIndex(user_id);


                    if (userIndex > point) {
                        position++;
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }

            db.close();
        }


        return position;
    }


    /**
     * The affected row count from db.update is discarded, so callers cannot tell whether any row
     * matched.
     */
    public void update(String tablename, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();

            db.update(tablename, values, whereClause, whereArgs);

            db.close();
        }
    }


    /**
     * Writes one lifestyle index measurement to TABLE_LS_INDEX. It returns the row id, or -1 on
     * failure.
     */
    public long insertIndex(LifeStyleIndexModel model) {
        ContentValues values = new ContentValues();
        values.put(LSIndex.USER_ID, model.userId);
        values.put(LSIndex.INDEX_VALUE, Integer.valueOf(model.lifeStyleIndex));
        values.put(LSIndex.WELLNESS_VALUE, Integer.valueOf(model.wellness));
        values.put(LSIndex.ACTIVITY_VALUE, Integer.valueOf(model.activity));
        values.put(LSIndex.MOOD_SWINGS_VALUE, Integer.valueOf(model.mood_swing));
        values.put(LSIndex.MEASURE_TIME_STAMP, Long.valueOf(model.measureTimestamp));

        return insert(Tables.TABLE_LS_INDEX, values);
    }


    public boolean hasChallenges() {
        boolean found;
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            Cursor cursor = db.query(Tables.TABLE_CHALLENGES, null, null, null, null, null, null);

            found = cursor.getCount() > 0;
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return found;

    }

    /**
     * True when any challenge row has type 3, passed as a bound string argument.
     */
    public boolean hasPendingChallenges() {
        boolean found;
        String arg[] = new String[1];
        arg[0] = "3";
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            Cursor cursor = db.query(Tables.TABLE_CHALLENGES, null, Challenges.TYPE + "=?", arg, null, null, null);

            found = cursor.getCount() > 0;
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return found;

    }


    /**
     * True only when a single row has both type 3 and the given id value.
     */
    public boolean hasPendingChallenge(String challengeId) {
        boolean found;
        String arg[] = new String[2];
        arg[0] = "3";
        arg[1] = challengeId;
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            Cursor cursor = db.query(Tables.TABLE_CHALLENGES, null, Challenges.TYPE + "=?" + " AND " + Challenges.ID + "=?", arg, null, null, null);

            found = cursor.getCount() > 0;
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return found;

    }

    /**
     * Matches the id column, not the local _id key.
     */
    public boolean hasChallengeId(String challengeId) {
        boolean found;
        String arg[] = new String[1];
        arg[0] = challengeId;
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            Cursor cursor = db.query(Tables.TABLE_CHALLENGES, null, Challenges.ID + "=?", arg, null, null, null);

            found = cursor.getCount() > 0;
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return found;

    }

    /**
     * Returns null when no row has this id, and reads only the first row if several match. Unlike
     * loadChallenges, the challenged id is always passed to loadMydata as the other participant,
     * whichever user is current.
     */
    public LifeStyleModel getChallengeInfo(long id) {
        LifeStyleModel model = null;
        String arg[] = new String[1];
        arg[0] = String.valueOf(id);
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            Cursor cursor = db.query(Tables.TABLE_CHALLENGES, null, Challenges.ID + "=?", arg, null, null, null);


            if (cursor.moveToFirst()) {

                LifeStyleModel model1 = new LifeStyleModel();
                long status = cursor.getLong(cursor.getColumnIndex(Challenges.STATUS));
                long beChallengeId = cursor.getLong(cursor.getColumnIndex(Challenges.BE_CHALLENGE_ID));
                long challengeUserId = cursor.getLong(cursor.getColumnIndex(Challenges.CHALLENGE_USER_ID));
                String name = cursor.getString(cursor.getColumnIndex(Challenges.NAME));
                int type = cursor.getInt(cursor.getColumnIndex(Challenges.TYPE));

                model1._id = cursor.getLong(cursor.getColumnIndex(Challenges._ID));
                model1.id = id;
                model1.status = status;
                model1.beChallengedUserId = beChallengeId;
                model1.challengeUserId = challengeUserId;
                model1.name = name;
                model1.type = type;

                model = ChallengeActivity.loadMydata(model1, beChallengeId + "");
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return model;

    }

    /**
     * Argument order matters. The first value is matched against CHALLENGE_USER_ID and the second
     * against BE_CHALLENGE_ID, so swapping them checks the reverse pairing.
     */
    public boolean hasChallengeId(String challengeUserId, String beChallengeId) {
        boolean found;
        String arg[] = new String[2];
        arg[0] = challengeUserId;
        arg[1] = beChallengeId;
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            Cursor cursor = db.query(Tables.TABLE_CHALLENGES, null,
                    Challenges.CHALLENGE_USER_ID + "=?" + " AND " +
                            Challenges.BE_CHALLENGE_ID + "=?", arg, null, null, null);

            found = cursor.getCount() > 0;
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return found;

    }


    /**
     * Deletes by the local autoincrement _id, unlike deleteChallengeById, which matches the id
     * column.
     */
    public void deleteChallengeId(String localId) {

        String arg[] = new String[1];
        arg[0] = localId;
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            db.delete(Tables.TABLE_CHALLENGES, Challenges._ID + "=?", arg);
            db.close();
        }

    }


    /**
     * Deletes by the notification's local _id, which is the id that loadNotifications puts in each
     * model.
     */
    public void deleteNotification(long notificationId) {

        String arg[] = new String[1];
        arg[0] = "" + notificationId;
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            db.delete(Tables.TABLE_NOTIFICATION, Notification._ID + "=?", arg);
            db.close();
        }

    }

    public void deleteChallengeById(String challengeId) {

        String arg[] = new String[1];
        arg[0] = challengeId;
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            db.delete(Tables.TABLE_CHALLENGES, Challenges.ID + "=?", arg);
            db.close();
        }

    }

    /**
     * Deletes every challenge whose id is not in ids and reports whether the row count fell. The
     * ids are joined into the SQL text, so ids 4 and 9 produce DELETE FROM table_challenges WHERE
     * id NOT IN (4, 9);.
     */
    public boolean delete_except(ArrayList<Long> ids) {

        String joinedids = TextUtils.join(", ", ids);


        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ");
        builder.append(Tables.TABLE_CHALLENGES);
        builder.append(" WHERE ");
        builder.append(Challenges.ID).append(" NOT IN (%s);");

        synchronized (LOCK) {
            SQLiteDatabase db = getdb();

            // Both counts use the same open database inside the same lock, so no other DBHelper
            // operation can change the table between them.
            int totalBefore = totalChallenges(db);

            db.execSQL(String.format(builder.toString(), joinedids));

            int totalAfter = totalChallenges(db);
            db.close();

            // True only when at least one row was removed, so a delete that matches nothing
            // returns false.
            boolean result = (totalBefore > totalAfter);

            Logs.v("LifeStyle", "result = " + result + " Total2 = "
                    + totalAfter + " Total1 = " + totalBefore);

            Logs.v("LifeStyle", String.format(builder.toString(), joinedids));
            return result;

        }


    }

    /**
     * Removes notifications whose content column equals the given content exactly.
     */
    public void deleteChallengeNotification(String content) {
        String arg[] = new String[1];
        arg[0] = content;
        synchronized (LOCK) {
            SQLiteDatabase db = getdb();
            db.delete(Tables.TABLE_NOTIFICATION, Notification.CONTENT + "=?", arg);
            db.close();
        }


    }

}
