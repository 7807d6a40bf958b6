/*
 * Installs itself as the process-wide default handler for uncaught exceptions and keeps the
 * handler it replaced. After its own report it chains to that handler, so the usual crash handling
 * still runs. init must be called once, with a non-null reporter, before a crash can reach this
 * class.
 */
package com.braveto.lifestyleindex.utils;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Hook for uncaught exceptions: builds a text report of the throwable, hands it to the callback,
 * then passes the throwable on to the handler that was installed before.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    public interface IErrorReporter {
        void onErrorReport(String log);
    }

    private Context context;
    private IErrorReporter reporter;
    private Thread.UncaughtExceptionHandler previousHandler;

    public void init(Context context, IErrorReporter reporter) {
        this.context = context;
        this.reporter = reporter;
        // The old handler must be read before this one is installed. In the other order this
        // object would become its own previous handler and call itself.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The finally makes the throwable reach the previous handler even when building or
        // delivering the report throws.
        try {
            reporter.onErrorReport(report(thread, throwable));
        } finally {
            if (previousHandler != null)
                previousHandler.uncaughtException(thread, throwable);
        }
    }

    private String report(Thread thread, Throwable throwable) {
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // the report goes out without the version
        }
        // Report layout: a line with the time, then package and version, device and Android
        // release, thread name, and the full stack trace with its causes.
        return "Error report " + new Date() + "\n"
                + "Package: " + context.getPackageName() + " " + version + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n"
                + "Thread: " + thread.getName() + "\n"
                + stack;
    }
}
