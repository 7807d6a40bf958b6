/*
 * Starts AsyncTasks on the shared thread pool. HttpTask.exec goes through it, so such requests can
 * run in parallel with one another.
 */
package com.braveto.lifestyleindex.utils;

import android.os.AsyncTask;

public class AsyncTaskHelper {

    /**
     * Runs the task on the thread pool rather than the serial executor, so the polling tasks that
     * loop until cancelled do not hold up the other tasks.
     */
    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
