/*
 * Draws pins over a zoomable, pannable image and finds which pin a tap hits. setMarker stores the
 * pin list and decodes one bitmap per pin into a parallel list, then requests a redraw. onDraw
 * maps each pin from image coordinates to screen coordinates and centres its bitmap there.
 * checkMarkerClick compares tap and pin positions on screen, and the two clear methods empty both
 * lists together.
 */
package com.ralnoro.wificonnect.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ralnoro.wificonnect.helpers.ProcessHelper;
import com.ralnoro.wificonnect.model.uiItems.MarkerItem;

import java.util.ArrayList;

@SuppressWarnings("ResourceType")
public class MarkerView extends SubsamplingScaleImageView {

    private static final String TAG = "MarkerView";

    private Context mContext;

    /**
     * Index i here matches index i in mBitMapList; onDraw and checkMarkerClick rely on the two
     * lists staying the same length and order.
     */
    private ArrayList<MarkerItem> mMarkerList;
    private ArrayList<Bitmap> mBitMapList;

    private ProcessHelper mProcessHelper;

    private Paint mHighlightPaint;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attr) {
        super(context, attr);

        mMarkerList = new ArrayList<>();
        mBitMapList = new ArrayList<>();

        // Used only by checkMarkerClick to measure the tap-to-pin distance.
        mProcessHelper = new ProcessHelper(context);
    }

    /**
     * Set Marker list.
     */
    public void setMarker(ArrayList<MarkerItem> markerList) {

        // Keeps the caller's list itself rather than a copy, so clearMarkers later empties that
        // same list.
        this.mMarkerList = markerList;

        // Bitmaps are rebuilt before the redraw request so that onDraw sees a bitmap list that
        // matches the new markers.
        initBitMapList();
        invalidate();
    }

    /**
     * Init bitmap list based on marker list.
     */
    private void initBitMapList() {

        // A null or empty marker list leaves this empty, and onDraw then draws nothing.
        mBitMapList = new ArrayList<>();

        if (mMarkerList != null && !mMarkerList.isEmpty()) {
            for (int i = 0; i < mMarkerList.size(); i++) {

                int markerIconId = mMarkerList.get(i).getMarkerIcon();
                Log.i(TAG, "initBitMapList: Marker Icon " + markerIconId);

                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), markerIconId);
                Log.i(TAG, "initBitMapList: " + bitmap);
                // An icon that does not decode stays null here, and onDraw skips it.
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                            bitmap.getHeight(),
                            true);
                }

                // The bitmap is added even when null, so the indexes stay aligned with
                // mMarkerList.
                mBitMapList.add(i, bitmap);
            }
        }

        // Image Highlight
        mHighlightPaint = new Paint();
        // defines the glowing size
        mHighlightPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        mHighlightPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the image first, so the pins are painted on top of it.
        super.onDraw(canvas);

        // sourceToViewCoord needs the image to be loaded, so nothing is drawn until isReady() is
        // true.
        if (mMarkerList != null && isReady()) {

            if (mMarkerList != null && !mMarkerList.isEmpty()) {

                Paint paint;

                float vX, vY;

                for (int i = 0; i < mMarkerList.size(); i++) {
                    MarkerItem item = mMarkerList.get(i);

                    if (item != null) {
                        PointF markerLocation = item.getMarkerLocation();

                        if (markerLocation != null) {

                            paint = new Paint();
                            paint.setStyle(Paint.Style.FILL);

                            Bitmap bitMap = mBitMapList.get(i);

                            if (markerLocation != null && bitMap != null) {
                                PointF vPosition = sourceToViewCoord(markerLocation);
                                // For example, a 48x32 icon whose location maps to (200,150) on
                                // screen is drawn from (176,134). The halves use integer division,
                                // so an odd width of 49 gives 24.
                                vX = vPosition.x - (bitMap.getWidth() / 2);
                                vY = vPosition.y - (bitMap.getHeight() / 2);

                                canvas.drawBitmap(bitMap, vX, vY, paint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check marker click by tap via user input.
     */
    public int checkMarkerClick(PointF touchLocation) {

        // Stays -1 when the list is empty or no pin is close enough.
        int selectedPinPosition = -1;

        if (mMarkerList != null && !mMarkerList.isEmpty()) {
            for (int i = 0; i < mMarkerList.size(); i++) {

                MarkerItem item = mMarkerList.get(i);
                // Pins that onDraw skips can't be tapped either.
                if (item == null || item.getMarkerLocation() == null || mBitMapList.get(i) == null) {
                    continue;
                }
                // Both points are compared on screen, where onDraw centres the icon on the
                // location, so the distance holds at any zoom or pan.
                PointF vLocation = sourceToViewCoord(item.getMarkerLocation());
                PointF vTouch = sourceToViewCoord(touchLocation);

                float difference = mProcessHelper.getDistanceBetweenTwoPoints(
                        vTouch.x,
                        vTouch.y,
                        vLocation.x,
                        vLocation.y);

                // If difference is lesser than some 100 view pixels, then choose this position.

                if (difference <= 100) {
                    // Pins are checked in list order and the first within range wins, even if a
                    // later pin is closer.
                    selectedPinPosition = i;
                    break;
                }
            }
        }

        return selectedPinPosition;
    }

    /**
     * Clear all markers.
     */
    public void clearMarkers() {
        // Does nothing until the image is ready, and it does not redraw, so the old pins stay on
        // screen until the next invalidate.
        if (mMarkerList != null && isReady()) {
            mMarkerList.clear();
            mBitMapList.clear();
        }
    }

    /**
     * Clear all markers and invalidate view.
     */
    public void clearMarkersAndInvalidate() {
        // Unlike clearMarkers, this does not wait for isReady() and it requests a redraw.
        if (mMarkerList != null) {
            mMarkerList.clear();
            mBitMapList.clear();
            invalidate();
        }
    }
}
