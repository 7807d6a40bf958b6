/*
 * Creates the SQLite file ls_index.db with three tables, for lifestyle index measurements,
 * challenges and notifications, named from DBSchema. Any version increase drops all three tables
 * and rebuilds them empty, and cleardb does the same on demand. DBHelper builds one instance in
 * its constructor and opens databases through it with getWritableDatabase, which is when onCreate
 * or onUpgrade runs.
 */
package com.braveto.lifestyleindex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braveto.lifestyleindex.db.DBSchema.Challenges;
import com.braveto.lifestyleindex.db.DBSchema.LSIndex;
import com.braveto.lifestyleindex.db.DBSchema.Notification;
import com.braveto.lifestyleindex.db.DBSchema.Tables;
import com.braveto.lifestyleindex.utils.Logs;

/**
 * DB Table Create
 *
 */
public class DBTableHelper extends SQLiteOpenHelper {


    /**
     * Raising this number makes onUpgrade drop every table, so existing rows on devices are lost.
     */
    private static final int DATABASE_VERSION = 5;

    public static final String DATABASE_NAME = "ls_index.db";

    /**
     * Passes a null cursor factory, so default cursors are used.
     */
    public DBTableHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createLSIndexTable(db);
        createChallengeTable(db);
        createNotificationTable(db);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_LS_INDEX);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_CHALLENGES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_NOTIFICATION);
            onCreate(db);
        }

    }

    /**
     * Works on the caller's open database and does no locking or closing. DBHelper.cleardb wraps
     * it in LOCK.
     */
    public void cleardb(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_LS_INDEX);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_CHALLENGES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_NOTIFICATION);
        onCreate(db);

    }

    /**
     * creates the table for the lifestyle index values
     *
     * @param db SQLiteDatabase
     */
    void createLSIndexTable(SQLiteDatabase db) {

        // IF NOT EXISTS lets onCreate run again after a drop without failing. measureTimestamp has
        // TEXT affinity, so the Long that insertIndex stores is kept as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS  " + Tables.TABLE_LS_INDEX + " ( "
                + LSIndex.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LSIndex.USER_ID + " TEXT,"
                + LSIndex.INDEX_VALUE + " INTEGER,"
                + LSIndex.WELLNESS_VALUE + " INTEGER,"
                + LSIndex.ACTIVITY_VALUE + " INTEGER,"
                + LSIndex.MOOD_SWINGS_VALUE + " INTEGER,"
                + LSIndex.OTHER + " TEXT,"
                + LSIndex.MEASURE_TIME_STAMP + " TEXT"
                + ")");
        Logs.v("TABLE_LS_INDEX");
    }


    void createChallengeTable(SQLiteDatabase db) {

        // Ids and user ids are TEXT columns, which DBHelper binds as string arguments and reads
        // back with getLong.
        db.execSQL("CREATE TABLE IF NOT EXISTS  " + Tables.TABLE_CHALLENGES + " ( "
                + Challenges._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Challenges.ID + " TEXT,"
                + Challenges.CHALLENGE_USER_ID + " TEXT,"
                + Challenges.BE_CHALLENGE_ID + " TEXT,"
                + Challenges.NAME + " TEXT,"
                + Challenges.STATUS + " INTEGER,"
                + Challenges.TYPE + " INTEGER,"


                + Challenges.CREATE_TIMESTAMP + " TEXT"
                + ")");
        Logs.v("TABLE_CHALLENGES");
    }


    void createNotificationTable(SQLiteDatabase db) {
        // The timestamp here is INTEGER, unlike the TEXT timestamps of the other tables, so the
        // descending sort in loadNotifications compares numbers.
        db.execSQL("CREATE TABLE IF NOT EXISTS  " + Tables.TABLE_NOTIFICATION + " ( "
                + Notification._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Notification.TYPE + " INTEGER,"
                + Notification.CONTENT + " TEXT,"
                + Notification.CREATE_TIMESTAMP + " INTEGER"

                + ")");
        Logs.v("TABLE_NOTIFICATION");
    }
}
