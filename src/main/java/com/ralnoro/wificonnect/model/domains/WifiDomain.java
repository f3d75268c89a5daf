/*
 * Holds a wifi id, a name and a MAC string, and parcels them as a long followed by two strings.
 * The Parcel constructor reads them back in that order, and CREATOR exposes it so that
 * SurveyDomain can restore a nested WifiDomain through readParcelable.
 */
package com.ralnoro.wificonnect.model.domains;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiDomain implements Parcelable {

    private long wifiId;
    private String wifiName;
    private String wifiMac;

    public WifiDomain() {
    }

    /**
     * Without an id argument, wifiId stays 0 until setWifiId is called.
     */
    public WifiDomain(String wifiName, String wifiMac) {
        this.wifiName = wifiName;
        this.wifiMac = wifiMac;
    }

    public WifiDomain(long wifiId, String wifiName, String wifiMac) {
        this.wifiId = wifiId;
        this.wifiName = wifiName;
        this.wifiMac = wifiMac;
    }

    public long getWifiId() {
        return wifiId;
    }

    public void setWifiId(long wifiId) {
        this.wifiId = wifiId;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout shared with the Parcel constructor; both must change
        // together.
        dest.writeLong(this.wifiId);
        dest.writeString(this.wifiName);
        dest.writeString(this.wifiMac);
    }

    protected WifiDomain(Parcel in) {
        this.wifiId = in.readLong();
        this.wifiName = in.readString();
        this.wifiMac = in.readString();
    }

    public static final Parcelable.Creator<WifiDomain> CREATOR = new Parcelable.Creator<WifiDomain>() {
        @Override
        public WifiDomain createFromParcel(Parcel source) {
            return new WifiDomain(source);
        }

        @Override
        public WifiDomain[] newArray(int size) {
            return new WifiDomain[size];
        }
    };

    @Override
    public String toString() {
        // For example, (2, "Home", "m") prints WifiDomain{wifiId=2, wifiName='Home', wifiMac='m'},
        // and null strings print as 'null'.
        return      "WifiDomain{wifiId="       + wifiId      +
                            ", wifiName='"     + wifiName    + '\'' +
                            ", wifiMac='"      + wifiMac     + '\'' + '}';
    }
}
