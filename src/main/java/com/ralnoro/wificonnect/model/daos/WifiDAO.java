/*
 * Keeps known Wi-Fi networks in wifiTable as a name plus a MAC address and rebuilds them as
 * WifiDomain objects, with lookups by id, lookups by MAC and a MAC existence check. It follows the
 * same pattern as the other DAOs. It owns its own SurveyDB helper and needs open() before any data
 * call, because database is null until then. Writes use ContentValues, and reads use a cursor
 * closed in a finally block. Inserts do not check for an existing MAC, so doesWifiNetworkExist or
 * getWifiNetworkByMac can be called first to avoid storing the same network twice.
 */
package com.ralnoro.wificonnect.model.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnoro.wificonnect.model.SurveyDB;
import com.ralnoro.wificonnect.model.domains.WifiDomain;

import java.util.ArrayList;

public class WifiDAO {

	private static final String TAG = "WifiDAO";

	public SurveyDB mSurveyDBHelper;

	public SQLiteDatabase database;

	/**
	 * Projection used by getAllWifiNetworks; cursorToWifiNetwork reads by name, so the order is
	 * free.
	 */
	private String[] AllColumns = { "wifiId", "wifiName", "wifiMac" };

	public WifiDAO(Context context) {
		this.mSurveyDBHelper = new SurveyDB(context);
	}

	public void open() {
		this.database = this.mSurveyDBHelper.getWritableDatabase();
	}

	public void close() {
		this.mSurveyDBHelper.close();
	}

	// Delete the Wifi Table details from local database
	public void purgeDB() {
		database.execSQL("delete from wifiTable");
	}

	// Create new entry in Wifi Table in local database
	public long createNewWifiNetwork(WifiDomain wifi) {
		ContentValues values = new ContentValues();
		values.put("wifiName", wifi.getWifiName());
		values.put("wifiMac", wifi.getWifiMac());
		// Returns the new wifiId, or -1 on failure; surveys refer to a network by this id.
		return database.insert("wifiTable", null, values);
	}

	// Update an entry in Wifi Table in local database
	public void updateWifiNetwork(WifiDomain wifi) {
		long id = wifi.getWifiId();
		String stringId = String.valueOf(id);
		ContentValues values = new ContentValues();
		values.put("wifiName", wifi.getWifiName());
		values.put("wifiMac", wifi.getWifiMac());
		// Only the row with the wifi's id changes, and its MAC may change too, since the update is
		// keyed on id and not on the old MAC.
		database.update("wifiTable", values, "wifiId =?",
				new String[] { stringId });
	}

	// Check whether the network already exist in Wifi Table
	public boolean doesWifiNetworkExist(String mac) {
		// count(*) always yields exactly one row, so moveToFirst succeeds even when no network
		// matches, and the count is then 0.
		String selectQuery = "SELECT count(*) FROM wifiTable WHERE wifiMac =?";
		Cursor cursor = null;
		boolean doesNetworkExist = false;
		try {
			cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(mac) });
			if (cursor != null && cursor.moveToFirst()) {
				// Column 0 holds the count; two rows with the same MAC give 2 and still report
				// true.
				if (cursor.getInt(0) >= 1) {
					doesNetworkExist = true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return doesNetworkExist;
	}

	// Get the Wifi details based on Wifi id
	public WifiDomain getWifiNetworkById(String wifiId) {
		// wifiId is pasted into the SQL text as given, so "3" gives WHERE wifiId = 3; if no row
		// matches, null is returned.
		String selectQuery = "SELECT * FROM wifiTable WHERE wifiId = "
				+ wifiId;
		Cursor cursor = null;
		WifiDomain wifiNetwork = null;
		try {
			cursor = database.rawQuery(selectQuery, null);
			if (cursor != null && cursor.moveToFirst()) {
				wifiNetwork = cursorToWifiNetwork(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return wifiNetwork;
	}

	// Get the wifi details based on Mac Id
	public WifiDomain getWifiNetworkByMac(String mac) {
		// The MAC is bound and compared as exact text; if the same MAC is stored more than once,
		// only the first row is returned.
		String selectQuery = "SELECT * FROM wifiTable WHERE wifiMac =?";
		Cursor cursor = null;
		WifiDomain wifiNetwork = null;
		try {
			cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(mac) });
			if (cursor != null && cursor.moveToFirst()) {
				wifiNetwork = cursorToWifiNetwork(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return wifiNetwork;
	}

	// Get all Wifi details from local database
	public ArrayList<WifiDomain> getAllWifiNetworks() {
		ArrayList<WifiDomain> wifiNetworkList = new ArrayList<WifiDomain>();
		Cursor cursor = null;
		try {
			cursor = database.query("wifiTable", AllColumns, null, null, null,
					null, null);
			// An empty table yields an empty list, since the cursor starts after the last row and
			// the loop never runs.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				WifiDomain wifi = cursorToWifiNetwork(cursor);
				wifiNetworkList.add(wifi);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return wifiNetworkList;
	}

	// Convert the SQL cursor to Wifi Domain
	public WifiDomain cursorToWifiNetwork(Cursor cursor) {
		WifiDomain wifi = new WifiDomain();
		wifi.setWifiId(cursor.getLong(cursor.getColumnIndex("wifiId")));
		wifi.setWifiMac(cursor.getString(cursor.getColumnIndex("wifiMac")));
		wifi.setWifiName(cursor.getString(cursor.getColumnIndex("wifiName")));
		return wifi;
	}
}
