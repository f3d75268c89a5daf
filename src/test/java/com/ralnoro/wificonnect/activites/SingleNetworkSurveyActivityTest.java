/*
 * Tests SingleNetworkSurveyActivity with Robolectric against a real DatabaseHelper and a shadowed
 * WifiManager seeded with three scan results. openAndContinue starts the screen, waits until the
 * MarkerView is ready and confirms Continue; pick then chooses a network from the list dialog.
 * redraw renders the map into mFrame so pixelAt can read marker colours. longPressAndAnswerYes
 * stores a marker at an image point, and tap opens its tooltip, both through touch events mapped
 * from image to view coordinates. The tests cover a missing default map, empty and repeated scans,
 * tap hit-testing, colours by strength, clearing an earlier survey, recreation during capture, and
 * the export.
 */
package com.ralnoro.wificonnect.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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
import com.ralnoro.wificonnect.model.uiItems.MarkerItem;
import com.ralnoro.wificonnect.util.MarkerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 9: the single network survey on the default map.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleNetworkSurveyActivityTest {

    /**
     * Colour a marker takes for readings of -55 and -50 dBm in these tests. It is compared to the
     * exact pixel in mFrame, so the alpha must be opaque.
     */
    private static final int BLUE_MARKER = Color.rgb(0x1E, 0x88, 0xE5);

    private DatabaseHelper mDatabaseHelper;
    private WifiManager mWifiManager;
    /**
     * Kept so a test can recreate the activity mid-flow. mMap and mFrame are reassigned by
     * openAndContinue and redraw.
     */
    private ActivityController<SingleNetworkSurveyActivity> mController;
    private SingleNetworkSurveyActivity mActivity;
    private MarkerView mMap;
    private Bitmap mFrame;

    @Before
    public void setUp() throws Exception {
        SplashActivityTest.launch();
        mDatabaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        mWifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // HomeNet is at 2437 MHz, channel (2437 - 2407) / 5 = 6, at -55 dBm. Cafe is open at -80.
        // Office is at 5180 MHz, channel (5180 - 5000) / 5 = 36, at -70. Tests replace this list
        // to change the reading a marker stores.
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

    /**
     * Sends one event whose down and event times are equal, at view coordinates. A long press is
     * timed by idling the looper between the down and up calls.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void withoutDefaultMapThePromptOpensMyMaps() {
        // No map was created, so there is no default map and the prompt shows instead of the
        // survey.
        SingleNetworkSurveyActivity activity = Robolectric.buildActivity(SingleNetworkSurveyActivity.class).setup().get();
        View prompt = activity.findViewById(R.id.text_empty_map_warning_network_map);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        assertEquals(MapGridActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the survey on the default map, draws it until it is ready, as a device's frames would,
     * answers Continue and picks the named network from the scan.
     */
    private SingleNetworkSurveyActivity openAndPick(String ssid) throws Exception {
        openAndContinue();
        pick(ssid);
        return mActivity;
    }

    private void openAndContinue() throws Exception {
        mController = Robolectric.buildActivity(SingleNetworkSurveyActivity.class).setup();
        mActivity = mController.get();
        mMap = (MarkerView) mActivity.findViewById(R.id.img_single_network_map);
        // The image loads asynchronously, so the view is drawn again and again as device frames
        // would draw it. There are up to 100 rounds of 20 ms, about 2 s, before the readiness
        // assertion fails.
        for (int i = 0; i < 100 && !mMap.isReady(); i++) {
            redraw();
            Thread.sleep(20);
        }
        assertTrue(mMap.isReady());

        // Once the map is ready, the latest dialog is the Continue prompt; confirming it leads to
        // the network list.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private void pick(String ssid) {
        RecyclerView list = latestDialog().getRecyclerView();
        // The list dialog's RecyclerView is measured and laid out by hand at 1000 x 1000 so its
        // rows exist as children to search by title.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Clicks only the first row whose title matches. An SSID not in the list clicks nothing,
        // and the caller's later assertions fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(android.R.id.title)).getText().toString().equals(ssid)) {
                row.performClick();
                break;
            }
        }
        redraw();
    }

    private void redraw() {
        idle();
        // A new bitmap sized to the view on every call, so pixels from an earlier frame never
        // reach a colour check.
        mFrame = Bitmap.createBitmap(mMap.getWidth(), mMap.getHeight(), Bitmap.Config.ARGB_8888);
        mMap.draw(new Canvas(mFrame));
    }

    /**
     * Holds the press for one second of looper time so the long press fires, then confirms the
     * dialog that asks to store the marker. It returns the point converted back from the touched
     * view coordinates, which is the point the screen stores. Callers use that point, not the
     * requested one.
     */
    private PointF longPressAndAnswerYes(PointF source) {
        PointF view = mMap.sourceToViewCoord(source);
        touch(mMap, MotionEvent.ACTION_DOWN, view.x, view.y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(mMap, MotionEvent.ACTION_UP, view.x, view.y);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        redraw();
        // Lets delayed work from this gesture run before the next gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return mMap.viewToSourceCoord(view.x, view.y);
    }

    /**
     * A down and up with no delay between them is a tap. It returns the latest popup, which is
     * null when none has ever shown.
     */
    private PopupWindow tap(PointF source) {
        PointF view = mMap.sourceToViewCoord(source);
        touch(mMap, MotionEvent.ACTION_DOWN, view.x, view.y);
        touch(mMap, MotionEvent.ACTION_UP, view.x, view.y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private int pixelAt(PointF source) {
        PointF view = mMap.sourceToViewCoord(source);
        // View coordinates are truncated to whole pixels, so the point must map inside the drawn
        // frame.
        return mFrame.getPixel((int) view.x, (int) view.y);
    }

    @Test
    public void pickNetworkLongPressStoresMarkerAndTapShowsTooltip() throws Exception {
        long mapId = mDatabaseHelper.createNewMap(
                new MapDomain("Lobby", MapGridActivityTest.writeImage("lobby.jpg", Color.WHITE), "true"));
        openAndPick("HomeNet");
        assertEquals("HomeNet", ((TextView) mActivity.findViewById(R.id.text_current_network_ssid)).getText().toString());
        // Channel 6 is (2437 - 2407) / 5 for HomeNet's frequency.
        assertEquals("6", ((TextView) mActivity.findViewById(R.id.text_current_network_channel_value)).getText().toString());
        assertEquals("2", ((TextView) mActivity.findViewById(R.id.text_current_network_frequency_value)).getText().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.relative_wifi_info_parent).getVisibility());

        PointF marker = longPressAndAnswerYes(new PointF(200, 150));
        ArrayList<MarkerSurveyDomain> stored =
                mDatabaseHelper.getAllSurveyLocationsByMapandNetworkType(String.valueOf(mapId), "true");
        assertEquals(1, stored.size());
        // The marker is stored as "x,y" in image coordinates, with the picked network's level and
        // MAC and the single-network flag "true".
        assertEquals(marker.x + "," + marker.y, stored.get(0).getMarkerLocation());
        assertEquals(-55, stored.get(0).getSurveyStrength());
        assertEquals("aa:aa:aa:aa:aa:01", stored.get(0).getWifiMac());
        // A -55 dBm reading draws the marker in BLUE_MARKER.
        assertEquals(BLUE_MARKER, pixelAt(marker));

        PopupWindow tooltip = tap(marker);
        assertTrue(tooltip.isShowing());
        View content = tooltip.getContentView();
        TextView strength = (TextView) content.findViewById(R.id.text_network_strength_value);
        assertEquals("-55 dbM (Good)", strength.getText().toString());
        // Laid out, the text lies on the screen, over the map and above the marker.
        int[] strengthAt = new int[2];
        strength.getLocationOnScreen(strengthAt);
        int[] mapAt = new int[2];
        mMap.getLocationOnScreen(mapAt);
        PointF markerAt = mMap.sourceToViewCoord(marker);
        DisplayMetrics screen = mActivity.getResources().getDisplayMetrics();
        assertTrue(strength.getWidth() > 0 && strength.getHeight() > 0);
        assertTrue(strengthAt[0] >= 0 && strengthAt[0] + strength.getWidth() <= screen.widthPixels);
        // The tooltip fits inside the screen width and vertically between the top of the map and
        // the marker, so it sits above the marker.
        assertTrue(strengthAt[1] >= mapAt[1] && strengthAt[1] + strength.getHeight() <= mapAt[1] + markerAt.y);
        View bubble = content.findViewById(R.id.relative_parent_single_network_tooltip);
        assertEquals(mActivity.getColor(R.color.blue_400), ((ColorDrawable) bubble.getBackground()).getColor());
        // Tapping the bubble dismisses the tooltip.
        bubble.performClick();
        assertFalse(tooltip.isShowing());
    }

    @Test
    public void anEmptyScanWaitsForTheNextAndLaterScansOpenNoSecondList() throws Exception {
        mDatabaseHelper.createNewMap(new MapDomain("Lobby", MapGridActivityTest.writeImage("lobby.jpg", Color.WHITE), "true"));
        List<ScanResult> nearby = mWifiManager.getScanResults();
        // The scan is emptied before the screen opens, so the first scan-results broadcast finds
        // nothing.
        shadowOf(mWifiManager).setScanResults(new ArrayList<ScanResult>());
        openAndContinue();
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mActivity.sendBroadcast(scanned);
        idle();
        // With no results the progress dialog stays up, waiting for the next scan, and no empty
        // list is shown.
        assertEquals("Obtaining nearby networks...", latestDialog().getContentView().getText().toString());
        assertTrue(latestDialog().isShowing());

        shadowOf(mWifiManager).setScanResults(nearby);
        mActivity.sendBroadcast(scanned);
        idle();
        MaterialDialog list = latestDialog();
        assertEquals(3, list.getRecyclerView().getAdapter().getItemCount());
        // A further scan after the list is open must not show a second list: the latest dialog
        // stays the same instance.
        mActivity.sendBroadcast(scanned);
        idle();
        assertSame(list, latestDialog());
        pick("Office");
        assertEquals("Office", ((TextView) mActivity.findViewById(R.id.text_current_network_ssid)).getText().toString());
    }

    @Test
    public void zoomedInATapPicksTheMarkerUnderItAndPinsWithoutPlaceOrIconAreSkipped() throws Exception {
        mDatabaseHelper.createNewMap(new MapDomain("Lobby", MapGridActivityTest.writeImage("lobby.jpg", Color.WHITE), "true"));
        openAndPick("HomeNet");
        // Zoomed in, the first marker is drawn 110 px right of the second: too far for its tap.
        longPressAndAnswerYes(new PointF(260, 150));
        // Only HomeNet at -75 is in range now, so the second marker stores -75.
        shadowOf(mWifiManager).setScanResults(Arrays.asList(
                FormFragmentTest.scanResult("HomeNet", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]", -75, 2437)));
        PointF under = longPressAndAnswerYes(new PointF(150, 150));
        // Zooms to the maximum scale centred on the second marker, so the markers are drawn far
        // apart on screen.
        mMap.setScaleAndCenter(mMap.getMaxScale(), under);
        redraw();
        // The tap must pick the marker under it (-75, Poor), not the first marker stored at -55.
        assertEquals("-75 dbM (Poor)", ((TextView) tap(under).getContentView()
                .findViewById(R.id.text_network_strength_value)).getText().toString());

        // The first MarkerItem has no place or icon and must be skipped; the marker under the
        // point is found as entry 1.
        mMap.setMarker(new ArrayList<>(Arrays.asList(new MarkerItem(), new MarkerItem(7, "Marker", under, R.drawable.wifi_marker_red))));
        redraw();
        assertEquals(1, mMap.checkMarkerClick(under));
    }

    /**
     * Job 10, when the screen is recreated, e.g. by a rotation, while the capture prompt shows:
     * the new screen takes the grant and starts the capture, which stops where Robolectric gives no
     * MediaProjection.
     */
    @Test
    public void aCaptureGrantReachingARecreatedScreenStartsTheCapture() throws Exception {
        mDatabaseHelper.createNewMap(new MapDomain("Lobby", MapGridActivityTest.writeImage("lobby.jpg", Color.WHITE), "true"));
        openAndPick("HomeNet");
        shadowOf(mActivity).clickMenuItem(R.id.action_export_marker);
        // Request code of the capture-permission request, replayed below to the recreated
        // instance.
        int request = shadowOf(mActivity).getNextStartedActivityForResult().requestCode;
        SingleNetworkSurveyActivity recreated = mController.recreate().get();
        NullPointerException noMediaProjection = assertThrows(NullPointerException.class, () -> {
            shadowOf(recreated).callOnActivityResult(request, Activity.RESULT_OK, new Intent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        });
        // A NullPointerException naming mMediaProjection shows that the recreated screen took the
        // grant and went down the capture path.
        assertTrue(noMediaProjection.getMessage(), noMediaProjection.getMessage().contains("mMediaProjection"));
    }

    @Test
    public void markersTakeTheColourOfTheirBandAndAnAbsentNetworkIsGrey() throws Exception {
        mDatabaseHelper.createNewMap(new MapDomain("Lobby", MapGridActivityTest.writeImage("lobby.jpg", Color.WHITE), "true"));
        openAndPick("Office");
        // Channel 36 is (5180 - 5000) / 5 for Office's frequency.
        assertEquals("36", ((TextView) mActivity.findViewById(R.id.text_current_network_channel_value)).getText().toString());
        assertEquals("1", ((TextView) mActivity.findViewById(R.id.text_current_network_frequency_value)).getText().toString());

        // Levels -49, -50, -60 and -70 are each expected in their own colour. Their markers go 80
        // image px apart along one row, at x = 40, 120, 200 and 280.
        int[] levels = {-49, -50, -60, -70};
        int[] colours = {Color.rgb(0x43, 0xA0, 0x47), BLUE_MARKER, Color.rgb(0xFD, 0xD8, 0x35), Color.rgb(0xE5, 0x39, 0x35)};
        PointF[] markers = new PointF[levels.length];
        for (int i = 0; i < levels.length; i++) {
            shadowOf(mWifiManager).setScanResults(Arrays.asList(
                    FormFragmentTest.scanResult("Office", "aa:aa:aa:aa:aa:03", "[WPA-PSK-TKIP][ESS]", levels[i], 5180)));
            markers[i] = longPressAndAnswerYes(new PointF(40 + 80 * i, 60));
        }
        // Office is out of range for the last marker, so that marker has no reading for the
        // surveyed network and must be grey.
        shadowOf(mWifiManager).setScanResults(Arrays.asList(
                FormFragmentTest.scanResult("HomeNet", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]", -55, 2437)));
        PointF absent = longPressAndAnswerYes(new PointF(200, 240));
        for (int i = 0; i < levels.length; i++) {
            assertEquals("level " + levels[i], colours[i], pixelAt(markers[i]));
        }
        assertEquals(Color.rgb(0x75, 0x75, 0x75), pixelAt(absent));

        // The grey marker's tooltip reads "Strength not available" and shows no number.
        PopupWindow tooltip = tap(absent);
        assertEquals("Strength not available", ((TextView) tooltip.getContentView()
                .findViewById(R.id.text_network_strength_value)).getText().toString());
        // Closes the first tooltip before tapping the next marker.
        tooltip.getContentView().findViewById(R.id.relative_parent_single_network_tooltip).performClick();
        // -49 reads Excellent, where -55 read Good and -75 Poor in the other tests.
        assertEquals("-49 dbM (Excellent)", ((TextView) tap(markers[0]).getContentView()
                .findViewById(R.id.text_network_strength_value)).getText().toString());
    }

    @Test
    public void continueClearsThisMapsEarlierSurveyAndAFarTapShowsNoTooltip() throws Exception {
        long mapId = mDatabaseHelper.createNewMap(
                new MapDomain("Lobby", MapGridActivityTest.writeImage("lobby.jpg", Color.WHITE), "true"));
        openAndPick("HomeNet");
        PointF marker = longPressAndAnswerYes(new PointF(100, 100));
        assertEquals(1, mDatabaseHelper.getAllMarkers().size());
        // A tap 130 and 100 image px away from the marker hits nothing, so no popup has been shown
        // at all.
        assertEquals(null, tap(new PointF(marker.x + 130, marker.y + 100)));

        // Opening the survey again and confirming Continue clears this map's earlier markers and
        // surveys.
        openAndPick("HomeNet");
        assertTrue(mDatabaseHelper.getAllSurveyLocationsByMapandNetworkType(String.valueOf(mapId), "true").isEmpty());
        assertTrue(mDatabaseHelper.getAllMarkers().isEmpty());
    }

    /**
     * Job 10. Robolectric gives no MediaProjection, so the capture stops at createVirtualDisplay;
     * from the captured frame on, the export runs through processImage as the ImageReader hands
     * it the frame.
     */
    @Test
    public void exportSavesTheCaptureAndTheMarkerValuesAndOffersBothByEmail() throws Exception {
        mDatabaseHelper.createNewMap(new MapDomain("Lobby", MapGridActivityTest.writeImage("lobby.jpg", Color.WHITE), "true"));
        openAndPick("HomeNet");
        PointF marker = longPressAndAnswerYes(new PointF(100, 100));
        shadowOf(mActivity).clickMenuItem(R.id.action_export_marker);
        // Export first asks for screen-capture permission through the system permission activity.
        Intent capture = shadowOf(mActivity).getNextStartedActivity();
        assertTrue(capture.getComponent().getClassName().contains("MediaProjectionPermissionActivity"));
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // With no MediaProjection the capture can fail. The failure is accepted only when its
        // message names mMediaProjection.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } catch (NullPointerException noMediaProjection) {
            assertTrue(noMediaProjection.getMessage().contains("mMediaProjection"));
        }

        // Hands the last drawn frame, encoded as PNG bytes, to processImage as the captured image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        mFrame.compress(Bitmap.CompressFormat.PNG, 100, png);
        mActivity.processImage(png.toByteArray());
        Intent chooser = null;
        // Polls up to 100 times at 20 ms intervals, about 2 s, for the chooser intent the export
        // starts.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            chooser = shadowOf(mActivity).getNextStartedActivity();
        }
        // The chooser wraps the email intent in EXTRA_INTENT. Stream 0 is the screenshot and
        // stream 1 the text file.
        Intent email = (Intent) chooser.getExtras().get(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        File screenshot = new File(files.get(0).getPath());
        assertTrue(screenshot.getParent().endsWith("/WifiTestApp/Screenshots"));
        assertTrue(screenshot.getName().endsWith(".png"));
        assertTrue(screenshot.length() > 0);
        String info = new String(Files.readAllBytes(new File(files.get(1).getPath()).toPath()));
        assertTrue(files.get(1).getPath().endsWith("/WifiTestApp/WifiSurveyInfo.txt"));
        // Under a header naming the network and its MAC, each marker is written as "x:y,level" on
        // its own line, e.g. the marker stored at -55.
        assertTrue(info, info.contains("Network - HomeNet (aa:aa:aa:aa:aa:01)\n\n" + marker.x + ":" + marker.y + ",-55\n"));
    }
}
