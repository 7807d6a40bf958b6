/*
 * Holds the preference key that historyData sets to true through AppPreferences after a 200
 * history reply.
 */
package com.braveto.lifestyleindex.utils;

public class PrefHelper {
    public static final String SYNC_LS_INDEX_FIRST_TIME = "sync_ls_index_first_time";
}
