/*
 * Holds one map's numeric id, its name, its file path and a default-flag string, and lets Android
 * pass the map between components through a Parcel. writeToParcel writes a long followed by three
 * strings, and the protected Parcel constructor reads them back in that same order. CREATOR is the
 * static field Android looks up to call that constructor. MarkerDomain and SurveyDomain carry this
 * object nested inside their own parcels, so a change to this layout travels with them.
 */
package com.ralnoro.wificonnect.model.domains;

import android.os.Parcel;
import android.os.Parcelable;

public class MapDomain implements Parcelable {

    private long mapId;
    private String mapName;
    private String mapFilePath;
    private String mapIsDefault;

    public MapDomain() {
    }

    public MapDomain(long mapId, String mapName, String mapFilePath, String mapIsDefault) {
        this.mapId = mapId;
        this.mapName = mapName;
        this.mapFilePath = mapFilePath;
        this.mapIsDefault = mapIsDefault;
    }

    /**
     * mapId keeps Java's default 0 until setMapId is called, so an object built here and sent
     * through a parcel comes back with id 0.
     */
    public MapDomain(String mapName, String mapFilePath, String mapIsDefault) {
        this.mapName = mapName;
        this.mapFilePath = mapFilePath;
        this.mapIsDefault = mapIsDefault;
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapFilePath() {
        return mapFilePath;
    }

    public void setMapFilePath(String mapFilePath) {
        this.mapFilePath = mapFilePath;
    }

    public String getMapIsDefault() {
        return mapIsDefault;
    }

    public void setMapIsDefault(String mapIsDefault) {
        this.mapIsDefault = mapIsDefault;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that none of the parcelled values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel layout. If the Parcel constructor read in a
        // different order, a value such as mapName could land in mapFilePath without any error.
        dest.writeLong(this.mapId);
        dest.writeString(this.mapName);
        dest.writeString(this.mapFilePath);
        dest.writeString(this.mapIsDefault);
    }

    protected MapDomain(Parcel in) {
        this.mapId = in.readLong();
        this.mapName = in.readString();
        this.mapFilePath = in.readString();
        this.mapIsDefault = in.readString();
    }

    public static final Parcelable.Creator<MapDomain> CREATOR = new Parcelable.Creator<MapDomain>() {
        @Override
        public MapDomain createFromParcel(Parcel source) {
            return new MapDomain(source);
        }

        @Override
        public MapDomain[] newArray(int size) {
            return new MapDomain[size];
        }
    };

    @Override
    public String toString() {
        // Null strings print as 'null'. For example, (1, "A", "p", "x") gives MapDomain{mapId=1,
        // mapName='A', mapFilePath='p', mapIsDefault='x'}.
        return      "MapDomain{mapId="           + mapId          +
                            ", mapName='"         + mapName        + '\'' +
                            ", mapFilePath='"     + mapFilePath    + '\'' +
                            ", mapIsDefault='"    + mapIsDefault   + '\'' + '}';
    }
}
