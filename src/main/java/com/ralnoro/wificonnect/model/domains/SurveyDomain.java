/*
 * Records one survey reading, made of an int strength and a single-network string, together with
 * the MarkerDomain and WifiDomain it refers to. writeToParcel writes the long id, the int and the
 * string directly, then the marker and the wifi through writeParcelable. The marker's own parcel
 * carries its MapDomain, so the chain survey, marker, map travels as one parcel. The Parcel
 * constructor restores it with readParcelable calls in the same order.
 */
package com.ralnoro.wificonnect.model.domains;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyDomain implements Parcelable {
    private long surveyId;
    private int surveyStrength;
    private String isSingleNetwork;
    private MarkerDomain marker;
    private WifiDomain wifi;

    public SurveyDomain() {
    }

    /**
     * surveyId stays 0 until setSurveyId is called, and the marker and wifi references are stored
     * as given, including null.
     */
    public SurveyDomain( int surveyStrength, String isSingleNetwork, MarkerDomain marker, WifiDomain wifi) {
        this.surveyStrength = surveyStrength;
        this.isSingleNetwork = isSingleNetwork;
        this.marker = marker;
        this.wifi = wifi;
    }

    public SurveyDomain(long surveyId, int surveyStrength, String isSingleNetwork, MarkerDomain marker, WifiDomain wifi) {
        this.surveyId = surveyId;
        this.surveyStrength = surveyStrength;
        this.isSingleNetwork = isSingleNetwork;
        this.marker = marker;
        this.wifi = wifi;
    }

    public long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(long surveyId) {
        this.surveyId = surveyId;
    }

    public int getSurveyStrength() {
        return surveyStrength;
    }

    public void setSurveyStrength(int surveyStrength) {
        this.surveyStrength = surveyStrength;
    }

    public String getIsSingleNetwork() {
        return isSingleNetwork;
    }

    public void setIsSingleNetwork(String isSingleNetwork) {
        this.isSingleNetwork = isSingleNetwork;
    }

    public MarkerDomain getMarker() {
        return marker;
    }

    public void setMarker(MarkerDomain marker) {
        this.marker = marker;
    }

    public WifiDomain getWifi() {
        return wifi;
    }

    public void setWifi(WifiDomain wifi) {
        this.wifi = wifi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.surveyId);
        dest.writeInt(this.surveyStrength);
        dest.writeString(this.isSingleNetwork);
        // The nested objects follow the scalar fields. Here the marker's map is written inside the
        // marker's own part of the parcel.
        dest.writeParcelable(this.marker, flags);
        dest.writeParcelable(this.wifi, flags);
    }

    protected SurveyDomain(Parcel in) {
        this.surveyId = in.readLong();
        this.surveyStrength = in.readInt();
        this.isSingleNetwork = in.readString();
        // Each readParcelable is given the class loader of the type it expects, so the matching
        // nested CREATOR can be found. The marker must be read before the wifi, as written.
        this.marker = in.readParcelable(MarkerDomain.class.getClassLoader());
        this.wifi = in.readParcelable(WifiDomain.class.getClassLoader());
    }

    public static final Parcelable.Creator<SurveyDomain> CREATOR = new Parcelable.Creator<SurveyDomain>() {
        @Override
        public SurveyDomain createFromParcel(Parcel source) {
            return new SurveyDomain(source);
        }

        @Override
        public SurveyDomain[] newArray(int size) {
            return new SurveyDomain[size];
        }
    };

    @Override
    public String toString() {
        // Nested values expand through their own toString, so the marker part prints as
        // MarkerDomain{…, map=MapDomain{…}}, or null when unset.
        return   "SurveyDomain{surveyId="        + surveyId        +
                            ", surveyStrength="   + surveyStrength  +
                            ", isSingleNetwork='" + isSingleNetwork + '\'' +
                            ", marker="           + marker          +
                            ", wifi="             + wifi            + '}';
    }
}
