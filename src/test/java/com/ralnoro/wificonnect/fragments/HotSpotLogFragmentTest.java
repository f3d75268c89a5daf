package com.ralnoro.wificonnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Job 6: the hotspot test run. SDK 35 has no setWifiApEnabled, so every iteration fails.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSpotLogFragmentTest {

    private SelectionActivity mActivity;

    @Before
    public void setUp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionActivity.class)
                .putExtra(SelectionActivity.SELECTION_ACTIVITY_CHOICE_INTENT, false);
        mActivity = Robolectric.buildActivity(SelectionActivity.class, intent).setup().get();
    }

    private void start(String testCount, boolean isLog) {
        mActivity.submitForm(null, testCount, "10", "10", isLog, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int viewId) {
        return ((TextView) mActivity.findViewById(viewId)).getText().toString();
    }

    private void runUntilLogHas(String words) throws Exception {
        for (int i = 0; i < 500 && !text(R.id.logText).contains(words); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(text(R.id.logText), text(R.id.logText).contains(words));
    }

    @Test
    public void iterationsThatCannotEnableTheHotspotFailAndWifiComesBack() throws Exception {
        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        start("2", true);
        assertFalse(wifiManager.isWifiEnabled());
        runUntilLogHas("Test complete");

        assertEquals("0", text(R.id.passTextview));
        assertEquals("2", text(R.id.failTextview));
        assertTrue(text(R.id.logText).contains("Hotspot enabled for 10 ms"));
        assertTrue(text(R.id.logText).contains("Hotspot disabled for 10 ms"));
        assertTrue(wifiManager.isWifiEnabled());

        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog email = (MaterialDialog) ShadowDialog.getLatestDialog();
        email.getActionButton(DialogAction.POSITIVE).performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File journal = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new String(Files.readAllBytes(journal.toPath())).contains("Starting Wifi Hotspot Test"));
    }

    @Test
    public void stopAndGoBackEndTheRun() throws Exception {
        start("1000", false);
        runUntilLogHas("Enabling hotspot");
        mActivity.findViewById(R.id.stopButton).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String stopped = text(R.id.logText);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stopped, text(R.id.logText));
        assertFalse(stopped.contains("Test complete"));

        mActivity.findViewById(R.id.goBackButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof HotSpotFormFragment);
    }
}
