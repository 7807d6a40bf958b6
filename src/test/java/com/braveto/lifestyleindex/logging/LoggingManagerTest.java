/*
 * Checks the log file that Logger writes under external storage. LoggingManager keeps its logger
 * in the private static lfInstance. useLogger swaps it by reflection, so a test can use a Logger
 * built with LOGS_ENABLE, and tearDown puts null back so no swapped logger leaks into the next
 * test. Building a Logger writes the version header at once, so the header can be checked before
 * anything is logged.
 */
package com.braveto.lifestyleindex.logging;

import static com.braveto.lifestyleindex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.braveto.lifestyleindex.utils.AppPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The log file on external storage: its version header, logged lines and the reports of uncaught
 * exceptions that App's ErrorReporter appends.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingManagerTest {
    private final File file = new File(Environment.getExternalStorageDirectory(), "life_style/logs.txt");

    private String log() throws Exception {
        // A missing file reads as an empty string, so comparing contents works before anything has
        // been written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** This build makes its logger with LOGS_DISABLE; the tests put in the one a logging build makes. */
    private static void useLogger(Logger logger) throws Exception {
        Field f = LoggingManager.class.getDeclaredField("lfInstance");
        f.setAccessible(true);
        f.set(null, logger);
    }

    @After
    public void tearDown() throws Exception {
        useLogger(null);
    }

    @Test
    public void thisBuildWritesNoLog() throws Exception {
        LoggingManager.getInstance().log("not written");
        // The build's own logger has disable set, and log() then creates no file.
        assertTrue(LoggingManager.getInstance().disable);
        assertFalse(file.exists());
    }

    @Test
    public void aLoggedLineAndAnUncaughtExceptionsReportLandInTheLogFile() throws Exception {
        useLogger(new Logger(LoggingManager.LOGS_DIR, LoggingManager.FILE_LOGS_LF, LoggingManager.LOGS_ENABLE));
        // The header is a line ending in "  App version 1.0" followed by exactly two more lines.
        assertTrue(log().matches("[^\n]+  App version 1\\.0\n[^\n]+\n[^\n]+\n"));

        LoggingManager.getInstance().log("App onCreate");
        // log() writes before it returns, but logAsync on the schedule logger writes later, so
        // only that line is polled.
        LoggingManager.getScheduleInstance().logAsync("set alarm later");
        assertTrue(log().contains("  App onCreate\n"));
        assertTrue(waitFor(() -> log().contains("  set alarm later\n")));

        // The exception is left uncaught, so it reaches the uncaught-exception handler. join()
        // returns only after that handler has run, so the report is in the file before log() reads
        // it.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "crashing");
        crashing.start();
        crashing.join();
        String report = log();
        assertTrue(report.contains("Error report "));
        assertTrue(report.contains("Thread: crashing\njava.lang.IllegalStateException: boom\n"));
        assertTrue(report.contains("  -------------------------------------\n"));
    }

    @Test
    public void theHeaderIsWrittenForANewFileAndAgainAfterAVersionChange() throws Exception {
        new Logger(LoggingManager.LOGS_DIR, LoggingManager.FILE_LOGS_LF, LoggingManager.LOGS_ENABLE);
        String first = log();
        new Logger(LoggingManager.LOGS_DIR, LoggingManager.FILE_LOGS_LF, LoggingManager.LOGS_ENABLE);
        // A second Logger with the same stored version leaves the file unchanged.
        assertEquals(first, log()); // same version: nothing added

        // Storing an older version makes the next Logger see a change. It writes the New App
        // Version marker and a fresh header, then stores "1.0".
        AppPreferences.getInstance().setvalue(Logger.LOG_VERSION_STACK, "0.9");
        new Logger(LoggingManager.LOGS_DIR, LoggingManager.FILE_LOGS_LF, LoggingManager.LOGS_ENABLE);
        // Only the text added after the first header is matched.
        String after = log().substring(first.length());
        assertTrue(after.matches("(?s)[^\n]+  -------New App Version-------\n[^\n]+  App version 1\\.0\n.+"));
        assertEquals("1.0", AppPreferences.getInstance().getString(Logger.LOG_VERSION_STACK, ""));
    }
}
