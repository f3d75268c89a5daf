/*
 * Shows the main selection layout and sizes its four option cards to fixed fractions of the
 * screen. onActivityCreated first reads the display metrics into mScreenMetrics and then calls
 * initDisplayConstants, which finds the cards through the activity and sets them all to the same
 * width and height.
 */
package com.ralnoro.wificonnect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.activites.SelectionActivity;

public class SelectionFragment extends Fragment {

    private static final String TAG = "SelectionFragment";
    private static final boolean showADBLogs = true;


    private Context mContext;
    /**
     * Empty until onActivityCreated fills it. initDisplayConstants must run after that, or every
     * card size comes out as zero.
     */
    private DisplayMetrics mScreenMetrics = new DisplayMetrics();

    private CardView mWifiCard, mHotspotCard, mSurveyCard, mSasneeCard;

    public SelectionFragment() {
        //no-arg
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The fragment's view is the activity_main layout.
        View selectionView = inflater.inflate(R.layout.activity_main, container, false);


        return selectionView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // This runs before initDisplayConstants, which reads these metrics.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mScreenMetrics);
        initDisplayConstants();
    }

    private void initDisplayConstants(){
        int screenWidth = mScreenMetrics.widthPixels;
        int screenHeight = mScreenMetrics.heightPixels;

        Log.i(TAG,"initDisplayConstants: Display Height " + screenHeight + " Width " + screenWidth  );

        // Looked up through the activity, which works because the fragment's inflated view is in
        // the activity's hierarchy by now.
        mWifiCard = (CardView) getActivity().findViewById(R.id.parent_card_wifi);
        mHotspotCard = (CardView) getActivity().findViewById(R.id.parent_card_hotspot);
        mSurveyCard = (CardView) getActivity().findViewById(R.id.parent_card_survey);
        mSasneeCard = (CardView) getActivity().findViewById(R.id.parent_card_sasnee);

        Log.i(TAG,"initDisplayConstants: H " + mWifiCard.getLayoutParams().height + " W " + mWifiCard.getLayoutParams().width  );

        float heightRatio = 0.418f;
        float widthRation = 0.477f;
        // With a 1080×1920 screen, the height is (int)(1920×0.418) = (int)802.56 = 802 and the
        // width is (int)(1080×0.477) = (int)515.16 = 515. Casting truncates the fractions.
        int cardHeight = (int) (screenHeight*heightRatio);
        int cardWidth = (int) (screenWidth*widthRation);

        // The existing layout params are changed in place and no new params object is set.
        mWifiCard.getLayoutParams().width = cardWidth;
        mWifiCard.getLayoutParams().height = cardHeight;

        mHotspotCard.getLayoutParams().width = cardWidth;
        mHotspotCard.getLayoutParams().height = cardHeight;

        mSurveyCard.getLayoutParams().width = cardWidth;
        mSurveyCard.getLayoutParams().height = cardHeight;

        mSasneeCard.getLayoutParams().width = cardWidth;
        mSasneeCard.getLayoutParams().height = cardHeight;

        Log.i(TAG,"initDisplayConstants: H " + mWifiCard.getLayoutParams().height + " W " + mWifiCard.getLayoutParams().width  );
    }

    /**
     * Wires the Wi-Fi and hotspot layouts to SelectionActivity's form methods and sets up the
     * store link text.
     */
    private void oldCode(){

        RelativeLayout wifiTestBtn = (RelativeLayout) getActivity().findViewById(R.id.wifi_test_layout);
        RelativeLayout hotspotTestBtn = (RelativeLayout) getActivity().findViewById(R.id.hotspot_test_layout);
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.main_linear_layout);

        wifiTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectionActivity) getActivity()).invokeFormFragment();
            }
        });

        hotspotTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectionActivity) getActivity()).invokeHotSpotFormFragment();
            }
        });

        final TextView linkToWebsite = (TextView) getActivity().findViewById(R.id.playstore_url);
        linkToWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link movement method is installed when the text is first tapped, not when
                // the listener is set.
                if(linkToWebsite != null){
                    linkToWebsite.setMovementMethod(LinkMovementMethod.getInstance());
                }

            }
        });
    }


}
