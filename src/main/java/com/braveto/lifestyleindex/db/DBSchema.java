/*
 * Holds the table and column names as string constants grouped by table, shared by DBTableHelper
 * when creating tables and by DBHelper when querying them.
 */
package com.braveto.lifestyleindex.db;

/**
 * Schema for DB tables
 *
 */
public class DBSchema {
    public interface Tables {
        String TABLE_LS_INDEX = "table_ls_index";
        String TABLE_CHALLENGES = "table_challenges";
        String TABLE_NOTIFICATION = "table_notification";
    }

    public interface LSIndex {
        String ID = "_id";
        String USER_ID = "user_id";
        String INDEX_VALUE = "index_value";
        String WELLNESS_VALUE = "wellness_value";
        String ACTIVITY_VALUE = "activity_value";
        String MOOD_SWINGS_VALUE = "mood_swings_value";
        String OTHER = "other_values";

        String MEASURE_TIME_STAMP = "measureTimestamp";
    }

    public interface Challenges {
        String _ID = "_id";
        String ID = "id";
        /**
         * CHALLENGE_USER_ID names the column beChallengedUserId, and BE_CHALLENGE_ID names
         * be_challenge_id.
         */
        String CHALLENGE_USER_ID = "beChallengedUserId";
        String BE_CHALLENGE_ID = "be_challenge_id";
        String NAME = "nickName";
        String STATUS = "challengeStatus";
        String TYPE = "type";
        String CREATE_TIMESTAMP = "createTimeStamp";

    }


    public interface Notification {
        String _ID = "_id";
        String TYPE = "type";
        String CONTENT = "content";
        /**
         * loadNotifications orders by the literal timeStamp, so this value and that string must
         * change together.
         */
        String CREATE_TIMESTAMP = "timeStamp";

    }

}
