package com.ralnoro.wificonnect.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralnoro.wificonnect.helpers.DatabaseHelper;
import com.ralnoro.wificonnect.model.domains.WifiDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Job 1, and the app's start: the manifest's launcher stores the placeholder network once, then opens MainActivity and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchStoresPlaceholderOnceThenOpensMain() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralnoro.wificonnect");
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();

        ArrayList<WifiDomain> networks = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllNetworks();
        assertEquals(1, networks.size());
        assertEquals("Network not found", networks.get(0).getWifiName());
        assertEquals("NoMac", networks.get(0).getWifiMac());

        Thread.sleep(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Wifi Connect", main.getSupportActionBar().getTitle().toString());
    }
}
