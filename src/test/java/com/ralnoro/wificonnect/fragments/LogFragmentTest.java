package com.ralnoro.wificonnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.activites.SelectionActivity;
import com.ralnoro.wificonnect.activites.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Job 4: the Wi-Fi test run, started from the form's bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest {

    private WifiManager mWifiManager;
    private SelectionActivity mActivity;

    @Before
    public void setUp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        mWifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionActivity.class)
                .putExtra(SelectionActivity.SELECTION_ACTIVITY_CHOICE_INTENT, true);
        mActivity = Robolectric.buildActivity(SelectionActivity.class, intent).setup().get();
    }

    private void connect(SupplicantState state, String address) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(state);
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(mWifiManager).setConnectionInfo(info);
    }

    private void start(String testCount, boolean isLog) {
        mActivity.submitForm("HomeNet", testCount, "10", "10", isLog, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int viewId) {
        return ((TextView) mActivity.findViewById(viewId)).getText().toString();
    }

    /**
     * Runs the main looper, two seconds of its clock a step, while the worker thread runs.
     */
    private void runUntilLogHas(String words) throws Exception {
        for (int i = 0; i < 500 && !text(R.id.logText).contains(words); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(20);
        }
        assertTrue(text(R.id.logText), text(R.id.logText).contains(words));
    }

    @Test
    public void connectedIterationsPassAndTheJournalIsEmailed() throws Exception {
        connect(SupplicantState.COMPLETED, "192.168.1.20");
        start("2", true);
        runUntilLogHas("Test complete");

        assertEquals("2", text(R.id.passTextview));
        assertEquals("0", text(R.id.failTextview));
        assertTrue(text(R.id.logText).split("\n")[0].endsWith("Test complete"));

        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog email = (MaterialDialog) ShadowDialog.getLatestDialog();
        email.getActionButton(DialogAction.POSITIVE).performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File journal = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String journalText = new String(Files.readAllBytes(journal.toPath()));
        assertTrue(journalText.contains("Starting Wifi Test"));
        assertTrue(journalText.contains("The test was completed for 2"));
    }

    @Test
    public void connectionWithoutA192168AddressFailsAfterItsPolls() throws Exception {
        connect(SupplicantState.COMPLETED, "10.0.0.5");
        start("1", false);
        runUntilLogHas("Test complete");

        assertEquals("0", text(R.id.passTextview));
        assertEquals("1", text(R.id.failTextview));
        assertTrue(text(R.id.logText).contains("Device connection failed"));
    }

    @Test
    public void stopAndGoBackEndTheRun() throws Exception {
        connect(SupplicantState.COMPLETED, "192.168.1.20");
        start("1000", false);
        runUntilLogHas("Device connected successfully");
        mActivity.findViewById(R.id.stopButton).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String stopped = text(R.id.logText);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(stopped, text(R.id.logText));
        assertFalse(stopped.contains("Test complete"));

        mActivity.findViewById(R.id.goBackButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof FormFragment);
    }
}
