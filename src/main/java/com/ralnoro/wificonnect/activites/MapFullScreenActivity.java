/*
 * Shows the stored floor maps in a swipeable pager, opened at the map whose id came in the
 * launching intent, and lets the user delete the visible map or mark it as the default. onCreate
 * loads every floor map from DatabaseHelper, finds the position of the requested id and hands the
 * list to MapFullScreenAdapter. Both menu actions later read the visible map back from that
 * adapter's list by the pager's current index, so list positions and page positions must stay
 * aligned. Each action asks for confirmation in a dialog before changing the database, and
 * deleting finishes the activity rather than refreshing the pager.
 */
package com.ralnoro.wificonnect.activites;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.adapters.MapFullScreenAdapter;
import com.ralnoro.wificonnect.helpers.DatabaseHelper;
import com.ralnoro.wificonnect.model.domains.MapDomain;
import com.sasnee.scribo.DebugHelper;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MapFullScreenActivity extends AppCompatActivity {

    // Com Members
    private Context mContext;
    private Toolbar mToolbar;
    /**
     * Created in onCreate and reused for the initial load, the delete and the default-map updates.
     */
    private DatabaseHelper mDatabaseHelper;
    /**
     * Its public mFloorMapList is read directly to map the pager's current index back to a map.
     */
    private MapFullScreenAdapter mFullScreenAdapter;
    /**
     * Intent extra key carrying the long id of the map to show first.
     */
    public static final String FULL_SCREEN_MAP_INTENT_EXTRA = "com.ralnoro.wificonnect.activites.FULL_SCREEN_MAP_INTENT_EXTRA";

    // Views
    private ViewPager mViewPager;

    // Debug Constants
    private static final boolean showADBLogs = true;
    private static final String TAG = "MapFullScreenActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_fullscreen);

        mContext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        initToolbar();

        mDatabaseHelper = new DatabaseHelper(mContext);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Falls back to 0 when the extra is absent.
        long floorMapId = getIntent().getLongExtra(FULL_SCREEN_MAP_INTENT_EXTRA, 0);
        ArrayList<MapDomain> mapList = mDatabaseHelper.getAllFloorMaps();
        int currentMapPosition = 0;


        // Linear search for the requested id; if no map matches, the position stays 0 and the
        // pager opens on the first map. With ids 5, 9 and 12 and a request for 9, the position
        // becomes 1.
        for (int i = 0; i < mapList.size(); i++) {

            long currentId = mapList.get(i).getMapId();
            if (currentId == floorMapId) {
                currentMapPosition = i;
                break;
            }

        }

        DebugHelper.logRequest(TAG, "onCreate: Received Floor Id is " + floorMapId + " And Current Position is " + currentMapPosition, showADBLogs, 8);

        mFullScreenAdapter = new MapFullScreenAdapter(this, mapList);
        mViewPager.setAdapter(mFullScreenAdapter);
        // Called after setAdapter so the index refers to pages the adapter supplies.
        mViewPager.setCurrentItem(currentMapPosition);

    }


    private void initToolbar() {

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_map_details);

        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected by
        // going back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        updateToolbarColor();

    }

    /**
     * Update the the supportActionBar color and stautsbar color
     */
    private void updateToolbarColor() {

        int colorCode = R.color.primary_color;
        mToolbar.setBackgroundResource(colorCode);

        //Updates the statusbar color to a darker shade
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fullscreen, menu);


        // Menu icons are drawn from icon-font glyphs, white at 20dp, and replace the icons set in
        // the menu resource.
        IconicsDrawable deleteIcon = new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_delete)
                .color(Color.WHITE)
                .sizeDp(20);

        MenuItem deleteMenuItem = menu.findItem(R.id.action_delete_map);
        deleteMenuItem.setIcon(deleteIcon);

        IconicsDrawable defaultMapIcon = new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_star)
                .color(Color.WHITE)
                .sizeDp(20);

        MenuItem defaultMapMenuItem = menu.findItem(R.id.action_fav_map);
        defaultMapMenuItem.setIcon(defaultMapIcon);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                // Consumes the up click; the other cases break out and still reach super.
                return true;

            case R.id.action_fav_map:
                setCurrentMapAsDefault();
                break;

            case R.id.action_delete_map:
                deleteCurrentMap();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    private void deleteCurrentMap() {

        // Nothing is deleted until the positive button is pressed; the negative button only
        // dismisses the dialog.
        MaterialDialog defaultMapDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.title_delete_map)
                .content(R.string.msg_delete_map)
                .positiveText(R.string.action_yes)
                .negativeText(R.string.action_no)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();
                        // updateDeletedMap finishes the activity, so the success toast appears as
                        // the user returns to the previous screen.
                        updateDeletedMap();

                        Toast.makeText(mContext, R.string.msg_successfully_deleted, Toast.LENGTH_SHORT).show();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();

                    }
                }).build();

        defaultMapDialog.show();

    }

    private void updateDeletedMap() {

        // This index equals the adapter list index because the pager's pages come from that same
        // list built in onCreate.
        int viewPagePosition = mViewPager.getCurrentItem();

        MapDomain mapDomain = mFullScreenAdapter.mFloorMapList.get(viewPagePosition);
        // DatabaseHelper takes the id as a string, so the long id is converted here.
        String floorMapId = String.valueOf(mapDomain.getMapId());

        mDatabaseHelper.deleteMapById(floorMapId);

        // Closes the screen instead of refreshing the pager, so the adapter never shows the
        // removed map.
        finish();

    }

    private void setCurrentMapAsDefault() {

        // The default flag is changed only when the positive button is pressed.
        MaterialDialog defaultMapDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.title_default_map)
                .content(R.string.msg_set_default_map)
                .positiveText(R.string.action_yes)
                .negativeText(R.string.action_no)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();
                        updateCurrentDefaultMap();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();

                    }
                }).build();

        defaultMapDialog.show();

    }


    private void updateCurrentDefaultMap() {

        int viewPagePosition = mViewPager.getCurrentItem();

        // Resolves the visible page to its map the same way updateDeletedMap does.
        MapDomain mapDomain = mFullScreenAdapter.mFloorMapList.get(viewPagePosition);
        String floorMapId = String.valueOf(mapDomain.getMapId());

        // Re-reads the chosen map by id instead of reusing the adapter's object, then looks up the
        // current default.
        MapDomain updatedMap = mDatabaseHelper.getFloorMapImageById(floorMapId);
        MapDomain currentDefaultMap = mDatabaseHelper.getDefaultMap();

        DebugHelper.logRequest(TAG, "updateCurrentDefaultMap: Current Default Map is " + currentDefaultMap, showADBLogs, 8);

        // With no default yet, only the chosen map is flagged. Otherwise the old default is
        // cleared first and the new one set afterwards. If the user picks the map that is already
        // the default, it is written "false" and then "true", so it stays the default.
        if (currentDefaultMap == null) {

            updatedMap.setMapIsDefault("true");
            mDatabaseHelper.updateMap(updatedMap);

        } else {

            currentDefaultMap.setMapIsDefault("false");
            mDatabaseHelper.updateMap(currentDefaultMap);

            updatedMap.setMapIsDefault("true");
            mDatabaseHelper.updateMap(updatedMap);

        }

        // Re-reads the default from the database so the log shows what was actually stored.
        DebugHelper.logRequest(TAG, "updateCurrentDefaultMap: Updated Default Map is " + mDatabaseHelper.getDefaultMap(), showADBLogs, 8);


    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before any layout is inflated, as MainActivity
        // does, so this screen's views get the same fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
