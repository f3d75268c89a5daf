/*
 * Stores floor map markers in markerTable, each with a location text and the id of the map it
 * belongs to, and rebuilds them as MarkerDomain objects. Like the other DAOs it owns a SurveyDB
 * helper, needs open() before any call that touches database, and needs close() when done. A
 * marker's map is kept only as its id: writes take getMap().getMapId(), and reads attach a new
 * MapDomain that carries just that id. The map's name, path and default flag must therefore be
 * fetched separately, for example with MapDAO.getMapById.
 */
package com.ralnoro.wificonnect.model.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnoro.wificonnect.model.SurveyDB;
import com.ralnoro.wificonnect.model.domains.MapDomain;
import com.ralnoro.wificonnect.model.domains.MarkerDomain;

import java.util.ArrayList;

public class MarkerDAO {
	private static final String TAG = "MarkerDAO";

	public SurveyDB mSurveyDBHelper;

	public SQLiteDatabase database;

	/**
	 * Projection used by getAllMarkers; cursorToMarker reads by column name, so the order is free.
	 */
	private String[] AllColumns = { "markerId", "markerLocation",
			"markerMapId" };

	public MarkerDAO(Context context) {
		this.mSurveyDBHelper = new SurveyDB(context);
	}

	public void open() {
		this.database = this.mSurveyDBHelper.getWritableDatabase();
	}

	public void close() {
		this.mSurveyDBHelper.close();
	}

	// Delete the records from Marker Table
	public void purgeDB() {
		database.execSQL("delete from markerTable");
	}

	// Insert Marker details into local database
	public long createNewMarker(MarkerDomain marker) {
		ContentValues values = new ContentValues();
		values.put("markerLocation", marker.getMarkerLocation());
		// getMap() must be non-null. Only its id is stored, as markerMapId.
		values.put("markerMapId", marker.getMap().getMapId());
		// Returns the generated markerId, or -1 on failure; the marker's own id is not written.
		return database.insert("markerTable", null, values);
	}

	// Update Marker details into local database
	public void updateMarker(MarkerDomain marker) {
		long id = marker.getMarkerId();
		String stringId = String.valueOf(id);
		ContentValues values = new ContentValues();
		values.put("markerLocation", marker.getMarkerLocation());
		// As on insert, a marker without a map throws a NullPointerException here before anything
		// is written.
		values.put("markerMapId", marker.getMap().getMapId());
		// Matches on markerId only, so a marker with no stored row changes nothing.
		database.update("markerTable", values, "markerId =?",
				new String[] { stringId });
	}

	// Delete the Marker details into local database based on markerID
	public void deleteMarkerById(String markerId) {
		database.delete("markerTable", "markerId =?",
				new String[] { markerId });
	}

	// Get the marker details based on markerID
	public MarkerDomain getMarkerById(String markerID) {
		// markerID is pasted into the SQL text as given: "7" becomes WHERE markerId = 7.
		String selectQuery = "SELECT * FROM markerTable WHERE markerId = "
				+ markerID;
		Cursor cursor = null;
		MarkerDomain marker = null;
		try {
			cursor = database.rawQuery(selectQuery, null);
			// An empty result leaves marker null; otherwise only the first row is converted.
			if (cursor != null && cursor.moveToFirst()) {
				marker = cursorToMarker(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return marker;
	}

	// Get all the marker details from the local database
	public ArrayList<MarkerDomain> getAllMarkers() {
		ArrayList<MarkerDomain> markerList = new ArrayList<MarkerDomain>();
		Cursor cursor = null;
		try {
			cursor = database.query("markerTable", AllColumns, null, null,
					null, null, null);
			// On an empty table the cursor is already after the last row, so the list comes back
			// empty.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				MarkerDomain marker = cursorToMarker(cursor);
				markerList.add(marker);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return markerList;
	}

	// Get the marker details based on map id
	public ArrayList<MarkerDomain> getAllMarkersByMapId(String mapId) {
		// Selects every marker whose markerMapId equals mapId, in SQLite's order; mapId goes into
		// the SQL text as given, so "2" gives WHERE markerMapId = 2.
		String selectQuery = "SELECT * FROM markerTable WHERE markerMapId = "
				+ mapId;
		ArrayList<MarkerDomain> markerList = new ArrayList<MarkerDomain>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selectQuery, null);
			// No match yields an empty list, not null.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				MarkerDomain marker = cursorToMarker(cursor);
				markerList.add(marker);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return markerList;
	}

	// Convert SQL cursor to Marker Domain
	public MarkerDomain cursorToMarker(Cursor cursor) {
		MarkerDomain marker = new MarkerDomain();
		marker.setMarkerId(cursor.getLong(cursor.getColumnIndex("markerId")));
		marker.setMarkerLocation(cursor.getString(cursor
				.getColumnIndex("markerLocation")));
		MapDomain map = new MapDomain();
		map.setMapId(cursor.getLong(cursor.getColumnIndex("markerMapId")));
		marker.setMap(map);
		return marker;
	}
}
