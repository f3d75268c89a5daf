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

    /**
     * Starts the app from the manifest's launcher entry and waits until the splash's thread has
     * opened the next screen and finished it, so that no later step sees that start.
     */
    public static Intent launch() throws InterruptedException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralnoro.wificonnect");
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        for (int i = 0; i < 250 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchStoresPlaceholderOnceThenOpensMain() throws Exception {
        Intent next = launch();
        launch();

        ArrayList<WifiDomain> networks = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllNetworks();
        assertEquals(1, networks.size());
        assertEquals("Network not found", networks.get(0).getWifiName());
        assertEquals("NoMac", networks.get(0).getWifiMac());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Wifi Connect", main.getSupportActionBar().getTitle().toString());
    }
}
