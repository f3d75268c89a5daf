package com.ralnoro.wificonnect.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.fragments.FormFragmentTest;
import com.ralnoro.wificonnect.helpers.DatabaseHelper;
import com.ralnoro.wificonnect.model.domains.MapDomain;
import com.ralnoro.wificonnect.model.domains.MarkerSurveyDomain;
import com.ralnoro.wificonnect.util.MarkerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 9: the single network survey on the default map.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleNetworkSurveyActivityTest {

    private DatabaseHelper mDatabaseHelper;
    private WifiManager mWifiManager;

    @Before
    public void setUp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        mDatabaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        mWifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(mWifiManager).setScanResults(Arrays.asList(
                FormFragmentTest.scanResult("HomeNet", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]", -55, 2437),
                FormFragmentTest.scanResult("Cafe", "aa:aa:aa:aa:aa:02", "[ESS]", -80, 2437),
                FormFragmentTest.scanResult("Office", "aa:aa:aa:aa:aa:03", "[WPA-PSK-TKIP][ESS]", -70, 5180)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void withoutDefaultMapThePromptOpensMyMaps() {
        SingleNetworkSurveyActivity activity = Robolectric.buildActivity(SingleNetworkSurveyActivity.class).setup().get();
        View prompt = activity.findViewById(R.id.text_empty_map_warning_network_map);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        assertEquals(MapGridActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickNetworkLongPressStoresMarkerAndTapShowsTooltip() throws Exception {
        long mapId = mDatabaseHelper.createNewMap(
                new MapDomain("Lobby", MapGridActivityTest.writeImage("lobby.jpg", Color.WHITE), "true"));
        SingleNetworkSurveyActivity activity = Robolectric.buildActivity(SingleNetworkSurveyActivity.class).setup().get();
        MarkerView map = (MarkerView) activity.findViewById(R.id.img_single_network_map);
        Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas screen = new Canvas(frame);
        for (int i = 0; i < 100 && !map.isReady(); i++) {
            idle();
            map.draw(screen);
            Thread.sleep(20);
        }
        assertTrue(map.isReady());

        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        RecyclerView list = latestDialog().getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        assertEquals("HomeNet", ((TextView) activity.findViewById(R.id.text_current_network_ssid)).getText().toString());
        assertEquals("6", ((TextView) activity.findViewById(R.id.text_current_network_channel_value)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.text_current_network_frequency_value)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_wifi_info_parent).getVisibility());
        idle();
        frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        screen = new Canvas(frame);
        map.draw(screen);

        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        PointF source = map.viewToSourceCoord(x, y);
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(map, MotionEvent.ACTION_UP, x, y);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        ArrayList<MarkerSurveyDomain> stored =
                mDatabaseHelper.getAllSurveyLocationsByMapandNetworkType(String.valueOf(mapId), "true");
        assertEquals(1, stored.size());
        assertEquals(source.x + "," + source.y, stored.get(0).getMarkerLocation());
        assertEquals(-55, stored.get(0).getSurveyStrength());
        assertEquals("aa:aa:aa:aa:aa:01", stored.get(0).getWifiMac());
        map.draw(screen);
        PointF drawn = map.sourceToViewCoord(source);
        assertEquals(Color.rgb(0x1E, 0x88, 0xE5), frame.getPixel((int) drawn.x, (int) drawn.y));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        View content = tooltip.getContentView();
        assertEquals("-55 dbM (Good)",
                ((TextView) content.findViewById(R.id.text_network_strength_value)).getText().toString());
        View bubble = content.findViewById(R.id.relative_parent_single_network_tooltip);
        assertEquals(activity.getColor(R.color.blue_400), ((ColorDrawable) bubble.getBackground()).getColor());
        bubble.performClick();
        assertFalse(tooltip.isShowing());
    }

}
