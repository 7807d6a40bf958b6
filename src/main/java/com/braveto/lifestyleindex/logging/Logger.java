/*
 * Appends lines of text, each stamped with a date-time, or stack traces to a file in a directory
 * under external storage, opening and closing the file on every write. The constructor creates the
 * directory and file, and writes a header of app version, device and Android version when the file
 * is new or the version saved in preferences differs from the current one. When disable is set,
 * the constructor returns before logFile is assigned and both appendLog overloads return at once.
 * logAsync hands a write to a background task.
 */
package com.braveto.lifestyleindex.logging;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.AsyncTaskHelper;
import com.braveto.lifestyleindex.utils.Logs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {
    public static final String LOG_VERSION_STACK = "log_version_stack";
    public boolean disable;
    public File logFile;

    public Logger(String logDirName, String logFileName, boolean disable) {
        this.disable = disable;
        // Returning here leaves logFile null; this is harmless only because every write method
        // checks disable first.
        if (disable) return;
        //Base Directory
        logFile = new File(Environment.getExternalStorageDirectory() + "/" + logDirName + "/");
        //Directory for logs
        if (!logFile.exists()) {
            // mkdir makes only this one level directly under the external storage root.
            logFile.mkdir();
        }
        logFile = new File(logFile, logFileName);
        boolean fileExisted = false;
        boolean newFile = false;
        if (!logFile.exists()) {
            fileExisted = false;
            newFile = true;
            try {
                logFile.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else fileExisted = true;
        //Log Version Change and new File
        String version = getversion();
        String lastVersion = AppPreferences.getInstance().getString(LOG_VERSION_STACK, "");
        boolean versionChange = false;
        // An empty stored value counts as a change, e.g. stored "1.2" with current "1.3", or
        // nothing stored yet, both set versionChange.
        if (TextUtils.isEmpty(lastVersion) || !lastVersion.equals(version)) {
            versionChange = true;
        }
        if (versionChange || newFile) {
            // The separator goes only into a file that already had content, so a freshly created
            // file starts straight with the header.
            if (fileExisted) {
                appendLog("-------New App Version-------");
            }
            // Saving before writing the header means the next construction with the same version
            // skips the header unless the file is new.
            AppPreferences.getInstance().setvalue(LOG_VERSION_STACK, version);
            appendLog("App version " + getversion());
            appendLog(AppUtil.getDeviceName());
            appendLog(AppUtil.getAndroidVersion());
        }

    }

    /**
     * Yields "NA" when the package lookup throws, so callers always get a non-null string.
     */
    static String getversion() {
        String versionname = "";
        try {
            versionname = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionname = "NA";
        }
        return versionname;
    }

    public void log(String text) {
        appendLog(text);
    }

    public void getLogs() {

    }

    /**
     * text is final so the anonymous task can still read it after this method has returned.
     */
    public void logAsync(final String text) {
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                log(text);
                return null;
            }
        });
    }

    /**
     * Also echoes text through Logs.v; each file line reads date-time, two spaces, then the text.
     */
    public void appendLog(String text) {
        if (disable) return;
        Logs.v("Logger", text);
        try {
            // Opened in append mode and closed on every call, failed writes included, so each line
            // is on disk before the method returns.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(AppUtil.getdateTime());
                buf.append("  ");
                buf.append(text);
                buf.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the String overload this does not echo to Logs.v, and the whole stack trace text
     * follows the timestamp as one entry.
     */
    public void appendLog(Throwable th) {
        if (disable) return;
        try {
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(AppUtil.getdateTime());
                buf.append("  ");
                buf.append(AppUtil.stackTraceToString(th));
                buf.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
