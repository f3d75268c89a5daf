/*
 * Stores floor map records (name, file path, default flag) in mapTable and reads them back as
 * MapDomain objects. Each instance builds its own SurveyDB helper. open() must run before any
 * query or write, because database stays null until then and every data method uses it; close()
 * afterwards releases it through the helper. Writes go through ContentValues with bound
 * where-arguments. Reads go through a cursor that cursorToMap turns into a domain object, and the
 * cursor is always closed in a finally block.
 */
package com.ralnoro.wificonnect.model.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnoro.wificonnect.model.SurveyDB;
import com.ralnoro.wificonnect.model.domains.MapDomain;

import java.util.ArrayList;

public class MapDAO {

	private static final String TAG = "MapDAO";

	public SurveyDB mSurveyDBHelper;

	/**
	 * Set only by open(), and the field keeps its reference after close().
	 */
	public SQLiteDatabase database;

	/**
	 * Projection used by getAllMaps; cursorToMap looks columns up by name, so the order here does
	 * not matter.
	 */
	private String[] AllColumns = { "mapId", "mapColumn", "mapFilePath",
			"mapIsDefault" };

	public MapDAO(Context context) {
		this.mSurveyDBHelper = new SurveyDB(context);
	}

	public void open() {
		this.database = this.mSurveyDBHelper.getWritableDatabase();
	}

	public void close() {
		this.mSurveyDBHelper.close();
	}

	// Delete the records in the local database
	public void purgeDB() {
		// Removes every row of mapTable but keeps the table itself.
		database.execSQL("delete from mapTable");
	}

	// Insert floor map details in the local database
	public long createNewMap(MapDomain pMap) {
		ContentValues values = new ContentValues();
		// String.valueOf turns each getter result into text, so a getter that returns null stores
		// the text "null" rather than SQL NULL.
		values.put("mapColumn", String.valueOf(pMap.getMapName()));
		values.put("mapFilePath", String.valueOf(pMap.getMapFilePath()));
		// The flag is stored as text, and getDefaultFloorMap matches only the exact text 'true',
		// so a value whose text form differs, such as "TRUE", is never found as the default.
		values.put("mapIsDefault", String.valueOf(pMap.getMapIsDefault()));
		// Returns the new row id, or -1 if the insert fails; pMap's own id is not written, so the
		// database assigns the mapId.
		return database.insert("mapTable", null, values);
	}

	// Update floor map details
	public void updateMap(MapDomain pMap) {
		long id = pMap.getMapId();
		String stringId = String.valueOf(id);
		ContentValues values = new ContentValues();
		values.put("mapColumn", String.valueOf(pMap.getMapName()));
		values.put("mapFilePath", String.valueOf(pMap.getMapFilePath()));
		values.put("mapIsDefault", String.valueOf(pMap.getMapIsDefault()));
		// Changes only the row whose mapId equals pMap's id; if no row matches nothing happens,
		// and the affected-row count is discarded.
		database.update("mapTable", values, "mapId =?",
				new String[] { stringId });
	}

	// Delete floor map from database
	public void deleteMapById(String mapId) {
		database.delete("mapTable", "mapId =?", new String[] { mapId });
	}

	// Get the floor map details from the local database based on the map id
	public MapDomain getMapById(String mapId) {
		// The id goes into the SQL text unchanged, so it must be written as it should appear in
		// the clause: "5" gives WHERE mapId = 5.
		String selectQuery = "SELECT * FROM mapTable WHERE mapId = " + mapId;
		Cursor cursor = null;
		MapDomain map = null;
		try {
			cursor = database.rawQuery(selectQuery, null);
			// moveToFirst is false on an empty result, so an unknown id returns null; when rows
			// exist, only the first is converted.
			if (cursor != null && cursor.moveToFirst()) {
				map = cursorToMap(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	// Get the default floor map details from local database
	public MapDomain getDefaultFloorMap() {
		String selectQuery = "SELECT * FROM mapTable WHERE mapIsDefault ='true'";
		Cursor cursor = null;
		MapDomain map = null;
		try {
			cursor = database.rawQuery(selectQuery, null);
			// If several rows are flagged 'true', only the first one SQLite returns is used; with
			// none flagged, null is returned.
			if (cursor != null && cursor.moveToFirst()) {
				map = cursorToMap(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	// Get all floor map details from the local database
	public ArrayList<MapDomain> getAllMaps() {
		ArrayList<MapDomain> floorMapImagesList = new ArrayList<MapDomain>();
		Cursor cursor = null;
		try {
			cursor = database.query("mapTable", AllColumns, null, null, null,
					null, null);
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				MapDomain map = cursorToMap(cursor);
				floorMapImagesList.add(map);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return floorMapImagesList;
	}

	// Convert the SQL cursor to Map domain object
	public MapDomain cursorToMap(Cursor cursor) {
		MapDomain map = new MapDomain();
		map.setMapId(cursor.getLong(cursor.getColumnIndex("mapId")));
		map.setMapName(cursor.getString(cursor.getColumnIndex("mapColumn")));
		map.setMapFilePath(cursor.getString(cursor
				.getColumnIndex("mapFilePath")));
		map.setMapIsDefault(cursor.getString(cursor
				.getColumnIndex("mapIsDefault")));
		return map;
	}
}
