package com.ralnoro.wificonnect.helpers;

import android.content.Context;

import com.ralnoro.wificonnect.model.daos.MapDAO;
import com.ralnoro.wificonnect.model.daos.MarkerDAO;
import com.ralnoro.wificonnect.model.daos.SurveyDAO;
import com.ralnoro.wificonnect.model.daos.WifiDAO;
import com.ralnoro.wificonnect.model.domains.MapDomain;
import com.ralnoro.wificonnect.model.domains.MarkerDomain;
import com.ralnoro.wificonnect.model.domains.MarkerSurveyDomain;
import com.ralnoro.wificonnect.model.domains.SurveyDomain;
import com.ralnoro.wificonnect.model.domains.WifiDomain;

import java.util.ArrayList;

/**
 * Helper class for database access and work.
 *
 * @see MapDAO
 * @see MarkerDAO
 * @see WifiDAO
 * @see SurveyDAO
 */
public class DatabaseHelper {
    private static final String TAG = "DatabaseHelper";

    /**
     * Only the context is kept. Every method builds its own DAO from it, so no database connection
     * stays open between calls.
     */
    private Context mContext;

    public DatabaseHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Method to insert entry to map table.
     *
     * @param floorMap MapObject to be added.
     * @return long Id of the entry.
     */
    public long createNewMap(MapDomain floorMap) {
        // Each call opens a new DAO, runs one operation and closes it. The result is held in a
        // local so it can be returned after close.
        MapDAO floorMapDatasource = new MapDAO(mContext);
        floorMapDatasource.open();
        // Inserts return ids as long, while the lookup and delete methods below take ids as
        // String.
        long mapId = floorMapDatasource.createNewMap(floorMap);
        floorMapDatasource.close();

        return mapId;
    }

    /**
     * Method to insert entry to wifi table.
     *
     * @param wifiNetwork WifiObject to be added.
     * @return long Id of the entry.
     */
    public long createNewWifiNetwork(WifiDomain wifiNetwork) {
        WifiDAO localWifiDatasource = new WifiDAO(mContext);
        localWifiDatasource.open();
        long wifiNetworkId = localWifiDatasource.createNewWifiNetwork(wifiNetwork);
        localWifiDatasource.close();

        return wifiNetworkId;
    }

    /**
     * Method to insert entry to marker table.
     *
     * @param marker MarkerObject to be added.
     * @return long Id of the entry.
     */
    public long createNewMarker(MarkerDomain marker) {
        MarkerDAO localMarkerDatasource = new MarkerDAO(mContext);
        localMarkerDatasource.open();
        long markerId = localMarkerDatasource.createNewMarker(marker);
        localMarkerDatasource.close();

        return markerId;
    }

    /**
     * Method to insert entry to survey table.
     *
     * @param surveyedLocation LocationObject to be added.
     * @return long Id of the entry.
     */
    public long createNewSurvey(SurveyDomain surveyedLocation) {
        SurveyDAO localSurveyDatasource = new SurveyDAO(mContext);
        localSurveyDatasource.open();
        long locationId = localSurveyDatasource.createNewSurvey(surveyedLocation);
        localSurveyDatasource.close();

        return locationId;
    }

    /**
     * Method to update entry in map table.
     *
     * @param floorMap MapObject to be updated.
     */
    public void updateMap(MapDomain floorMap) {
        MapDAO mapDataSource = new MapDAO(mContext);
        mapDataSource.open();
        mapDataSource.updateMap(floorMap);
        mapDataSource.close();
    }

    /**
     * Method to update entry in wifi table.
     *
     * @param wifiNetwork WifiObject to be updated.
     */
    public void updateWifiNetwork(WifiDomain wifiNetwork) {
        WifiDAO wifiDataSource = new WifiDAO(mContext);
        wifiDataSource.open();
        wifiDataSource.updateWifiNetwork(wifiNetwork);
        wifiDataSource.close();
    }

    /**
     * Method to update entry in marker table.
     *
     * @param markerDomain MarkerObject to be updated.
     */
    public void updateMarker(MarkerDomain markerDomain) {
        MarkerDAO markerDataSource = new MarkerDAO(mContext);
        markerDataSource.open();
        markerDataSource.updateMarker(markerDomain);
        markerDataSource.close();
    }

    /**
     * Method to update entry in survey table.
     *
     * @param surveyedLocation LocationObject to be updated.
     */
    private void updateSurvey(SurveyDomain surveyedLocation) {
        SurveyDAO surveyDataSource = new SurveyDAO(mContext);
        surveyDataSource.open();
        surveyDataSource.updateSurvey(surveyedLocation);
        surveyDataSource.close();
    }

    /**
     * Method to delete entry in map table.
     *
     * @param mapId Id of entry to be deleted in table.
     */
    public void deleteMapById(String mapId) {
        // In the SurveyDB schema, markers reference maps with ON DELETE CASCADE, and surveys
        // reference markers the same way. While foreign keys are on, deleting a map also removes
        // its markers and their surveys.
        MapDAO floorMapDatasource = new MapDAO(mContext);
        floorMapDatasource.open();
        floorMapDatasource.deleteMapById(mapId);
        floorMapDatasource.close();
    }

    /**
     * Method to delete entry in marker table.
     *
     * @param markerId Id of entry to be deleted in table.
     */
    public void deleteMarkerById(String markerId) {
        // The marker's surveys go with it through the cascade on surveyMarkerId.
        MarkerDAO markerDatasource = new MarkerDAO(mContext);
        markerDatasource.open();
        markerDatasource.deleteMarkerById(markerId);
        markerDatasource.close();
    }

    /**
     * Method to delete entry in survey table.
     *
     * @param surveyId Id of entry to be deleted in table.
     */
    public void deleteSurveyById(String surveyId) {
        SurveyDAO surveyDatasource = new SurveyDAO(mContext);
        surveyDatasource.open();
        surveyDatasource.deleteSurveyById(surveyId);
        surveyDatasource.close();
    }

    /**
     * Method to get entry in map table.
     *
     * @param mapId Id of entry to be returned
     * @return MapObject
     */
    public MapDomain getFloorMapImageById(String mapId) {
        // Returns the whole MapDomain for this id.
        MapDAO mapDAO = new MapDAO(mContext);
        mapDAO.open();
        MapDomain mapDomain = mapDAO.getMapById(mapId);
        mapDAO.close();

        return mapDomain;
    }

    /**
     * Method to get entry in markers table.
     *
     * @param markerId Id of entry to be returned
     * @return MarkerObject
     */
    public MarkerDomain getMarkerById(String markerId) {

        MarkerDAO markerDatasource = new MarkerDAO(mContext);
        markerDatasource.open();
        MarkerDomain marker = markerDatasource.getMarkerById(markerId);
        markerDatasource.close();

        return marker;
    }

    /**
     * Method to get entry in wifi table.
     *
     * @param wifiId Id of entry to be returned
     * @return WifiObject
     */
    public WifiDomain getWifiNetworkById(String wifiId) {

        WifiDAO localWifiDatasource = new WifiDAO(mContext);
        localWifiDatasource.open();
        WifiDomain wifiNetwork = localWifiDatasource.getWifiNetworkById(wifiId);
        localWifiDatasource.close();

        return wifiNetwork;
    }

    /**
     * Method to get entry in wifi table by MAC.
     *
     * @param wifiMac MAC address of entry to be returned
     * @return WifiObject
     */
    public WifiDomain getWifiNetworkByMac(String wifiMac) {

        WifiDAO localWifiDatasource = new WifiDAO(mContext);
        localWifiDatasource.open();
        WifiDomain wifiNetwork = localWifiDatasource.getWifiNetworkByMac(wifiMac);
        localWifiDatasource.close();

        return wifiNetwork;
    }

    /**
     * Method to get survey location info from survey table with matching marker Id and network
     * type to the argument passed.
     *
     * @param markerId Id of marker to be matched
     * @return MarkerSurveyDomain
     */
    public MarkerSurveyDomain getSurveyLocationInfoByMarkerId(String markerId,
                                                                      String isSingleNetwork) {
        // isSingleNetwork is compared with a TEXT column, so it must have the same string form
        // that was stored when the survey was created.
        SurveyDAO locationDatasource = new SurveyDAO(mContext);
        locationDatasource.open();
        MarkerSurveyDomain markerSurvey =
                locationDatasource.getSurveyLocationInfoByMarkerId(markerId, isSingleNetwork);
        locationDatasource.close();

        return markerSurvey;
    }

    /**
     * Method to get all entries form map table.
     *
     * @return ArrayList of mapObject
     */
    public ArrayList<MapDomain> getAllFloorMaps() {
        MapDAO mapDatasource = new MapDAO(mContext);
        mapDatasource.open();
        ArrayList<MapDomain> mapList = mapDatasource.getAllMaps();
        mapDatasource.close();

        return mapList;
    }

    /**
     * Method to get all entries form marker table.
     *
     * @return ArrayList of MarkerObject
     */
    public ArrayList<MarkerDomain> getAllMarkers() {

        MarkerDAO markerDatasource = new MarkerDAO(mContext);
        markerDatasource.open();
        ArrayList<MarkerDomain> markers = markerDatasource.getAllMarkers();
        markerDatasource.close();

        return markers;
    }

    /**
     * Method to get all entries form wifi table.
     *
     * @return ArrayList of wifiObject
     */
    public ArrayList<WifiDomain> getAllNetworks() {

        WifiDAO localWifiDatasource = new WifiDAO(mContext);
        localWifiDatasource.open();
        ArrayList<WifiDomain> wifiAccessPointList = localWifiDatasource.getAllWifiNetworks();
        localWifiDatasource.close();

        return wifiAccessPointList;
    }

    /**
     * Method to get all entries form survey table.
     *
     * @return ArrayList of SurveyObject
     */
    public ArrayList<SurveyDomain> getAllSurveyLocations() {

        SurveyDAO locationDatasource = new SurveyDAO(mContext);
        locationDatasource.open();
        ArrayList<SurveyDomain> surveyedLocationList =
                locationDatasource.getAllSurveyLocations();
        locationDatasource.close();

        return surveyedLocationList;
    }

    /**
     * Method to get all entries form survey table matching the MapId and IsNetworkSingle
     * fields.
     *
     * @return ArrayList of MarkerSurveyDomain
     */
    public ArrayList<MarkerSurveyDomain> getAllSurveyLocationsByMapandNetworkType(String mapId,
                                                                                  String isNetworkSingle) {
        // Both arguments are strings; isNetworkSingle must match the stored TEXT value exactly.
        SurveyDAO locationDatasource = new SurveyDAO(mContext);
        locationDatasource.open();
        ArrayList<MarkerSurveyDomain> markerSurveyList =
                locationDatasource.getAllSurveyLocationsByMapandNetworkType(mapId, isNetworkSingle);
        locationDatasource.close();

        return markerSurveyList;
    }

    /**
     * Method to check if wifi Access point entry Exists
     *
     * @param wifiMac BSSID of wifiAccessPoint to check for existence
     * @return true if it exists false if it does not exist
     */
    public boolean doesWifiNetworkExist(String wifiMac) {
        // The wifiMac column has no UNIQUE constraint, so inserting the same BSSID twice gives two
        // rows. This check is the way to tell whether one is already stored.
        WifiDAO wifiDataSource = new WifiDAO(mContext);
        wifiDataSource.open();
        boolean isInDb = wifiDataSource.doesWifiNetworkExist(wifiMac);
        wifiDataSource.close();

        return isInDb;
    }

    /**
     * Method to get the default map.
     *
     * @return MapObject
     */
    public MapDomain getDefaultMap() {
        // Which map counts as default is decided by MapDAO. The mapIsDefault column is TEXT and
        // may be set on several rows.
        MapDAO mapDao = new MapDAO(mContext);
        mapDao.open();
        MapDomain mapDomain = mapDao.getDefaultFloorMap();
        mapDao.close();
        return mapDomain;
    }
}
