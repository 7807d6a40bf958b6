/*
 * Holds the log directory and file names and lazily builds one shared Logger. getInstance,
 * getScheduleInstance and getPeriodic all hand back that same lfInstance, and the schedule, test
 * and periodic fields are never assigned here. Because it is built with LOGS_DISABLE, which is
 * true, the shared logger writes nothing.
 */
package com.braveto.lifestyleindex.logging;

public class LoggingManager {
    /**
     * Flag for logging
     */
    public static final boolean LOGS_ENABLE = false;
    public static final boolean LOGS_DISABLE = true;

    /**
     * lock for multithreading
     */
    public static final String LOCK = "lock";

    /**
     * Logs Directory
     */
    public static final String LOGS_DIR = "life_style";

    /**
     * Of these file names, only FILE_LOGS_LF is passed to a Logger in this class.
     */
    public static final String FILE_LOGS_DEBUG_SCHEDULE = "app_logs.txt";
    public static final String FILE_LOGS_LF = "logs.txt";//Life Style Logs
    public static final String FILE_LOGS_TEST = "test.txt";
    public static final String FILE_LOGS_PERIODIC = "periodic.txt";

    /**
     * Logger instance
     */
    private static Logger lfInstance = null;

    private static Logger scheduleInstance = null;

    private static Logger testInstance = null;

    private static Logger periodicInstance = null;

    /**
     * All getters return the shared life style logger.
     */
    public static Logger getInstance() {

        return getlfInstance();
    }

    public static Logger getScheduleInstance() {

        return getlfInstance();
    }

    public static Logger getPeriodic() {

        return getlfInstance();
    }

    /**
     * The outer null check skips locking once the logger exists; the inner check, under the lock
     * on LOCK, stops two racing threads from both constructing one.
     */
    public static Logger getlfInstance() {
        if (lfInstance == null) {
            synchronized (LOCK) {
                if (lfInstance == null) {
                    lfInstance = new Logger(LOGS_DIR, FILE_LOGS_LF, LOGS_DISABLE);
                }
            }
        }
        return lfInstance;
    }

}
