package com.ralnoro.wificonnect.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens wifisurvey.db with four tables. Maps hold markers, markers and wifi networks both own
 * survey rows, and deletes cascade down that chain.
 */
public class SurveyDB extends SQLiteOpenHelper {
    private static final String TAG = "SurveyDB";

    //Database params
    public static final String DATABASE_NAME = "wifisurvey.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the database file is new, so changing a CREATE
     * string does not alter tables already on a device.
     */
    public static final int DATABASE_VERSION = 1;

    //Wifi Table and items
    public static final String WIFI_TABLE_NAME = "wifiTable";
    /**
     * AUTOINCREMENT ids are never reused, even after rows are deleted.
     */
    public static final String WIFI_COLUMN_ID = "wifiId";
    public static final String WIFI_COLUMN_NAME = "wifiName";
    public static final String WIFI_COLUMN_MAC = "wifiMac";

    /**
     * Constant string for creating wifi table
     * <p>
     * Properties:
     * Name - a name for the wifi access Point ( SSID )
     * MAC - MAC address of nearby uniquely identify Access Point ( BSSID )
     * <p>
     * Id is used as the primary key
     */
    public static final String WIFI_TABLE_CREATE_QUERY = "CREATE TABLE "
            + WIFI_TABLE_NAME +
            "(" +
            WIFI_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            WIFI_COLUMN_NAME + " TEXT," +
            WIFI_COLUMN_MAC + " TEXT " + ")";

    //Marker Table and items
    public static final String MARKER_TABLE_NAME = "markerTable";
    public static final String MARKER_COLUMN_ID = "markerId";
    public static final String MARKER_COLUMN_MAP_ID = "markerMapId";
    public static final String MARKER_COLUMN_LOCATION = "markerLocation";

    /**
     * Constant string for creating marker table
     * <p>
     * Properties:
     * Location - relative string location of the point on the map
     * MapId            - Id of the map the marker is located on
     * <p>
     * Id is used as the primary key
     */
    public static final String MARKER_TABLE_CREATE_QUERY = "CREATE TABLE "
            + MARKER_TABLE_NAME +
            "(" +
            MARKER_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            MARKER_COLUMN_LOCATION + " TEXT," +
            MARKER_COLUMN_MAP_ID + " INTEGER," +
            " FOREIGN KEY(" + MARKER_COLUMN_MAP_ID + ")" +
            " REFERENCES " + SurveyDB.MAP_TABLE_NAME + "(" + SurveyDB.MAP_COLUMN_ID + ")" +
            " ON DELETE CASCADE" +
            ")";

    //Map table and items
    public static final String MAP_TABLE_NAME = "mapTable";
    /**
     * MARKER_TABLE_CREATE_QUERY above already uses these names. This works because they are
     * compile-time constants, inlined into the string before class initialisation.
     */
    public static final String MAP_COLUMN_ID = "mapId";
    public static final String MAP_COLUMN_NAME = "mapColumn";
    public static final String MAP_COLUMN_FILEPATH = "mapFilePath";
    /**
     * Also TEXT. Nothing in the schema stops more than one map from being marked default.
     */
    public static final String MAP_COLUMN_IS_DEFAULT = "mapIsDefault";

    /**
     * Constant string for creating map table
     * <p>
     * Properties:
     * Name - a name for the map entry
     * Filepath - location of the map(image)
     * IsDefault - check if map is the set as default map
     * <p>
     * Id is used as the primary key
     */
    public static final String MAP_TABLE_CREATE_QUERY = "CREATE TABLE "
            + MAP_TABLE_NAME +
            "(" +
            MAP_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            MAP_COLUMN_NAME + " TEXT," +
            MAP_COLUMN_FILEPATH + " TEXT," +
            MAP_COLUMN_IS_DEFAULT + " TEXT " +
            ")";

    //Survey Table and items
    public static final String SURVEY_TABLE_NAME = "surveyTable";
    public static final String SURVEY_COLUMN_ID = "surveyId";
    public static final String SURVEY_COLUMN_STRENGTH = "surveyStrength";
    /**
     * Stored as TEXT, so queries match it as an exact string, and inserts and lookups must use the
     * same form.
     */
    public static final String SURVEY_COLUMN_IS_SINGLE_NETWORK = "surveyIsSingleNetwork";
    public static final String SURVEY_COLUMN_MARKER_ID = "surveyMarkerId";
    public static final String SURVEY_COLUMN_WIFI_ID = "surveyWifiId";

    /**
     * Constant string for creating survey table
     * <p>
     * Properties:
     * Strength - measured signal strength
     * IsSingleNetwork - whether the survey covers a single network
     * MarkerId - Id of the marker the survey belongs to
     * WifiId - Id of the surveyed wifi network
     * <p>
     * Id is used as the primary key
     */
    public static final String SURVEY_TABLE_CREATE_QUERY = "CREATE TABLE "
            + SURVEY_TABLE_NAME +
            "(" +
            SURVEY_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            SURVEY_COLUMN_STRENGTH + " INTEGER," +
            SURVEY_COLUMN_IS_SINGLE_NETWORK + " TEXT," +
            SURVEY_COLUMN_MARKER_ID + " INTERGER," +
            SURVEY_COLUMN_WIFI_ID + " INTEGER," +
            " FOREIGN KEY(" + SURVEY_COLUMN_MARKER_ID + ")" +
            " REFERENCES " + MARKER_TABLE_NAME + "(" + MARKER_COLUMN_ID + ")" +
            " ON DELETE CASCADE," +
            " FOREIGN KEY(" + SURVEY_COLUMN_WIFI_ID + ")" +
            " REFERENCES " + WIFI_TABLE_NAME + "(" + WIFI_COLUMN_ID + ")" +
            " ON DELETE CASCADE" +
            ")";

    //Database Operations

    public SurveyDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite turns foreign key enforcement off on every new connection, so this has to run on
        // each open. Without it the ON DELETE CASCADE clauses do nothing, and deleting a map or
        // marker leaves its child rows behind.
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MAP_TABLE_CREATE_QUERY);
        db.execSQL(WIFI_TABLE_CREATE_QUERY);
        db.execSQL(MARKER_TABLE_CREATE_QUERY);
        db.execSQL(SURVEY_TABLE_CREATE_QUERY);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
