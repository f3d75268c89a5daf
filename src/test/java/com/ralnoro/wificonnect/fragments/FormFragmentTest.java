/*
 * Each test taps through the Wi-Fi form with SelectionScreen against Robolectric's shadow Wi-Fi
 * and connectivity services, then checks the labels, the dialogs and the bundle handed to
 * LogFragment. setUp seeds the scan results and builds a fresh form. A test that needs other
 * system state sets that state first and then builds its own screen. The main looper is idled, or
 * its clock advanced, so the form's posted work runs before each check.
 */
package com.ralnoro.wificonnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;

/**
 * Job 3: the Wi-Fi test form, from the scan to the log screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest {

    private WifiManager mWifiManager;
    private SelectionScreen mScreen;

    /**
     * Sets ScanResult's public fields directly; the capabilities string decides whether an access
     * point counts as open or WPA.
     */
    public static ScanResult scanResult(String ssid, String bssid, String capabilities, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    @Before
    public void setUp() {
        mWifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Three of these four carry WPA capabilities: both HomeNet access points and Office. Cafe
        // is open, which is why pickNetwork expects three rows.
        shadowOf(mWifiManager).setScanResults(Arrays.asList(
                scanResult("HomeNet", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]", -45, 2437),
                scanResult("HomeNet", "aa:aa:aa:aa:aa:04", "[WPA2-PSK-CCMP][ESS]", -65, 5200),
                scanResult("Cafe", "aa:aa:aa:aa:aa:02", "[ESS]", -60, 2412),
                scanResult("Office", "aa:aa:aa:aa:aa:03", "[WPA-PSK-TKIP][ESS]", -70, 5180)));
        // Built after the scan results are set, so any scan the form makes returns these four
        // entries.
        mScreen = new SelectionScreen(true);
    }

    /**
     * Opens the network row's list, which must hold the scanned WPA access points, and taps the
     * first row of the network.
     */
    private void pickNetwork(String ssid) {
        RecyclerView list = mScreen.click(R.id.wifi).getRecyclerView();
        assertEquals(3, list.getAdapter().getItemCount());
        // A RecyclerView creates its child rows only once laid out; without measure and layout,
        // getChildCount is zero and no row is tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.networkName)).getText().toString().equals(ssid)) {
                // The break stops at the first matching row, so only one of the two HomeNet rows
                // is tapped.
                row.performClick();
                break;
            }
        }
    }

    @Test
    public void pickNetworkSetFormAndStartOpensTheLog() {
        // The scanning dialog is open when the form starts; idling lets the scan finish and close
        // it.
        MaterialDialog scanning = SelectionScreen.latestDialog();
        SelectionScreen.idle();
        assertFalse(scanning.isShowing());

        // The decor view is measured and laid out at the screen's exact size, so the checks below
        // read real heights and positions.
        DisplayMetrics screen = mScreen.activity.getResources().getDisplayMetrics();
        View decor = mScreen.activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
        assertTrue(mScreen.activity.findViewById(R.id.login_container).getHeight() > 0);
        View start = mScreen.activity.findViewById(R.id.startText);
        int[] startAt = new int[2];
        start.getLocationInWindow(startAt);
        // Start's bottom edge is its window top from getLocationInWindow plus its height, and it
        // must not pass the screen's height.
        assertTrue(start.getHeight() > 0 && startAt[1] + start.getHeight() <= screen.heightPixels);

        pickNetwork("HomeNet");
        // HomeNet has two access points: the tapped one alone asks for the password.
        int passwordDialogs = 0;
        // ShadowDialog keeps every dialog shown during the test, dismissed ones too, so this
        // counts each password prompt the tap raised.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            passwordDialogs += dialog.findViewById(R.id.password) != null ? 1 : 0;
        }
        assertEquals(1, passwordDialogs);
        MaterialDialog password = SelectionScreen.latestDialog();
        View submit = password.getActionButton(DialogAction.POSITIVE);
        EditText field = (EditText) password.getCustomView().findViewById(R.id.password);
        // Seven characters keep submit disabled and eight enable it, so the minimum length is
        // eight.
        field.setText("1234567");
        assertFalse(submit.isEnabled());
        field.setText("12345678");
        assertTrue(submit.isEnabled());
        submit.performClick();
        WifiConfiguration added = mWifiManager.getConfiguredNetworks().get(0);
        // The saved configuration wraps the SSID in double quotes, while the form's label shows
        // the bare name.
        assertEquals("\"HomeNet\"", added.SSID);
        assertEquals("HomeNet", mScreen.text(R.id.networkSelect));

        mScreen.setCount(1);
        assertEquals("5", mScreen.text(R.id.iterationSelect));
        // Unit index 1 is seconds and index 2 minutes, as the labels 2 sec and 3 min show.
        mScreen.setTime(R.id.wifiConnectionRelativeLayout, "2", 1);
        assertEquals("2 sec", mScreen.text(R.id.wifiConnectionValue));
        mScreen.setTime(R.id.wifiDisconnectRelativeLayout, "3", 2);
        assertEquals("3 min", mScreen.text(R.id.wifiDisConnectionValue));

        mScreen.click(R.id.startText);
        Bundle arguments = ((LogFragment) mScreen.shown()).getArguments();
        assertEquals("HomeNet", arguments.getString("currentNetwork"));
        assertEquals("5", arguments.getString("testCount"));
        // Times reach LogFragment as millisecond strings: 2 sec is 2 × 1000 = 2000 and 3 min is 3
        // × 60 × 1000 = 180000.
        assertEquals("2000", arguments.getString("wifiConnectTime"));
        assertEquals("180000", arguments.getString("wifiDisconnectTime"));
        assertTrue(arguments.getBoolean("isLog"));
    }

    @Test
    public void connectedWifiFillsTheFormAndStartPassesItsTimes() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(mWifiManager).setConnectionInfo(info);
        // The screen from setUp predates this connected HomeNet state, so a new one is built to
        // read it.
        mScreen = new SelectionScreen(true);
        assertEquals("HomeNet", mScreen.text(R.id.networkSelect));
        // The defaults show 1000 ms with a leading space and reach the log screen as 1000 each,
        // with a count of 5.
        assertEquals(" 1000 ms", mScreen.text(R.id.wifiDisConnectionValue));

        mScreen.click(R.id.startText);
        Bundle arguments = ((LogFragment) mScreen.shown()).getArguments();
        assertEquals("5", arguments.getString("testCount"));
        assertEquals("1000", arguments.getString("wifiConnectTime"));
        assertEquals("1000", arguments.getString("wifiDisconnectTime"));
    }

    @Test
    public void savedNetworkIsEnabledAndConnectingClosesOnceAssociatedWithAPrivateAddress() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Office\"";
        // Saving Office first gives a network id, and picking the Office row must enable that same
        // id.
        int networkId = mWifiManager.addNetwork(saved);
        SelectionScreen.idle();

        pickNetwork("Office");
        assertEquals(networkId, (int) shadowOf(mWifiManager).getLastEnabledNetwork().first);
        MaterialDialog connecting = SelectionScreen.latestDialog();
        assertTrue(connecting.isShowing());

        // The first poll finds the device still associating, with no BSSID yet.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(info).setSupplicantState(SupplicantState.ASSOCIATING);
        shadowOf(mWifiManager).setConnectionInfo(info);
        // idleFor moves the looper's clock four seconds, so the form's delayed checks run without
        // real waiting. The dialog stays open because the state is only ASSOCIATING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(connecting.isShowing());

        shadowOf(info).setBSSID("aa:aa:aa:aa:aa:03");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("10.0.0.7"));
        shadowOf(mWifiManager).setConnectionInfo(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(connecting.isShowing());
    }

    @Test
    public void clearThenStartChecksCountTimesAndWifiInOrder() {
        mScreen.click(R.id.clearText);
        assertEquals("Select Count", mScreen.text(R.id.iterationSelect));
        assertEquals("Set Time", mScreen.text(R.id.wifiConnectionValue));
        assertTrue(((CheckBox) mScreen.activity.findViewById(R.id.logCheck)).isChecked());
        // After Clear, Start has no listener; choosing a count gives it one back, as the toasts
        // below show.
        assertFalse(mScreen.activity.findViewById(R.id.startText).hasOnClickListeners());

        mScreen.setCustomCount("12");
        assertEquals("12", mScreen.text(R.id.iterationSelect));

        // Each click on Start raises one toast for the first check that fails, in this order:
        // connection time, disconnection time, then Wi-Fi being on.
        mScreen.click(R.id.startText);
        assertEquals("Set the connection time", ShadowToast.getTextOfLatestToast());
        mScreen.setTime(R.id.wifiConnectionRelativeLayout, "250", 0);
        mScreen.click(R.id.startText);
        assertEquals("Set the disconnection time", ShadowToast.getTextOfLatestToast());
        mScreen.setTime(R.id.wifiDisconnectRelativeLayout, "250", 0);
        mWifiManager.setWifiEnabled(false);
        mScreen.click(R.id.startText);
        assertEquals("Wi-Fi is off", ShadowToast.getTextOfLatestToast());
        // With Wi-Fi off, the form stays shown instead of opening the log.
        assertTrue(mScreen.shown() instanceof FormFragment);
    }
}
