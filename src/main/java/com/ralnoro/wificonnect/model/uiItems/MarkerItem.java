/*
 * Holds one map pin's data: an id, a title, a position and an icon resource id. MarkerView reads
 * the location and icon of each item to decode, place and hit-test its pin, and onDraw skips items
 * whose location is null. The fields are mutable through plain setters.
 */
package com.ralnoro.wificonnect.model.uiItems;

import android.graphics.PointF;

public class MarkerItem {

    private long markerId;
    private String markerTitle;
    /**
     * Given in source-image coordinates: MarkerView passes it through sourceToViewCoord before
     * drawing or measuring touches.
     */
    private PointF markerLocation;
    /**
     * Resource id that MarkerView hands to BitmapFactory.decodeResource; if it fails to decode,
     * the pin is neither drawn nor tappable.
     */
    private int markerIcon;

    /**
     * Leaves markerLocation null and markerIcon 0, so such an item is skipped until both are set.
     */
    public MarkerItem() {}

    public MarkerItem(long markerId, String markerTitle, PointF markerLocation, int markerIcon) {
        this.markerId = markerId;
        this.markerTitle = markerTitle;
        this.markerLocation = markerLocation;
        this.markerIcon = markerIcon;
    }

    public long getMarkerId() {
        return markerId;
    }

    public void setMarkerId(long markerId) {
        this.markerId = markerId;
    }

    public String getMarkerTitle() {
        return markerTitle;
    }

    public void setMarkerTitle(String markerTitle) {
        this.markerTitle = markerTitle;
    }

    public PointF getMarkerLocation() {
        return markerLocation;
    }

    public void setMarkerLocation(PointF markerLocation) {
        this.markerLocation = markerLocation;
    }

    public int getMarkerIcon() {
        return markerIcon;
    }

    public void setMarkerIcon(int markerIcon) {
        this.markerIcon = markerIcon;
    }

    @Override
    public String toString() {
        return "MarkerItem{" +
                "markerId=" + markerId +
                ", markerTitle='" + markerTitle + '\'' +
                ", markerLocation=" + markerLocation +
                ", markerIcon=" + markerIcon +
                '}';
    }
}
