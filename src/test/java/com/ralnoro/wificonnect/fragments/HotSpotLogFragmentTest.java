/*
 * Runs the hotspot test through SelectionScreen and checks the pass and fail counters, the log,
 * the emailed journal and that Wi-Fi is back on. Stop, Go back and recreating the screen must each
 * end the run's thread.
 */
package com.ralnoro.wificonnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.activites.SplashActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: the hotspot test run. SDK 35 has no setWifiApEnabled, so every iteration fails.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSpotLogFragmentTest {

    private SelectionScreen mScreen;

    @Before
    public void setUp() throws Exception {
        // Launching through the splash first means the placeholder network is already stored when
        // the run starts.
        SplashActivityTest.launch();
        mScreen = new SelectionScreen(false);
    }

    @Test
    public void iterationsThatCannotEnableTheHotspotFailAndWifiComesBack() throws Exception {
        WifiManager wifiManager = (WifiManager) mScreen.activity.getSystemService(Context.WIFI_SERVICE);
        // No network, two iterations of 10 ms each way, log on, hotspot mode: both iterations
        // fail, so pass reads 0 and fail 2.
        mScreen.start(null, "2", "10", true, false);
        mScreen.runUntilLogHas("Test complete");

        assertEquals("0", mScreen.text(R.id.passTextview));
        assertEquals("2", mScreen.text(R.id.failTextview));
        assertTrue(mScreen.text(R.id.logText).contains("Hotspot enabled for 10 ms"));
        assertTrue(mScreen.text(R.id.logText).contains("Hotspot disabled for 10 ms"));
        assertTrue(wifiManager.isWifiEnabled());
        assertTrue(mScreen.emailedJournal().contains("Initial disconnection of Wifi"));
    }

    @Test
    public void stopAndGoBackEndTheRunAndWifiComesBack() throws Exception {
        WifiManager wifiManager = (WifiManager) mScreen.activity.getSystemService(Context.WIFI_SERVICE);
        // A thousand iterations of 200 ms keep the run going long enough for Stop to land mid-run.
        mScreen.start(null, "1000", "200", false, false);
        mScreen.assertStopAndGoBackEndTheRun("Enabling hotspot", HotSpotFormFragment.class);
        assertTrue(wifiManager.isWifiEnabled());
    }

    @Test
    public void recreatingTheScreenKeepsTheRunAndEndsTheOldOnesThread() throws Exception {
        mScreen.start(null, "1000", "200", false, false);
        mScreen.runUntilLogHas("Enabling hotspot");
        // Taken before recreate, so assertEnds checks the old screen's thread while the new screen
        // keeps the run.
        Thread first = mScreen.worker();
        mScreen.recreate();
        assertTrue(mScreen.shown() instanceof HotSpotLogFragment);
        SelectionScreen.assertEnds(first);
        mScreen.assertStopAndGoBackEndTheRun("Enabling hotspot", HotSpotFormFragment.class);
    }
}
