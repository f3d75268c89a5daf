/*
 * Shows a home screen of four cards sized from the screen dimensions, each opening a different
 * destination when tapped. onCreate loads the layout, reads the display metrics into a shared
 * field, then sets up the toolbar and the cards; card sizing depends on those metrics being read
 * first. One listener type switches on the tapped card's id: the Wi-Fi and hotspot cards both open
 * SelectionActivity with a boolean extra telling which mode was chosen, the survey card opens
 * SingleNetworkSurveyActivity, and the last card opens a Play Store search. The menu's about item
 * shows a dialog with link text and the installed package's version name.
 */
package com.ralnoro.wificonnect.activites;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Gates every Log.i call in this class; set to false to silence them.
     */
    private static final boolean showADBLogs = true;

    private Toolbar mToolbar;
    /**
     * Holds this activity itself, set in onCreate, and serves as the context for intents and
     * dialogs.
     */
    private Context mContext;
    /**
     * Starts with all fields 0 and is filled from the default display in onCreate;
     * initDisplayConstants reads its pixel width and height.
     */
    private DisplayMetrics mScreenMetrics = new DisplayMetrics();

    // Display Constants
    private CardView mWifiCardParent;
    private CardView mHotspotCardParent;
    private CardView mSurveyCardParent;
    private CardView mSasneeCardParent;

    private ImageView mWifiImageInfo;
    private ImageView mHotspotImageInfo;
    private ImageView mSurveyImageInfo;
    private ImageView mSasneeImageInfo;

    private TextView mWifiTextInfo;
    private TextView mHotSpotTextInfo;
    private TextView mSurveyTextInfo;
    private TextView mSasneeTextInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mContext = this;
        // Must run before initDisplayConstants, otherwise widthPixels and heightPixels are still 0
        // and every card would be sized 0 by 0.
        getWindowManager().getDefaultDisplay().getMetrics(mScreenMetrics);
        initToolbar();
        initDisplayConstants();

    }


    /**
     * Initializes the toolbar and sets the toolbar color
     */
    private void initToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(R.string.app_name);
        // Runs after setSupportActionBar, so the primary color replaces the toolbar's layout
        // background.
        updateToolbarColor();

    }


    /**
     * Update the the supportActionBar color and stautsbar color
     */
    private void updateToolbarColor() {

        // A color resource id, not a color value, so setBackgroundResource resolves it itself.
        int colorCode = R.color.primary_color;
        mToolbar.setBackgroundResource(colorCode);

        //Updates the statusbar color to a darker shade
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            // Translucent status must be cleared and system bar backgrounds enabled, otherwise
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));

        }
    }

    /**
     * Sizes the cards from the display metrics and sets their click listeners
     */
    private void initDisplayConstants() {

        int displayWidth = mScreenMetrics.widthPixels;
        int displayHeight = mScreenMetrics.heightPixels;
        // Each card takes 42% of the screen height and 47.5% of its width, so two cards side by
        // side leave 5% of the width over.
        float cardHeightRatio = 0.42f;
        float cardWidthRation = 0.475f;

        if (showADBLogs) Log.i(TAG, "initDisplayConstants: Display Height " + displayHeight + " Width " + displayWidth);

        mWifiCardParent = (CardView) findViewById(R.id.parent_card_wifi);
        mHotspotCardParent = (CardView) findViewById(R.id.parent_card_hotspot);
        mSurveyCardParent = (CardView) findViewById(R.id.parent_card_survey);
        mSasneeCardParent = (CardView) findViewById(R.id.parent_card_sasnee);

        mWifiTextInfo = (TextView) findViewById(R.id.text_wifi_info);
        mHotSpotTextInfo = (TextView) findViewById(R.id.text_hotspot_info);
        mSurveyTextInfo = (TextView) findViewById(R.id.text_survey_info);
        mSasneeTextInfo = (TextView) findViewById(R.id.text_sasnee_info);

        // Logs the size declared in the layout before it is overwritten, for comparison with the
        // log at the end.
        if (showADBLogs) Log.i(TAG, "initDisplayConstants: H " + mWifiCardParent.getLayoutParams().height + " W " + mWifiCardParent.getLayoutParams().width);

        // Casts truncate: on an 1100 by 1920 display, 1920 * 0.42 = 806.4 gives a height of 806
        // and 1100 * 0.475 = 522.5 gives a width of 522.
        int cardHeight = (int) (displayHeight * cardHeightRatio);
        int cardWidth = (int) (displayWidth * cardWidthRation);

        // Writes into the existing layout params; because this runs from onCreate before the cards
        // are first measured, the new sizes apply on the first layout pass.
        mWifiCardParent.getLayoutParams().width = cardWidth;
        mWifiCardParent.getLayoutParams().height = cardHeight;

        mHotspotCardParent.getLayoutParams().width = cardWidth;
        mHotspotCardParent.getLayoutParams().height = cardHeight;

        mSurveyCardParent.getLayoutParams().width = cardWidth;
        mSurveyCardParent.getLayoutParams().height = cardHeight;

        mSasneeCardParent.getLayoutParams().width = cardWidth;
        mSasneeCardParent.getLayoutParams().height = cardHeight;

        // Each card gets its own listener instance, but all share one switch on view id, so a new
        // card also needs a new case in ClickListener.
        mWifiCardParent.setOnClickListener(new ClickListener());
        mHotspotCardParent.setOnClickListener(new ClickListener());
        mSurveyCardParent.setOnClickListener(new ClickListener());
        mSasneeCardParent.setOnClickListener(new ClickListener());

        if (showADBLogs) Log.i(TAG, "initDisplayConstants: H " + mWifiCardParent.getLayoutParams().height + " W " + mWifiCardParent.getLayoutParams().width);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            // Still falls through to super afterwards, so the item is not reported as consumed
            // here.
            aboutApp();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the about window from the menu
     */
    public void aboutApp() {
        // The custom layout is wrapped in a scroll view (second customView argument true), the
        // only button dismisses the dialog, and two font files from assets style the text.
        MaterialDialog aboutDialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.dialog_version_info, true)
                .negativeText(R.string.action_dismiss)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        aboutDialog.show();

        // Sets the website linking to the about dialog
        final TextView linkToWebsite = (TextView) aboutDialog.getCustomView().findViewById(R.id.date_info);
        // Set at once, so the first tap on a link already follows it.
        linkToWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        // Re-applies the link movement method on each tap of the text.
        linkToWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkToWebsite != null)
                    linkToWebsite.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

        // Sets the application version info after fetching it from the package info
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Looks up this app's own package with no extra flags, which is enough for
            // versionName.
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView version_info = (TextView) aboutDialog.getCustomView().findViewById(R.id.version_info);
        // Renders as the localized version title, a spaced colon, then the package's versionName.
        version_info.setText(getString(R.string.title_version) + " : " + info.versionName);

    }


    /**
     * Invokes the selection activity
     *
     * @param isSelectionWifi flag for checking availble fucntionality
     */
    private void invokeSelectionActivity(boolean isSelectionWifi) {

        // The boolean extra, stored under SelectionActivity's key, is true for Wi-Fi and false for
        // hotspot; only ClickListener calls this method.
        Intent i = new Intent(mContext, SelectionActivity.class);
        i.putExtra(SelectionActivity.SELECTION_ACTIVITY_CHOICE_INTENT, isSelectionWifi);
        startActivity(i);

    }

    /**
     * Invokes the survey launching activity
     */
    private void invokeSurveyActivity() {

        // Starts the survey screen with no extras.
        Intent i = new Intent(mContext, SingleNetworkSurveyActivity.class);
        startActivity(i);

    }

    /**
     * Opens the play store search for the publisher's other applications
     */
    private void invokeOtherApps() {

        String url = "https://play.google.com/store/search?q=exampledev";
        // ACTION_VIEW lets the system choose the app that handles the search address.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

    /**
     * base context implementation for calligraphy operations
     *
     * @param newBase The context which is getting inflated
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that views inflated by this activity pick up its
        // configured fonts; this happens before onCreate inflates any layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //---------------------------------------------------------------------------------------------------------------------
    //---------------------------------- Private classes for the activity -------------------------------------------------
    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Click Listner class to handle onclick evetns on main activity view
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Dispatches on the tapped card's id; any other id reaches the default case and does
            // nothing.
            switch (v.getId()) {

                // Works with the wifi monitoring app
                case R.id.parent_card_wifi:
                    // true selects the Wi-Fi mode in SelectionActivity.
                    invokeSelectionActivity(true);
                    break;

                // Works with the hotspot monitor app
                case R.id.parent_card_hotspot:
                    // false selects the hotspot mode.
                    invokeSelectionActivity(false);
                    break;

                // Works with the survey app
                case R.id.parent_card_survey:
                    invokeSurveyActivity();
                    break;

                // Opens the play store with the publisher's other apps
                case R.id.parent_card_sasnee:
                    invokeOtherApps();
                    break;

                default:
                    break;

            }
        }
    }
}
