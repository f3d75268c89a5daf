package com.ralnoro.wificonnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.activites.SelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
    private SelectionActivity mActivity;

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
        shadowOf(mWifiManager).setScanResults(Arrays.asList(
                scanResult("HomeNet", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]", -45, 2437),
                scanResult("Cafe", "aa:aa:aa:aa:aa:02", "[ESS]", -60, 2412),
                scanResult("Office", "aa:aa:aa:aa:aa:03", "[WPA-PSK-TKIP][ESS]", -70, 5180)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionActivity.class)
                .putExtra(SelectionActivity.SELECTION_ACTIVITY_CHOICE_INTENT, true);
        mActivity = Robolectric.buildActivity(SelectionActivity.class, intent).setup().get();
    }

    private MaterialDialog click(int viewId) {
        mActivity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int viewId) {
        return ((TextView) mActivity.findViewById(viewId)).getText().toString();
    }

    private void setTime(int rowId, String value, int unit) {
        MaterialDialog dialog = click(rowId);
        ((EditText) dialog.findViewById(R.id.timeGiven)).setText(value);
        ((Spinner) dialog.findViewById(R.id.timeUnits_spinner)).setSelection(unit);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private void setCount(int position) {
        MaterialDialog dialog = click(R.id.testCountLayout);
        dialog.setSelectedIndex(position);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickNetworkSetFormAndStartOpensTheLog() {
        MaterialDialog scanning = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanning.isShowing());

        RecyclerView list = click(R.id.wifi).getRecyclerView();
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.networkName)).getText().toString().equals("HomeNet")) {
                row.performClick();
            }
        }
        MaterialDialog password = (MaterialDialog) ShadowDialog.getLatestDialog();
        View submit = password.getActionButton(DialogAction.POSITIVE);
        EditText field = (EditText) password.getCustomView().findViewById(R.id.password);
        field.setText("1234567");
        assertFalse(submit.isEnabled());
        field.setText("12345678");
        assertTrue(submit.isEnabled());
        submit.performClick();
        WifiConfiguration added = mWifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"HomeNet\"", added.SSID);
        assertEquals("HomeNet", text(R.id.networkSelect));

        setCount(1);
        assertEquals("5", text(R.id.iterationSelect));
        setTime(R.id.wifiConnectionRelativeLayout, "2", 1);
        assertEquals("2 sec", text(R.id.wifiConnectionValue));
        setTime(R.id.wifiDisconnectRelativeLayout, "3", 2);
        assertEquals("3 min", text(R.id.wifiDisConnectionValue));

        mActivity.findViewById(R.id.startText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LogFragment log = (LogFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.login_container);
        assertEquals("HomeNet", log.getArguments().getString("currentNetwork"));
        assertEquals("5", log.getArguments().getString("testCount"));
        assertEquals("2000", log.getArguments().getString("wifiConnectTime"));
        assertEquals("180000", log.getArguments().getString("wifiDisconnectTime"));
        assertTrue(log.getArguments().getBoolean("isLog"));
    }

    @Test
    public void savedNetworkIsEnabledAndConnectingClosesOnCompletedConnection() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Office\"";
        int networkId = mWifiManager.addNetwork(saved);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = click(R.id.wifi).getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.networkName)).getText().toString().equals("Office")) {
                row.performClick();
            }
        }
        assertEquals(networkId, (int) shadowOf(mWifiManager).getLastEnabledNetwork().first);
        MaterialDialog connecting = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(info).setBSSID("aa:aa:aa:aa:aa:03");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.7"));
        shadowOf(mWifiManager).setConnectionInfo(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(connecting.isShowing());
    }

    @Test
    public void clearThenStartChecksCountTimesAndWifiInOrder() {
        click(R.id.clearText);
        assertEquals("Select Count", text(R.id.iterationSelect));
        assertEquals("Set Time", text(R.id.wifiConnectionValue));
        assertTrue(((CheckBox) mActivity.findViewById(R.id.logCheck)).isChecked());
        assertFalse(mActivity.findViewById(R.id.startText).hasOnClickListeners());

        setCount(7);
        MaterialDialog custom = (MaterialDialog) ShadowDialog.getLatestDialog();
        custom.getInputEditText().setText("12");
        custom.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("12", text(R.id.iterationSelect));

        click(R.id.startText);
        assertEquals("Set the connection time", ShadowToast.getTextOfLatestToast());
        setTime(R.id.wifiConnectionRelativeLayout, "250", 0);
        click(R.id.startText);
        assertEquals("Set the disconnection time", ShadowToast.getTextOfLatestToast());
        setTime(R.id.wifiDisconnectRelativeLayout, "250", 0);
        mWifiManager.setWifiEnabled(false);
        click(R.id.startText);
        assertEquals("Wi-Fi is off", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof FormFragment);
    }
}
