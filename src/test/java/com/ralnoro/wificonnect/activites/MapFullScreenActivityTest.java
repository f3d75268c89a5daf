/*
 * Tests MapFullScreenActivity against a real DatabaseHelper seeded with two maps: Lobby as default
 * and Hall not, their images written as solid-colour JPEGs. open starts the screen at a given map
 * id and runs the main looper's pending work. answerYes picks a menu item and confirms its dialog.
 * One test checks the pager's start page, that the star leaves Hall as the only default, and the
 * highlight this gives in MapGridActivity. The other checks that deleting Hall also removes its
 * marker and survey, and closes the screen.
 */
package com.ralnoro.wificonnect.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.helpers.DatabaseHelper;
import com.ralnoro.wificonnect.model.domains.MapDomain;
import com.ralnoro.wificonnect.model.domains.MarkerDomain;
import com.ralnoro.wificonnect.model.domains.SurveyDomain;
import com.ralnoro.wificonnect.model.domains.WifiDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: map details, the default star and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFullScreenActivityTest {

    private DatabaseHelper mDatabaseHelper;
    /**
     * Ids returned by createNewMap in setUp. Lobby is inserted first, and the tests expect it at
     * pager position 0 and Hall at 1.
     */
    private long mLobbyId;
    private long mHallId;

    @Before
    public void setUp() throws Exception {
        mDatabaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        mLobbyId = mDatabaseHelper.createNewMap(
                new MapDomain("Lobby", MapGridActivityTest.writeImage("lobby.jpg", Color.GREEN), "true"));
        mHallId = mDatabaseHelper.createNewMap(
                new MapDomain("Hall", MapGridActivityTest.writeImage("hall.jpg", Color.RED), "false"));
    }

    private MapFullScreenActivity open(long mapId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapFullScreenActivity.class)
                .putExtra(MapFullScreenActivity.FULL_SCREEN_MAP_INTENT_EXTRA, mapId);
        MapFullScreenActivity activity = Robolectric.buildActivity(MapFullScreenActivity.class, intent).setup().get();
        // Runs work the activity posted to the main looper during setup before the caller inspects
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Expects the menu item to show a MaterialDialog as the latest dialog; its positive button is
     * the confirming answer.
     */
    private void answerYes(MapFullScreenActivity activity, int menuItemId) {
        shadowOf(activity).clickMenuItem(menuItemId);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void opensAtTheTappedMapAndTheStarMakesItTheOnlyDefault() {
        MapFullScreenActivity activity = open(mHallId);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Hall's id was passed, and Hall is the second of the two maps, so the pager must start at
        // position 1.
        assertEquals(1, pager.getCurrentItem());
        // Only pages the pager has already created are children here, and each of them must have
        // its image set.
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(((SubsamplingScaleImageView) pager.getChildAt(i)).hasImage());
        }
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_fav_map).getIcon());

        answerYes(activity, R.id.action_fav_map);
        // Hall becomes the default, and Lobby, the earlier default, is reset to "false", so
        // exactly one default remains.
        assertEquals(mHallId, mDatabaseHelper.getDefaultMap().getMapId());
        assertEquals("false", mDatabaseHelper.getFloorMapImageById(String.valueOf(mLobbyId)).getMapIsDefault());

        MapGridActivity grid = Robolectric.buildActivity(MapGridActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.user_map_recycler);
        int highlight = grid.getResources().getColor(R.color.blue_A100);
        // In the grid the default map's card is tinted blue_A100 and any other grey_400; child 1
        // is Hall and child 0 is Lobby.
        assertEquals(highlight, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(grid.getResources().getColor(R.color.grey_400),
                ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void deleteRemovesTheShownMapWithItsMarkersAndSurveys() {
        // Gives Hall a marker with one survey tied to a stored network, so deleting the map must
        // also reach the marker and survey rows.
        MarkerDomain marker = new MarkerDomain();
        marker.setMarkerLocation("10.0,20.0");
        marker.setMap(mDatabaseHelper.getFloorMapImageById(String.valueOf(mHallId)));
        long markerId = mDatabaseHelper.createNewMarker(marker);
        long wifiId = mDatabaseHelper.createNewWifiNetwork(new WifiDomain("HomeNet", "aa:aa:aa:aa:aa:01"));
        SurveyDomain survey = new SurveyDomain();
        survey.setMarker(mDatabaseHelper.getMarkerById(String.valueOf(markerId)));
        survey.setWifi(mDatabaseHelper.getWifiNetworkById(String.valueOf(wifiId)));
        survey.setSurveyStrength(-55);
        survey.setIsSingleNetwork("true");
        mDatabaseHelper.createNewSurvey(survey);

        MapFullScreenActivity activity = open(mHallId);
        answerYes(activity, R.id.action_delete_map);

        assertNull(mDatabaseHelper.getFloorMapImageById(String.valueOf(mHallId)));
        // Only Lobby is left, and since the marker and survey belonged to Hall, both tables must
        // be empty.
        assertEquals(1, mDatabaseHelper.getAllFloorMaps().size());
        assertTrue(mDatabaseHelper.getAllMarkers().isEmpty());
        assertTrue(mDatabaseHelper.getAllSurveyLocations().isEmpty());
        assertEquals("Map deleted", ShadowToast.getTextOfLatestToast());
        // Deleting closes the full-screen view, because the map it showed is gone.
        assertTrue(activity.isFinishing());
    }
}
