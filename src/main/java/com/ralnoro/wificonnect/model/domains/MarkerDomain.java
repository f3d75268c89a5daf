/*
 * Pairs a marker id and a location string with the MapDomain it refers to, and parcels them as a
 * long, a string and then the nested map. The map goes through writeParcelable, which records its
 * class. readParcelable, given MapDomain's class loader in the Parcel constructor, can then find
 * MapDomain's CREATOR and rebuild it.
 */
package com.ralnoro.wificonnect.model.domains;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkerDomain implements Parcelable {
    private long markerId;
    private String markerLocation;
    private MapDomain map;

    public MarkerDomain() {
    }

    /**
     * markerId stays 0 until setMarkerId is called.
     */
    public MarkerDomain( String markerLocation, MapDomain map) {
        this.markerLocation = markerLocation;
        this.map = map;
    }

    public MarkerDomain(long markerId, String markerLocation, MapDomain map) {
        this.markerId = markerId;
        this.markerLocation = markerLocation;
        this.map = map;
    }

    public long getMarkerId() {
        return markerId;
    }

    public void setMarkerId(long markerId) {
        this.markerId = markerId;
    }

    public String getMarkerLocation() {
        return markerLocation;
    }

    public void setMarkerLocation(String markerLocation) {
        this.markerLocation = markerLocation;
    }

    public MapDomain getMap() {
        return map;
    }

    public void setMap(MapDomain map) {
        this.map = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.markerId);
        dest.writeString(this.markerLocation);
        // Passing the caller's flags on keeps the same write mode for the nested map. A null map
        // is written as a null entry and read back as null.
        dest.writeParcelable(this.map, flags);
    }

    protected MarkerDomain(Parcel in) {
        this.markerId = in.readLong();
        this.markerLocation = in.readString();
        // This read must come after the long and string reads, mirroring the write order in
        // writeToParcel.
        this.map = in.readParcelable(MapDomain.class.getClassLoader());
    }

    public static final Parcelable.Creator<MarkerDomain> CREATOR = new Parcelable.Creator<MarkerDomain>() {
        @Override
        public MarkerDomain createFromParcel(Parcel source) {
            return new MarkerDomain(source);
        }

        @Override
        public MarkerDomain[] newArray(int size) {
            return new MarkerDomain[size];
        }
    };

    @Override
    public String toString() {
        // The map part embeds MapDomain.toString(), or prints null when no map is set.
        return   "MarkerDomain{markerId="        + markerId       +
                            ", markerLocation='"  + markerLocation + '\'' +
                            ", map="              + map            + '}';
    }
}
