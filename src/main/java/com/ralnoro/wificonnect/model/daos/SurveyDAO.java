/*
 * Records Wi-Fi signal survey readings in surveyTable, each linking a strength value and a
 * single-network flag to one marker and one Wi-Fi network by id, and reads them back. Simple reads
 * return SurveyDomain objects whose marker and wifi hold only ids. The two join queries combine
 * mapTable, markerTable, wifiTable and surveyTable into flat MarkerSurveyDomain rows that carry
 * map, marker, network and survey fields together. The joins return only surveys whose marker and
 * network rows exist and whose marker points at an existing map, so those rows must be saved first
 * and their ids set on the survey. As in the other DAOs, open() must come before every data call,
 * and close() ends use.
 */
package com.ralnoro.wificonnect.model.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnoro.wificonnect.model.SurveyDB;
import com.ralnoro.wificonnect.model.domains.MarkerDomain;
import com.ralnoro.wificonnect.model.domains.MarkerSurveyDomain;
import com.ralnoro.wificonnect.model.domains.SurveyDomain;
import com.ralnoro.wificonnect.model.domains.WifiDomain;

import java.util.ArrayList;

public class SurveyDAO {

	private static final String TAG = "SurveyDAO";

	public SurveyDB mSurveyDBHelper;

	public SQLiteDatabase database;

	/**
	 * Projection used by getAllSurveyLocations; cursorToSurvey reads by name, so the order is
	 * free.
	 */
	private String[] AllColumns = { "surveyId", "surveyStrength",
			"surveyIsSingleNetwork", "surveyMarkerId", "surveyWifiId" };

	/**
	 * Table-qualified column names, used only to build the join conditions of the two MarkerSurvey
	 * queries.
	 */
	private String MAP_TABLE_ID_PREFIX = "mapTable.mapId";
	private String WIFI_TABLE_ID_PREFIX = "wifiTable.wifiId";
	private String MARKER_TABLE_ID_PREFIX = "markerTable.markerId";
	private String MARKER_TABLE_MAP_ID_PREFIX = "markerTable.markerMapId";

	private String SURVEY_TABLE_ID_PREFIX = "surveyTable.surveyId";
	private String SURVEY_TABLE_IS_SINGLE_PREFIX = "surveyTable.surveyIsSingleNetwork";
	private String SURVEY_TABLE_MARKER_ID_PREFIX = "surveyTable.surveyMarkerId";
	private String SURVEY_TABLE_WIFI_ID_PREFIX = "surveyTable.surveyWifiId";

	public SurveyDAO(Context context) {
		this.mSurveyDBHelper = new SurveyDB(context);
	}

	public void open() {
		this.database = this.mSurveyDBHelper.getWritableDatabase();
	}

	public void close() {
		this.mSurveyDBHelper.close();
	}

	// Delete the Survey details from local database
	public void purgeDB() {
		database.execSQL("delete from surveyTable");
	}

	// Insert survey details into local database
	public long createNewSurvey(SurveyDomain pSurvey) {
		ContentValues values = new ContentValues();
		values.put("surveyStrength", pSurvey.getSurveyStrength());
		values.put("surveyIsSingleNetwork", pSurvey.getIsSingleNetwork());
		// getMarker() and getWifi() must both be non-null. Only their ids are stored.
		values.put("surveyMarkerId", pSurvey.getMarker().getMarkerId());
		values.put("surveyWifiId", pSurvey.getWifi().getWifiId());
		// Returns the new surveyId, or -1 on failure.
		return database.insert("surveyTable", null, values);
	}

	// Update survey details in local database
	public void updateSurvey(SurveyDomain pSurvey) {
		long id = pSurvey.getSurveyId();
		String stringId = String.valueOf(id);
		ContentValues values = new ContentValues();
		values.put("surveyStrength", pSurvey.getSurveyStrength());
		values.put("surveyIsSingleNetwork", pSurvey.getIsSingleNetwork());
		// Points the stored survey at whatever marker and network ids pSurvey now holds.
		values.put("surveyMarkerId", pSurvey.getMarker().getMarkerId());
		values.put("surveyWifiId", pSurvey.getWifi().getWifiId());
		// Matches rows on surveyId; if none matches, nothing changes.
		database.update("surveyTable", values, "surveyId =?",
				new String[] { stringId });
	}

	// Delete survey details in local database based on survey id
	public void deleteSurveyById(String surveyId) {
		database.delete("surveyTable", "surveyId =?",
				new String[] { surveyId });
	}

	// Select all survey details based on survey id and convert sql cursor to
	// its domain
	public SurveyDomain getSurveyById(String surveyId) {
		// surveyId is pasted into the SQL text, so "4" gives WHERE surveyId = 4; if no row
		// matches, null is returned.
		String selectQuery = "SELECT * FROM surveyTable WHERE surveyId = "
				+ surveyId;
		Cursor cursor = null;
		SurveyDomain survey = null;
		try {
			cursor = database.rawQuery(selectQuery, null);
			if (cursor != null && cursor.moveToFirst()) {
				survey = cursorToSurvey(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return survey;
	}

	// Get all survey details in local database and convert sql cursor to domain
	// object and
	// add all object in a list
	public ArrayList<SurveyDomain> getAllSurveyLocations() {
		ArrayList<SurveyDomain> surveyList = new ArrayList<SurveyDomain>();
		Cursor cursor = null;
		try {
			cursor = database.query("surveyTable", AllColumns, null, null,
					null, null, null);
			// An empty table gives an empty list, because the cursor starts after the last row.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				SurveyDomain surveyDomain = cursorToSurvey(cursor);
				surveyList.add(surveyDomain);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return surveyList;
	}

	// Get all survey details in local database which are related to the given
	// map id and
	// and Network type. Convert the sql cursor to domain object and add all
	// those objects
	// in the list
	public ArrayList<MarkerSurveyDomain> getAllSurveyLocationsByMapandNetworkType(
			String mapId, String isNetworkSingle) {
		// An implicit inner join of the four tables. For mapId "2" the clause reads mapTable.mapId
		// = 2 AND mapTable.mapId = markerTable.markerMapId AND wifiTable.wifiId =
		// surveyTable.surveyWifiId AND markerTable.markerId = surveyTable.surveyMarkerId AND
		// surveyTable.surveyIsSingleNetwork =?. Each result row is therefore one survey on a
		// marker of map 2, joined with its network. The map id is part of the SQL text, while the
		// flag is bound.
		String selectQuery = "SELECT * FROM mapTable mapTable,"
				+ "wifiTable wifiTable,markerTable markerTable,"
				+ "surveyTable surveyTable WHERE "
				+ MAP_TABLE_ID_PREFIX + " = " + mapId + " AND "
				+ MAP_TABLE_ID_PREFIX + " = " + MARKER_TABLE_MAP_ID_PREFIX
				+ " AND " + WIFI_TABLE_ID_PREFIX + " = "
				+ SURVEY_TABLE_WIFI_ID_PREFIX + " AND "
				+ MARKER_TABLE_ID_PREFIX + " = "
				+ SURVEY_TABLE_MARKER_ID_PREFIX + " AND "
				+ SURVEY_TABLE_IS_SINGLE_PREFIX + " =?";
		ArrayList<MarkerSurveyDomain> surveyList = new ArrayList<MarkerSurveyDomain>();
		Cursor cursor = null;
		try {
			// The flag is compared as bound text with surveyIsSingleNetwork, so it must match the
			// stored form exactly ("true" matches only "true"); a null String is bound as the text
			// "null".
			cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(isNetworkSingle) });
			// If no joined rows exist, the method returns an empty list.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MarkerSurveyDomain markerSurvey = cursorToMarkerSurvey(cursor);
				surveyList.add(markerSurvey);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return surveyList;
	}

	// Get the first survey details which are related to the passed marker Id
	// and network type and convert the sqlite cursor to its domain object.
	public MarkerSurveyDomain getSurveyLocationInfoByMarkerId(String markerId,
			String isNetworkSingle) {
		// Uses the same join as getAllSurveyLocationsByMapandNetworkType but filters on
		// markerTable.markerId instead of the map id; a marker with readings from several networks
		// yields several rows.
		String selectQuery = "SELECT * FROM mapTable mapTable,"
				+ "wifiTable wifiTable,markerTable markerTable,"
				+ "surveyTable surveyTable WHERE "
				+ MARKER_TABLE_ID_PREFIX + " = " + markerId + " AND "
				+ MAP_TABLE_ID_PREFIX + " = " + MARKER_TABLE_MAP_ID_PREFIX
				+ " AND " + WIFI_TABLE_ID_PREFIX + " = "
				+ SURVEY_TABLE_WIFI_ID_PREFIX + " AND "
				+ MARKER_TABLE_ID_PREFIX + " = "
				+ SURVEY_TABLE_MARKER_ID_PREFIX + " AND "
				+ SURVEY_TABLE_IS_SINGLE_PREFIX + " =?";
		Cursor cursor = null;
		MarkerSurveyDomain markerSurvey = null;
		try {
			cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(isNetworkSingle) });
			// Only the first joined row is converted, so any further matching surveys are dropped;
			// with no match the result is null.
			if (cursor != null && cursor.moveToFirst()) {
				markerSurvey = cursorToMarkerSurvey(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return markerSurvey;
	}

	// Convert the sql cursor to its Domain
	private SurveyDomain cursorToSurvey(Cursor cursor) {
		SurveyDomain locationDomain = new SurveyDomain();
		locationDomain.setSurveyId(cursor.getLong(cursor
				.getColumnIndex("surveyId")));
		locationDomain.setSurveyStrength(cursor.getInt(cursor
				.getColumnIndex("surveyStrength")));
		locationDomain.setIsSingleNetwork(cursor.getString(cursor
				.getColumnIndex("surveyIsSingleNetwork")));

		MarkerDomain markerDomain = new MarkerDomain();
		markerDomain.setMarkerId(cursor.getLong(cursor
				.getColumnIndex("surveyMarkerId")));
		locationDomain.setMarker(markerDomain);

		WifiDomain wifiDomain = new WifiDomain();
		wifiDomain.setWifiId(cursor.getLong(cursor
				.getColumnIndex("surveyWifiId")));
		locationDomain.setWifi(wifiDomain);

		return locationDomain;
	}

	// Convert the sql cursor to its domain object
	private MarkerSurveyDomain cursorToMarkerSurvey(Cursor cursor) {
		MarkerSurveyDomain markerSurDomain = new MarkerSurveyDomain();
		markerSurDomain.setMapId(cursor.getLong(cursor
				.getColumnIndex("mapId")));
		markerSurDomain.setMarkerId(cursor.getLong(cursor
				.getColumnIndex("markerId")));
		markerSurDomain.setMarkerLocation(cursor.getString(cursor
				.getColumnIndex("markerLocation")));
		markerSurDomain.setWifiId(cursor.getLong(cursor
				.getColumnIndex("wifiId")));
		markerSurDomain.setWifiName(cursor.getString(cursor
				.getColumnIndex("wifiName")));
		markerSurDomain.setWifiMac(cursor.getString(cursor
				.getColumnIndex("wifiMac")));
		markerSurDomain.setSurveyId(cursor.getLong(cursor
				.getColumnIndex("surveyId")));
		markerSurDomain.setSurveyStrength(cursor.getInt(cursor
				.getColumnIndex("surveyStrength")));
		markerSurDomain.setIsSingleNetwork(cursor.getString(cursor
				.getColumnIndex("surveyIsSingleNetwork")));
		return markerSurDomain;
	}
}
