/*
 * Shows one fragment at a time in the login_container view: first either the wifi test form or the
 * hotspot test form, chosen by a boolean intent extra. When a form is submitted, submitForm swaps
 * it for the matching log fragment, passes the entered settings as fragment arguments and pushes
 * the swap onto the back stack. Around that it fixes the screen to portrait, styles the toolbar
 * and status bar, loads a banner ad, and wraps the base context so Calligraphy fonts apply.
 */
package com.ralnoro.wificonnect.activites;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.fragments.FormFragment;
import com.ralnoro.wificonnect.fragments.HotSpotFormFragment;
import com.ralnoro.wificonnect.fragments.HotSpotLogFragment;
import com.ralnoro.wificonnect.fragments.LogFragment;
import com.ralnoro.wificonnect.fragments.SelectionFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectionActivity extends AppCompatActivity implements FormFragment.onSubmitListener,HotSpotFormFragment.onStartListener {

    private String TAG = "SelectionActivity";
    private static final boolean showADBLogs = true;

    /**
     * Key of the boolean extra read in onCreate; the caller sets it to true for the wifi form, and
     * a missing extra reads as false.
     */
    public static final String SELECTION_ACTIVITY_CHOICE_INTENT = "com.ralnoro.wificonnect.activites.SELECTION_ACTIVITY_CHOICE_INTENT";

    private Context mContext;

    private Toolbar mToolbar;

    private SelectionFragment mSelectionFragment;
    private FormFragment mFormFragment;
    private LogFragment mLogFragment;
    private HotSpotFormFragment mHotSpotFormFragment;
    private HotSpotLogFragment mHotSpotLogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        // The screen stays in portrait whatever the device's rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext=this;

        // Toolbar and ad setup run before the savedInstanceState check, so a recreated activity
        // gets them too.
        initToolbar();
        initGoogleAds();

        // A recreated activity gets back the fragment it showed, so a form is only added at first.
        if (savedInstanceState != null) {
            return;
        }
        //Checking whether this form is for wifi or hotspot
        boolean isSelectionWifi= getIntent().getBooleanExtra(SELECTION_ACTIVITY_CHOICE_INTENT,false);
        // For example, an extra of true shows FormFragment, while false or no extra at all shows
        // HotSpotFormFragment.
        if(isSelectionWifi){
            //Invoking the form fragment for wifi
            invokeFormFragment();
        }else {
            //Invoking the form fragment for Hotspot
            invokeHotSpotFormFragment();
        }
    }

    //--------------------------------------------------------------------------------------------------------------------

    private void initToolbar(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        mToolbar.setTitle(R.string.app_name);

        updateToolbarColor();
    }

    /**
     * Updating toolbar color for Lollipop and above platforms
     */
    private void updateToolbarColor() {
        // A color resource id is passed as a background resource, not a resolved color value.
        int colorCode = R.color.primary_color;
        mToolbar.setBackgroundResource(colorCode);

        // setStatusBarColor exists only from Lollipop on, and it takes effect only when the window
        // draws the system bar background and the status bar is not translucent, hence the two
        // flag changes before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }
    }

    //--------------------------------------------------------------------------------------------------------------------

    private void initGoogleAds() {
        //Display AdMob Ad
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The banner view comes from the layout and gets a fresh default request on each onCreate.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    //--------------------------------------------------------------------------------------------------------------------

    private void invokeSelectionFragment() {
        //Creating the new fragment
        mSelectionFragment = new SelectionFragment();

        //Placing the fragment in the container
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.login_container, mSelectionFragment);
        fragmentTransaction.commit();
    }

    //--------------------------------------------------------------------------------------------------------------------

    public void invokeHotSpotFormFragment() {
        //Creating the new fragment
        mHotSpotFormFragment = new HotSpotFormFragment();

        //Placing the fragment in the container
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replacing without the back stack leaves the form as the first screen, so Back from it
        // finishes the activity.
        fragmentTransaction.replace(R.id.login_container, mHotSpotFormFragment);
        fragmentTransaction.commit();
    }

    public void invokeFormFragment() {
        //Creating the new fragment
        mFormFragment = new FormFragment();

        //Placing the fragment in the container
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Same placement as the hotspot form: no back stack entry, so Back leaves the activity.
        fragmentTransaction.replace(R.id.login_container, mFormFragment);
        fragmentTransaction.commit();
    }

    //--------------------------------------------------------------------------------------------------------------------


    @Override
    public void submitForm(String currentNetwork, String testCount,String wifiConnectTime,String wifiDisconnectTime, boolean isLog, boolean isWifi) {

        // The form hands over all its entries here as strings; isWifi picks which log fragment
        // receives them.
        if(isWifi){

            //Invoking the log fragment
            mLogFragment = new LogFragment();

            //Setting the arguments for the log fragment
            Bundle bundle = new Bundle();
            // The values go in unparsed, under these string keys, so the log fragment gets exactly
            // what the form supplied.
            bundle.putString("currentNetwork", currentNetwork);
            bundle.putString("testCount", testCount);
            bundle.putString("wifiConnectTime",wifiConnectTime);
            bundle.putString("wifiDisconnectTime",wifiDisconnectTime);
            bundle.putBoolean("isLog", isLog);
            mLogFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.login_container, mLogFragment);
            // Pushing onto the back stack means Back pops the log fragment and brings the form
            // back.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }else{

            mHotSpotLogFragment = new HotSpotLogFragment();
            //Setting the arguments for the log fragment
            Bundle bundle = new Bundle();
            // Unlike the wifi branch, no currentNetwork is passed; the other three values and the
            // log flag use the same keys.
            bundle.putString("testCount", testCount);
            bundle.putString("wifiConnectTime",wifiConnectTime);
            bundle.putString("wifiDisconnectTime",wifiDisconnectTime);
            bundle.putBoolean("isLog", isLog);
            mHotSpotLogFragment.setArguments(bundle);


            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.login_container, mHotSpotLogFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here applies the Calligraphy fonts to every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
