/*
 * Drives MainActivity through Robolectric in one test. It checks the header text and the width of
 * one card, then clicks each card and reads the intent it started. The Wi-Fi and hotspot intents
 * are fed to SelectionActivity to see which form fragment it hosts. Last, it opens the About menu
 * item and reads the version from the dialog's custom view.
 */
package com.ralnoro.wificonnect.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.fragments.FormFragment;
import com.ralnoro.wificonnect.fragments.HotSpotFormFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 2: the four cards and the About dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the intent the click started, or null if it started none. getNextStartedActivity
     * takes that intent off the queue, so each click must be read before the next one.
     */
    private Intent click(MainActivity activity, int cardId) {
        activity.findViewById(cardId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cardsOpenTheirScreensAndAboutShowsVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Wi-Fi Test", ((TextView) activity.findViewById(R.id.text_wifi_info)).getText().toString());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The card must be 47.5% of the screen width, truncated: a 320 px wide screen gives (int)
        // 152.0 = 152.
        assertEquals((int) (screenWidth * 0.475f), activity.findViewById(R.id.parent_card_sasnee).getWidth());

        Intent wifi = click(activity, R.id.parent_card_wifi);
        // The default of false makes a missing extra fail here; the hotspot check below uses a
        // default of true for the opposite reason.
        assertTrue(wifi.getBooleanExtra(SelectionActivity.SELECTION_ACTIVITY_CHOICE_INTENT, false));
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, wifi).setup().get();
        assertTrue(selection.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof FormFragment);

        Intent hotspot = click(activity, R.id.parent_card_hotspot);
        assertEquals(SelectionActivity.class.getName(), hotspot.getComponent().getClassName());
        assertFalse(hotspot.getBooleanExtra(SelectionActivity.SELECTION_ACTIVITY_CHOICE_INTENT, true));
        selection = Robolectric.buildActivity(SelectionActivity.class, hotspot).setup().get();
        assertTrue(selection.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof HotSpotFormFragment);

        assertEquals(SingleNetworkSurveyActivity.class.getName(),
                click(activity, R.id.parent_card_survey).getComponent().getClassName());
        // The store card leaves the app with an ACTION_VIEW search link instead of starting one of
        // its own screens.
        Intent store = click(activity, R.id.parent_card_sasnee);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/search?q=exampledev", store.getDataString());

        // clickMenuItem calls the options-item handler directly. The About dialog is then taken as
        // the latest one shown.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version : 1.0",
                ((TextView) about.getCustomView().findViewById(R.id.version_info)).getText().toString());
    }
}
