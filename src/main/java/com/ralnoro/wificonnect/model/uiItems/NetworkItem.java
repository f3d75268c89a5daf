/*
 * Holds one wifi network's SSID, BSSID and an int icon value as a mutable data holder with
 * getters, setters and a toString for logging.
 */
package com.ralnoro.wificonnect.model.uiItems;

public class NetworkItem {

    private String wifiSSID;
    private String wifiBSSID;
    private int wifiIcon;

    public NetworkItem() {}

    /**
     * Leaves wifiIcon at its default of 0, so callers using this constructor get no icon value
     * unless setWifiIcon is called later.
     */
    public NetworkItem(String wifiSSID, String wifiBSSID) {
        this.wifiSSID = wifiSSID;
        this.wifiBSSID = wifiBSSID;
    }

    /**
     * Sets all three fields.
     */
    public NetworkItem(String wifiSSID, String wifiBSSID, int wifiIcon) {
        this.wifiSSID = wifiSSID;
        this.wifiBSSID = wifiBSSID;
        this.wifiIcon = wifiIcon;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getWifiBSSID() {
        return wifiBSSID;
    }

    public void setWifiBSSID(String wifiBSSID) {
        this.wifiBSSID = wifiBSSID;
    }

    public int getWifiIcon() {
        return wifiIcon;
    }

    public void setWifiIcon(int wifiIcon) {
        this.wifiIcon = wifiIcon;
    }

    @Override
    public String toString() {
        return "NetworkItem{" +
                "wifiSSID='" + wifiSSID + '\'' +
                ", wifiBSSID='" + wifiBSSID + '\'' +
                ", wifiIcon=" + wifiIcon +
                '}';
    }
}
