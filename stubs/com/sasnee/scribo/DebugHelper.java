package com.sasnee.scribo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's own logging library, which no registry serves, written from the app's
 * calls: a journal file on external storage, one timestamped line a request, and an email intent
 * that carries that file.
 */
public class DebugHelper {

    private static final String TAG = "DebugHelper";

    private static Context sContext;
    private static File sJournal;
    private static boolean sShowLogs;

    /**
     * Opens the journal "journalName.txt" on external storage; showLogs is the default for the
     * calls that do not give it.
     */
    public static synchronized void init(Context context, String journalName, boolean showLogs) {
        sContext = context.getApplicationContext();
        sJournal = new File(Environment.getExternalStorageDirectory(), journalName + ".txt");
        sShowLogs = showLogs;
    }

    /**
     * The journal's path, or null before init.
     */
    public static synchronized String getFilePath() {
        return sJournal == null ? null : sJournal.getAbsolutePath();
    }

    public static void logRequest(String tag, String message) {
        logRequest(tag, message, sShowLogs, Log.INFO);
    }

    public static void logRequest(String tag, String message, int level) {
        logRequest(tag, message, sShowLogs, level);
    }

    /**
     * Appends "date time [level] tag : message" to the journal; with showLogs the line goes to
     * logcat too.
     */
    public static synchronized void logRequest(String tag, String message, boolean showLogs, int level) {
        if (showLogs) {
            Log.i(tag, message);
        }
        if (sJournal == null) {
            return;
        }
        String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        try (FileWriter writer = new FileWriter(sJournal, true)) {
            writer.append(time).append(" [").append(String.valueOf(level)).append("] ")
                    .append(tag).append(" : ").append(message).append("\n");
        } catch (Exception e) {
            Log.e(TAG, "logRequest: " + e.getMessage());
        }
    }

    /**
     * Offers the journal to an email app.
     */
    public static synchronized void sendLogFileByEmail() {
        if (sContext == null || sJournal == null) {
            return;
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, sJournal.getName());
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sJournal));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(emailIntent);
    }
}
