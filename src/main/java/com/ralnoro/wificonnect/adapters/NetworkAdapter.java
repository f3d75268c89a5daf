/*
 * Feeds a RecyclerView with one row per network item, showing the item's SSID and a lock icon. The
 * adapter keeps its own copy of the list given at construction and inflates one row layout per
 * view holder. On bind, it attaches a click listener that reports the row's position to the
 * callback set through setCallbacks. That callback must be set before any row can be clicked,
 * because the listener calls it without checking it.
 */
package com.ralnoro.wificonnect.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.model.uiItems.NetworkItem;

import java.util.ArrayList;

public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.NetworkViewHolder> {

    private static final String TAG = "NetworkAdapter";
    private static final boolean showADBLogs = true;

    private Context mContext;

    /**
     * A copy of the constructor argument, so later changes to the caller's list are not seen here;
     * only this list decides the row count and content.
     */
    public ArrayList<NetworkItem> mCurrentNetworkList;
    public NetworkItemCallback mNetworkItemCallback;

    public interface NetworkItemCallback {
        public void onNetworkItemClicked(int position);
    }

    public void setCallbacks(NetworkItemCallback itemCallback) {
        mNetworkItemCallback = itemCallback;
    }

    public NetworkAdapter(Context context, ArrayList<NetworkItem> networkList) {
        mContext = context;
        mCurrentNetworkList = new ArrayList<>(networkList);
    }

    @Override
    public NetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_network_info, parent, false);
        return new NetworkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NetworkViewHolder holder, final int position) {
        final NetworkItem networkItem = mCurrentNetworkList.get(position);
        holder.bindData(networkItem);

        // The listener captures the position it was bound with. A fresh listener replaces it each
        // time the holder is rebound, so a click reports the position from the holder's latest
        // bind.
        holder.mRelativeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNetworkItemCallback.onNetworkItemClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCurrentNetworkList.size();
    }

    public static class NetworkViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRelativeParent;
        private TextView mWifiSsid;
        private ImageView mWifiIcon;

        public NetworkViewHolder(View itemView) {
            super(itemView);
            mRelativeParent = (RelativeLayout) itemView.findViewById(R.id.relative_parent_item);
            mWifiSsid = (TextView) itemView.findViewById(R.id.networkName);
            mWifiIcon = (ImageView) itemView.findViewById(R.id.wifiLockIcon);
        }

        public void bindData(NetworkItem networkItem) {
            mWifiSsid.setText(networkItem.getWifiSSID());
            // The same locked icon is set for every item; nothing in the item changes which icon
            // is shown.
            mWifiIcon.setImageResource(R.drawable.wifi_icon_with_lock);
        }

    }
}
