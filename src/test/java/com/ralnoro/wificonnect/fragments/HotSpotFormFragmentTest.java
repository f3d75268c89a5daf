/*
 * Taps through the hotspot form with SelectionScreen and checks its default labels and the
 * configure dialog. It also checks that Start asks for the missing values in order and what bundle
 * reaches HotSpotLogFragment.
 */
package com.ralnoro.wificonnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: the hotspot test form.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSpotFormFragmentTest {

    private SelectionScreen mScreen;

    @Before
    public void setUp() {
        // false opens the hotspot form instead of the Wi-Fi one.
        mScreen = new SelectionScreen(false);
    }

    @Test
    public void defaultsConfigureAndStartOpenTheHotspotLog() {
        assertEquals("5", mScreen.text(R.id.iterationSelect));
        assertEquals(" 1000 ms", mScreen.text(R.id.wifiConnectionValue));

        MaterialDialog configure = mScreen.click(R.id.configure_hotspot_layout);
        ((EditText) configure.findViewById(R.id.input_ssid)).setText("TestAP");
        ((EditText) configure.findViewById(R.id.input_password)).setText("secret123");
        // Saving the hotspot's SSID and password turns Wi-Fi off, as the next assertion checks.
        configure.getActionButton(DialogAction.POSITIVE).performClick();
        WifiManager wifiManager = (WifiManager) mScreen.activity.getSystemService(Context.WIFI_SERVICE);
        assertFalse(wifiManager.isWifiEnabled());

        // On this form, count index 2 reads 10, and 4 sec becomes 4 × 1000 = 4000 ms. The
        // disconnection time keeps its default of 1000.
        mScreen.setCount(2);
        mScreen.setTime(R.id.wifiConnectionRelativeLayout, "4", 1);
        assertEquals("4 sec", mScreen.text(R.id.wifiConnectionValue));
        mScreen.click(R.id.startText);

        Bundle arguments = ((HotSpotLogFragment) mScreen.shown()).getArguments();
        assertEquals("10", arguments.getString("testCount"));
        assertEquals("4000", arguments.getString("wifiConnectTime"));
        assertEquals("1000", arguments.getString("wifiDisconnectTime"));
        assertTrue(arguments.getBoolean("isLog"));
    }

    @Test
    public void clearThenStartAsksForTheMissingValueInOrder() {
        mScreen.click(R.id.clearText);
        assertEquals("Select Count", mScreen.text(R.id.iterationSelect));
        assertEquals("Set Time", mScreen.text(R.id.wifiDisConnectionValue));
        // Clear empties the count and time labels and takes Start's listener away until a count is
        // chosen again.
        assertFalse(mScreen.activity.findViewById(R.id.startText).hasOnClickListeners());

        mScreen.setCustomCount("3");
        assertEquals("3", mScreen.text(R.id.iterationSelect));

        mScreen.click(R.id.startText);
        assertEquals("Set the connection time", ShadowToast.getTextOfLatestToast());
        // One with unit index 2 is a minute, 60 × 1000 = 60000 ms; 20 with index 0 stays 20 ms.
        mScreen.setTime(R.id.wifiConnectionRelativeLayout, "1", 2);
        mScreen.click(R.id.startText);
        assertEquals("Set the disconnection time", ShadowToast.getTextOfLatestToast());
        mScreen.setTime(R.id.wifiDisconnectRelativeLayout, "20", 0);
        mScreen.click(R.id.startText);

        Bundle arguments = mScreen.shown().getArguments();
        assertEquals("60000", arguments.getString("wifiConnectTime"));
        assertEquals("20", arguments.getString("wifiDisconnectTime"));
    }
}
