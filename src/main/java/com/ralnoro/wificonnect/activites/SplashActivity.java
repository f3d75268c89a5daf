/*
 * Shows the splash layout, starts Crashlytics reporting and, on the first launch only, stores a
 * placeholder wifi network row in the database. A preference flag records that first launch, so
 * the row is written once. A background thread then waits one second, opens MainActivity and
 * finishes the splash.
 */
package com.ralnoro.wificonnect.activites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.helpers.DatabaseHelper;
import com.ralnoro.wificonnect.helpers.PreferenceHelper;
import com.ralnoro.wificonnect.model.domains.WifiDomain;
import com.sasnee.scribo.DebugHelper;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {
    //Logs
    private static final String TAG = "SplashActivity";
    private static final boolean showADBLogs = true;

    private Context mContext;
    private PreferenceHelper mPreferenceHelper;
    private DatabaseHelper mDatabaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts before the rest of onCreate, so failures there are reported.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash_screen);
        mContext=this;

        mPreferenceHelper=new PreferenceHelper(mContext);
        mDatabaseHelper = new DatabaseHelper(mContext);
        // Runs on the UI thread before the delay thread starts, so the placeholder row exists
        // before MainActivity opens.
        checkAppInit();

        DebugHelper.init(this, "WifiManagerJournal",false);

        // Sleeping off the UI thread lets the splash layout draw during the wait.
        Thread background = new Thread() {
            public void run() {

                try {
                    // Thread will sleep for 1 seconds
                    sleep(1 * 1000);
                    // After 1 seconds redirect to another intent
                    Intent i = new Intent(getBaseContext(), MainActivity.class);

                    startActivity(i);

                    //Remove activity
                    finish();

                } catch (Exception e) {
                }
            }
        };

        // start thread
        background.start();

    }

    //--------------------------------------------------------------------------------------------------------------------

    /**
     *To check whether the app is running for the first time
     * */
    private void checkAppInit(){
        // The flag is set before the insert, so an insert that fails is not retried on a later
        // launch.
        if(!mPreferenceHelper.getAppFirstInitPref()){
            mPreferenceHelper.setAppFirstInitPref(true);
            initDefaultWifiNetwork();
        }
    }

    /**
     * Storing a default wifi network in the database
     * */
    private void initDefaultWifiNetwork(){
        // Placeholder entry with a fixed name and a "NoMac" address.
        WifiDomain wifiDomain=new WifiDomain("Network not found","NoMac");
        mDatabaseHelper.createNewWifiNetwork(wifiDomain);
    }

    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
