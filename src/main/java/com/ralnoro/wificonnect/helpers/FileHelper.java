package com.ralnoro.wificonnect.helpers;

import android.content.Context;
import android.util.Log;

import com.ralnoro.wificonnect.constants.PathConstants;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Helper class to perform file operations.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";
    private static FileOutputStream mOutput = null;
    private static OutputStreamWriter mOutputStreamWriter = null;
    private String fileName = "DebugFile";

    private Context mContext;

    public FileHelper(Context context) {
        mContext = context;
    }

    /**
     * Clears the marker log file and writes the given content to it.
     *
     * @param fileContent content to write to the file
     */
    public void writeToFile(String fileContent) {

        // Truncating first and then opening in append mode leaves the file holding only this
        // content. If truncation fails, it is only logged and the append still runs, so earlier
        // content stays in front.
        startFromScratch();

        try {
            mOutput = new FileOutputStream(PathConstants.APP_MARKER_LOG_PATH, true);
            mOutputStreamWriter = new OutputStreamWriter(mOutput);

            try {
                mOutputStreamWriter.append(fileContent);
                mOutputStreamWriter.append("\n");
                mOutputStreamWriter.flush();
                mOutputStreamWriter.close();
            } finally {
                // Also closes the file after a failed write, so its handle is not leaked.
                mOutput.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "updateLogJournal : Exception: " + e.getCause() + "|" + e.getMessage());
            e.printStackTrace();
        }
    }

    // Truncates the log file to zero length
    private static void startFromScratch() {
        try {
            // Opening a PrintWriter on a path creates the file or cuts it to zero length. Closing
            // it at once writes nothing.
            PrintWriter pw = new PrintWriter(PathConstants.APP_MARKER_LOG_PATH);
            pw.close();
        } catch (Exception e) {
            Log.e(TAG, "DebugHelper : Exception: " + e.getCause() + " | " + e.getMessage());
        }
    }
}
