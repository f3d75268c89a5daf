package com.ralnoro.wificonnect.model.domains;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A survey holds its marker and its wifi as full objects, and the marker in turn holds its
 * MapDomain. Parceling one survey therefore writes all three levels.
 */
public class SurveyDomain implements Parcelable {
    private long surveyId;
    private int surveyStrength;
    private String isSingleNetwork;
    private MarkerDomain markerId;
    private WifiDomain wifiId;

    public SurveyDomain() {
    }

    /**
     * surveyId stays 0 until setSurveyId is called.
     */
    public SurveyDomain( int surveyStrength, String isSingleNetwork, MarkerDomain markerId, WifiDomain wifiId) {
        this.surveyStrength = surveyStrength;
        this.isSingleNetwork = isSingleNetwork;
        this.markerId = markerId;
        this.wifiId = wifiId;
    }

    public SurveyDomain(long surveyId, int surveyStrength, String isSingleNetwork, MarkerDomain markerId, WifiDomain wifiId) {
        this.surveyId = surveyId;
        this.surveyStrength = surveyStrength;
        this.isSingleNetwork = isSingleNetwork;
        this.markerId = markerId;
        this.wifiId = wifiId;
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

    public MarkerDomain getMarkerId() {
        return markerId;
    }

    public void setMarkerId(MarkerDomain markerId) {
        this.markerId = markerId;
    }

    public WifiDomain getWifiId() {
        return wifiId;
    }

    public void setWifiId(WifiDomain wifiId) {
        this.wifiId = wifiId;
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
        // Each nested object is written with its class name, so a null marker or wifi is allowed
        // and reads back as null. The flags are passed down unchanged.
        dest.writeParcelable(this.markerId, flags);
        dest.writeParcelable(this.wifiId, flags);
    }

    protected SurveyDomain(Parcel in) {
        this.surveyId = in.readLong();
        this.surveyStrength = in.readInt();
        this.isSingleNetwork = in.readString();
        // Reads follow writeToParcel: a long, an int, a String, then the marker before the wifi.
        // Reading these two in the opposite order would place each object in a field of the wrong
        // type.
        this.markerId = in.readParcelable(MarkerDomain.class.getClassLoader());
        this.wifiId = in.readParcelable(WifiDomain.class.getClassLoader());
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
        // This recurses into the marker, which also prints its map, and into the wifi.
        return   "SurveyDomain{surveyId="        + surveyId        +
                            ", surveyStrength="   + surveyStrength  +
                            ", isSingleNetwork='" + isSingleNetwork + '\'' +
                            ", markerId="         + markerId        +
                            ", wifiId="           + wifiId          + '}';
    }
}
