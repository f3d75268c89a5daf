/*
 * Carries, in one flat object, a map id, a marker id, a survey id and a wifi id, together with a
 * marker location, an int survey strength, a single-network string, and a wifi name and MAC. All
 * are primitives or strings, unlike the nested MarkerDomain, MapDomain and WifiDomain references
 * that SurveyDomain holds. writeToParcel writes the four longs first, then a string, an int and
 * three strings. The Parcel constructor reads them back in exactly that order. Nothing in this
 * class checks that the four ids agree with one another or with the names and location stored next
 * to them.
 */
package com.ralnoro.wificonnect.model.domains;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkerSurveyDomain implements Parcelable {

    private long mapId;
    private long markerId;
    private long surveyId;
    private long wifiId;
    private String markerLocation;
    private int surveyStrength;
    private String isSingleNetwork;
    private String wifiName;
    private String wifiMac;

    public MarkerSurveyDomain() {
    }

    /**
     * Each field is copied from its argument without checks, so null strings are kept and later
     * parcel as null.
     */
    public MarkerSurveyDomain(long mapId, long markerId, long surveyId, long wifiId, String markerLocation, int surveyStrength, String isSingleNetwork, String wifiName, String wifiMac) {
        this.mapId = mapId;
        this.markerId = markerId;
        this.surveyId = surveyId;
        this.wifiId = wifiId;
        this.markerLocation = markerLocation;
        this.surveyStrength = surveyStrength;
        this.isSingleNetwork = isSingleNetwork;
        this.wifiName = wifiName;
        this.wifiMac = wifiMac;
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public long getMarkerId() {
        return markerId;
    }

    public void setMarkerId(long markerId) {
        this.markerId = markerId;
    }

    public long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(long surveyId) {
        this.surveyId = surveyId;
    }

    public long getWifiId() {
        return wifiId;
    }

    public void setWifiId(long wifiId) {
        this.wifiId = wifiId;
    }

    public String getMarkerLocation() {
        return markerLocation;
    }

    public void setMarkerLocation(String markerLocation) {
        this.markerLocation = markerLocation;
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
        // The four ids go first as longs. A new field needs a write here and a read at the same
        // position in the Parcel constructor, or every later value shifts.
        dest.writeLong(this.mapId);
        dest.writeLong(this.markerId);
        dest.writeLong(this.surveyId);
        dest.writeLong(this.wifiId);
        dest.writeString(this.markerLocation);
        // surveyStrength is the only int in the layout, so the reader must use readInt at this
        // same position, not readLong.
        dest.writeInt(this.surveyStrength);
        dest.writeString(this.isSingleNetwork);
        dest.writeString(this.wifiName);
        dest.writeString(this.wifiMac);
    }

    /**
     * Used by CREATOR to rebuild the object. The reads follow writeToParcel field for field; any
     * reordering would put strings and numbers into the wrong fields.
     */
    protected MarkerSurveyDomain(Parcel in) {
        this.mapId = in.readLong();
        this.markerId = in.readLong();
        this.surveyId = in.readLong();
        this.wifiId = in.readLong();
        this.markerLocation = in.readString();
        this.surveyStrength = in.readInt();
        this.isSingleNetwork = in.readString();
        this.wifiName = in.readString();
        this.wifiMac = in.readString();
    }

    public static final Parcelable.Creator<MarkerSurveyDomain> CREATOR = new Parcelable.Creator<MarkerSurveyDomain>() {
        @Override
        public MarkerSurveyDomain createFromParcel(Parcel source) {
            return new MarkerSurveyDomain(source);
        }

        @Override
        public MarkerSurveyDomain[] newArray(int size) {
            return new MarkerSurveyDomain[size];
        }
    };

    @Override
    public String toString() {
        // Ids and strength print bare while the four strings are quoted. For example, strength 5
        // with a null MAC ends in surveyStrength=5, … wifiMac='null'}.
        return "MarkerSurveyDomain{mapId="           + mapId           +
                            ", markerId="         + markerId        +
                            ", surveyId="         + surveyId        +
                            ", wifiId="           + wifiId          +
                            ", markerLocation='"  + markerLocation  + '\'' +
                            ", surveyStrength="   + surveyStrength  +
                            ", isSingleNetwork='" + isSingleNetwork + '\'' +
                            ", wifiName='"        + wifiName        + '\'' +
                            ", wifiMac='"         + wifiMac         + '\'' + '}';
    }
}
