/*
 * Shows a grid of saved floor maps as cards, each with its name, a small thumbnail read from the
 * map's file path, and a background colour that marks the default map. The list is copied at
 * construction. Binding a card decodes its image and attaches a listener that, on tap, looks up
 * the map at the bound position and starts MapFullScreenActivity with that map's id as a long
 * extra. Thumbnails are decoded in two passes: the first reads only the image bounds, and the
 * second decodes with a sample size chosen from those bounds.
 */
package com.ralnoro.wificonnect.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.activites.MapFullScreenActivity;
import com.ralnoro.wificonnect.model.domains.MapDomain;

import java.util.ArrayList;

public class UserMapGridAdapter extends RecyclerView.Adapter<UserMapGridAdapter.MapGridViewHolder> {

    private static final String TAG = "UserMapGridAdapter";

    private Context mContext;
    private ArrayList<MapDomain> floorMapList;

    public UserMapGridAdapter(Context mContext, ArrayList<MapDomain> floorMapList) {
        this.mContext = mContext;
        this.floorMapList = new ArrayList<>(floorMapList);
    }

    @Override
    public MapGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_map, parent, false);
        return new MapGridViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MapGridViewHolder holder, final int position) {
        MapDomain mapDomain = floorMapList.get(position);
        holder.bindUserMapData(mapDomain);

        holder.mCardParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullScreenActivity(position);
            }
        });
    }

    private void openFullScreenActivity(int position) {
        MapDomain mapDomain = floorMapList.get(position);
        long floorMapId = mapDomain.getMapId();

        Intent i = new Intent(mContext, MapFullScreenActivity.class);
        // Only the map id travels in the intent, under the key that MapFullScreenActivity defines.
        i.putExtra(MapFullScreenActivity.FULL_SCREEN_MAP_INTENT_EXTRA, floorMapId);
        mContext.startActivity(i);
    }


    @Override
    public int getItemCount() {
        return floorMapList.size();
    }

    public static class MapGridViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private CardView mCardParent;
        private RelativeLayout mParentLayout;
        private TextView mTextUserMapName;
        private ImageView mImageUserMap;

        public MapGridViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            mCardParent = (CardView) itemView.findViewById(R.id.cardParent);
            mParentLayout = (RelativeLayout) itemView.findViewById(R.id.parentLinearLayout);
            mTextUserMapName = (TextView) itemView.findViewById(R.id.text_user_map_name);
            mImageUserMap = (ImageView) itemView.findViewById(R.id.image_user_map);
        }

        public void bindUserMapData(MapDomain mapDomain) {
            String userMapName = mapDomain.getMapName();
            Bitmap decodedBitmap = decodeSampledBitmapFromUri(mapDomain.getMapFilePath(), 100, 100);
            // The default flag is a string, not a boolean. Only the exact text "true" selects the
            // highlight colour, and the value must not be null, since equals is called on it.
            String isMapDefault = mapDomain.getMapIsDefault();
            int bgColor = R.color.grey_400;
            if (isMapDefault.equals("true")) {
                bgColor = R.color.blue_A100;
            }
            mTextUserMapName.setText(userMapName);
            mImageUserMap.setImageBitmap(decodedBitmap);
            mCardParent.setBackgroundColor(context.getResources().getColor(bgColor));

        }

        public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // This must be reset before the second decode. If it were still true, decodeFile would
            // again fill in only the bounds and return no bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }

        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            // Stays 1 when the image already fits within both requested sizes, so it is decoded at
            // full size.
            int inSampleSize = 1;
            // Scales by the smaller side, rounded. A 1000x400 image against 100x100 has width
            // greater than height, so 400/100 gives 4. A 300x800 image uses 300/100, giving 3. A
            // narrow 40x500 image rounds 40/100 to 0, which BitmapFactory treats as 1, so it is
            // not downscaled.
            if (height > reqHeight || width > reqWidth) {
                if (width > height) {
                    inSampleSize = Math.round((float) height / (float) reqHeight);
                } else {
                    inSampleSize = Math.round((float) width / (float) reqWidth);
                }
            }
            return inSampleSize;
        }
    }
}
