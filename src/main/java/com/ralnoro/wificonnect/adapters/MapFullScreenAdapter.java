/*
 * Shows each floor map as one pager page holding a zoomable image, loaded from the map's stored
 * file path, so page position indexes straight into mFloorMapList. Pages are inflated and added to
 * the container on demand. The same view object is returned as the page key, so isViewFromObject
 * can compare by identity and destroyItem removes that view.
 */
package com.ralnoro.wificonnect.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.model.domains.MapDomain;

import java.util.ArrayList;

/**
 * Pages of the stored floor maps, one map image a page. The list indexes match pager positions.
 */
public class MapFullScreenAdapter extends PagerAdapter {

    private static final String TAG = "MapFullScreenAdapter";

    private Context mContext;

    /**
     * Kept by reference from the constructor, so changes made to this list outside the adapter
     * reach getCount, and the pager must be told of them before it sees them.
     */
    public ArrayList<MapDomain> mFloorMapList;

    public MapFullScreenAdapter(Context context, ArrayList<MapDomain> floorMapList) {
        mContext = context;
        mFloorMapList = floorMapList;
    }

    @Override
    public int getCount() {
        return mFloorMapList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so it is added to the container only once, below. The
        // layout's root must be a SubsamplingScaleImageView or this cast fails.
        SubsamplingScaleImageView mapImage = (SubsamplingScaleImageView) LayoutInflater.from(mContext)
                .inflate(R.layout.item_map_fullscreen, container, false);
        mapImage.setImage(ImageSource.uri(mFloorMapList.get(position).getMapFilePath()));
        container.addView(mapImage);
        // Returning the view itself as the key is what makes the identity check in
        // isViewFromObject valid.
        return mapImage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
