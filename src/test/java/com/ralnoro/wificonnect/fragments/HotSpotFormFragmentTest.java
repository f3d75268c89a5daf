package com.ralnoro.wificonnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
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

/**
 * Job 5: the hotspot test form.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSpotFormFragmentTest {

    private SelectionActivity mActivity;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionActivity.class)
                .putExtra(SelectionActivity.SELECTION_ACTIVITY_CHOICE_INTENT, false);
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

    private Bundle logArguments() {
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.login_container).getArguments();
    }

    @Test
    public void defaultsConfigureAndStartOpenTheHotspotLog() {
        assertEquals("5", text(R.id.iterationSelect));
        assertEquals(" 1000 ms", text(R.id.wifiConnectionValue));

        MaterialDialog configure = click(R.id.configure_hotspot_layout);
        ((EditText) configure.findViewById(R.id.input_ssid)).setText("TestAP");
        ((EditText) configure.findViewById(R.id.input_password)).setText("secret123");
        configure.getActionButton(DialogAction.POSITIVE).performClick();
        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        assertFalse(wifiManager.isWifiEnabled());

        MaterialDialog count = click(R.id.testCountLayout);
        count.setSelectedIndex(2);
        count.getActionButton(DialogAction.POSITIVE).performClick();
        setTime(R.id.wifiConnectionRelativeLayout, "4", 1);
        assertEquals("4 sec", text(R.id.wifiConnectionValue));
        click(R.id.startText);

        Bundle arguments = logArguments();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof HotSpotLogFragment);
        assertEquals("10", arguments.getString("testCount"));
        assertEquals("4000", arguments.getString("wifiConnectTime"));
        assertEquals(null, arguments.getString("wifiDisconnectTime"));
        assertTrue(arguments.getBoolean("isLog"));
    }

    @Test
    public void clearThenStartAsksForTheMissingValueInOrder() {
        click(R.id.clearText);
        assertEquals("Select Count", text(R.id.iterationSelect));
        assertEquals("Set Time", text(R.id.wifiDisConnectionValue));
        assertFalse(mActivity.findViewById(R.id.startText).hasOnClickListeners());

        MaterialDialog count = click(R.id.testCountLayout);
        count.setSelectedIndex(7);
        count.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog custom = (MaterialDialog) ShadowDialog.getLatestDialog();
        custom.getInputEditText().setText("3");
        custom.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("3", text(R.id.iterationSelect));

        click(R.id.startText);
        assertEquals("Set the connection time", ShadowToast.getTextOfLatestToast());
        setTime(R.id.wifiConnectionRelativeLayout, "1", 2);
        click(R.id.startText);
        assertEquals("Set the disconnection time", ShadowToast.getTextOfLatestToast());
        setTime(R.id.wifiDisconnectRelativeLayout, "20", 0);
        click(R.id.startText);

        Bundle arguments = logArguments();
        assertEquals("60000", arguments.getString("wifiConnectTime"));
        assertEquals("20", arguments.getString("wifiDisconnectTime"));
    }
}
