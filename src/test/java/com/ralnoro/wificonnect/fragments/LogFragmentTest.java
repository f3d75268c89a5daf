/*
 * Runs the Wi-Fi test with SelectionScreen, setting the shadow connection info before Start to
 * decide each iteration's outcome. It checks the counters, the log and the emailed journal, and
 * that Go back or Stop ends the run's thread.
 */
package com.ralnoro.wificonnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.activites.SplashActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * Job 4: the Wi-Fi test run, started from the form's bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest {

    private SelectionScreen mScreen;

    @Before
    public void setUp() throws Exception {
        SplashActivityTest.launch();
        mScreen = new SelectionScreen(true);
    }

    private void connect(String address) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    @Test
    public void connectedIterationsPassAndTheJournalIsEmailed() throws Exception {
        connect("10.0.0.20");
        // Two iterations of 10 ms each way, log on, Wi-Fi mode; both pass and the journal is
        // emailed.
        mScreen.start("HomeNet", "2", "10", true, true);
        mScreen.runUntilLogHas("Test complete");

        assertEquals("2", mScreen.text(R.id.passTextview));
        assertEquals("0", mScreen.text(R.id.failTextview));
        // The newest entry heads the log, so its first line ends with Test complete.
        assertTrue(mScreen.text(R.id.logText).split("\n")[0].endsWith("Test complete"));
        String journal = mScreen.emailedJournal();
        assertTrue(journal.contains("Starting Wifi Test"));
        assertTrue(journal.contains("The test was completed for 2"));
    }

    @Test
    public void connectionWithoutAPrivateAddressFailsAfterItsPolls() throws Exception {
        connect("0.0.0.0");
        mScreen.start("HomeNet", "1", "10", false, true);
        mScreen.runUntilLogHas("Test complete");

        assertEquals("0", mScreen.text(R.id.passTextview));
        assertEquals("1", mScreen.text(R.id.failTextview));
        assertTrue(mScreen.text(R.id.logText).contains("Device connection failed"));
    }

    @Test
    public void goingBackWhileAConnectionIsPolledLeavesQuietly() throws Exception {
        connect("0.0.0.0");
        mScreen.start("HomeNet", "1000", "200", false, true);
        mScreen.runUntilLogHas("Connecting to Wi-Fi");
        Thread worker = mScreen.worker();
        // Going back while the address never becomes usable shows the form again, and the polling
        // thread must still end.
        mScreen.activity.findViewById(R.id.goBackButton).performClick();
        assertTrue(mScreen.shown() instanceof FormFragment);
        SelectionScreen.assertEnds(worker);
    }

    @Test
    public void stopAndGoBackEndTheRun() throws Exception {
        connect("192.168.1.20");
        mScreen.start("HomeNet", "1000", "200", false, true);
        mScreen.assertStopAndGoBackEndTheRun("Device connected successfully", FormFragment.class);
    }
}
