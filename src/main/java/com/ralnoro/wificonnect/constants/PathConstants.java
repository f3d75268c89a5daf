/*
 * Builds fixed file locations under the external storage root: a base folder, its screenshots
 * subfolder and a survey info text file, plus a log path taken from DebugHelper.
 */
package com.ralnoro.wificonnect.constants;

import android.os.Environment;

import com.sasnee.scribo.DebugHelper;

public class PathConstants {

    public static final String APP_BASE_FOLDER_PATH = Environment.getExternalStorageDirectory().toString()+ "/WifiTestApp";
    public static final String APP_SCREEN_SHOT_FOLDER_PATH = APP_BASE_FOLDER_PATH + "/Screenshots";
    public static final String APP_LOG_FILE_PATH = DebugHelper.getFilePath();
    public static final String APP_MARKER_LOG_PATH = APP_BASE_FOLDER_PATH + "/WifiSurveyInfo.txt";
}
