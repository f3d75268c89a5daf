/*
 * Lets the user pick one Wi-Fi network, record its signal strength at points long-pressed on the
 * default floor map, and export a screenshot of the map with a text log of the readings. On start,
 * a warning dialog clears the stored single-network session and starts a scan. WifiReceiver then
 * sends the result either to the network list dialog or to the step that stores a reading at
 * selectedCoordinates, depending on IS_USER_SELECTION_SCAN. GestureListener shows a tooltip when a
 * marker is tapped and opens the add-marker dialog on a long press. Export runs from the
 * screen-capture consent result through startCapture and the ImageReader frame to processImage,
 * which writes the PNG and log on a worker thread and offers them by email.
 */
package com.ralnoro.wificonnect.activites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.constants.PathConstants;
import com.ralnoro.wificonnect.helpers.DatabaseHelper;
import com.ralnoro.wificonnect.helpers.FileHelper;
import com.ralnoro.wificonnect.helpers.ProcessHelper;
import com.ralnoro.wificonnect.model.domains.MapDomain;
import com.ralnoro.wificonnect.model.domains.MarkerDomain;
import com.ralnoro.wificonnect.model.domains.MarkerSurveyDomain;
import com.ralnoro.wificonnect.model.domains.SurveyDomain;
import com.ralnoro.wificonnect.model.domains.WifiDomain;
import com.ralnoro.wificonnect.model.uiItems.MarkerItem;
import com.ralnoro.wificonnect.util.MarkerView;
import com.sasnee.scribo.DebugHelper;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SingleNetworkSurveyActivity extends AppCompatActivity {

    private static final String TAG = "SingleNetworkSurveyActi";
    /**
     * Passed as the flag argument to DebugHelper.logRequest for each row that exportToLog writes.
     */
    private static final boolean showADBLogs = true;
    private RelativeLayout mRelativeParentMapView;
    private Toolbar mToolbar;
    /**
     * Map image view that converts between view and source-image coordinates, hit-tests markers
     * and draws the list given to setMarker.
     */
    private MarkerView mMarkerView;
    private GestureDetector mGestureDetector;
    private TextView mEmptyMapTextView;
    private DatabaseHelper mDatabaseHelper;
    private ProcessHelper mProcessHelper;
    private RelativeLayout mCurrentNetworkParent;
    private TextView mCurrentNetworkSSID;
    private TextView mCurrentNetworkBSSID;
    private TextView mCurrentNetworkChannel;
    private TextView mCurrentNetworkFrequency;
    private FileHelper mFileHelper;

    /**
     * Kept in the same order as the markers handed to mMarkerView, because the index from
     * checkMarkerClick is used to read this list in displayMarkerToolTip. updateMarkers clears and
     * refills both together so the two never drift apart.
     */
    private ArrayList<MarkerItem> mMarkerSurveyList;

    private WifiManager mWifiManager;
    /**
     * One receiver instance, registered in startWifiScan and unregistered in stopWifiScan for each
     * scan.
     */
    private WifiReceiver mWifiReceiver = new WifiReceiver();

    /**
     * Network picked from the list dialog. It is null until the first pick, and while null a long
     * press reopens the session warning instead of adding a marker. processWifiResult matches
     * scans against its SSID, and exportToLog writes its SSID and BSSID.
     */
    private ScanResult mUserSelectedWifiNetwork;
    /**
     * Source-image coordinates of the marker waiting for a scan. Set when the user confirms
     * newMarkerDialog, and cleared after the reading is stored or when the dialog is declined.
     */
    private PointF selectedCoordinates = null;
    private Context mContext;
    /**
     * Routes the next scan result. When true, the result fills the network list dialog; when
     * false, it becomes a strength reading. userNetworkSelectionWarning sets it true, and picking
     * a network sets it back to false.
     */
    private boolean IS_USER_SELECTION_SCAN = false;
    /**
     * True exactly while mWifiReceiver is registered, so stopWifiScan is only called on a
     * registered receiver. Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mIsScanPending = false;

    private final HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName(), android.os.Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Request code that onActivityResult matches to recognise the screen-capture consent result.
     */
    private static final int REQUEST_SCREENSHOT = 59706;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private Handler mMediaHandler;
    private Handler mDelayHandler;
    /**
     * Screenshot folder on external storage. startCapture sets it, and both the writer thread and
     * sendNetworkLogMail resolve files against it.
     */
    private String mMapFolderPath;

    /**
     * Capture size after downscaling in startCapture. It sizes the virtual display and the
     * ImageReader, and gives the crop size in processOnImageAvailable.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * The virtual display shows only content rendered into it and is created as a public display.
     */
    static final int VIRT_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    private ImageReader mImageReader = null;
    /**
     * Reused across frames while its width and height still match, and recycled before a
     * differently sized one replaces it.
     */
    private Bitmap latestBitmap = null;
    /**
     * Volatile because the image listener sets it and the writer thread in processImage clears it,
     * on different threads.
     */
    private volatile boolean isNewScreenShotAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_network_survey);
        mContext = this;
        mDatabaseHelper = new DatabaseHelper(mContext);
        mProcessHelper = new ProcessHelper(mContext);
        mFileHelper = new FileHelper(mContext);
        mGestureDetector = new GestureDetector(mContext, new GestureListener());
        // Made here, so that an activity recreated during the capture prompt has both for the
        // result.
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mDelayHandler = new Handler();
        mRelativeParentMapView = (RelativeLayout) findViewById(R.id.relative_parent_map_view);

        mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        initToolbar();

        mMarkerView = (MarkerView) findViewById(R.id.img_single_network_map);
        mEmptyMapTextView = (TextView) findViewById(R.id.text_empty_map_warning_network_map);
        mCurrentNetworkParent = (RelativeLayout) findViewById(R.id.relative_wifi_info_parent);
        mCurrentNetworkSSID = (TextView) findViewById(R.id.text_current_network_ssid);
        mCurrentNetworkBSSID = (TextView) findViewById(R.id.text_current_network_bssid);
        mCurrentNetworkChannel = (TextView) findViewById(R.id.text_current_network_channel_value);
        mCurrentNetworkFrequency = (TextView) findViewById(R.id.text_current_network_frequency_value);

        mMarkerSurveyList = new ArrayList<>();

        // The session warning only appears when a default map exists. Without one, onResume shows
        // the empty-map text, which opens the map grid.
        String defaultMapPath = restoreDefaultMap();
        if (defaultMapPath != null) {
            clearSessionWarning();
        }
        initWifi();
    }

    /**
     * Switches Wi-Fi on when it is off, because every scan in this screen needs it. A scan right
     * after switching on can come back empty, which processUserSelectedNetwork handles by waiting
     * for another scan.
     */
    private void initWifi() {
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        updateToolbarColor();
    }

    private void updateToolbarColor() {
        int colorCode = R.color.primary_color;
        mToolbar.setBackgroundResource(colorCode);

        // setStatusBarColor exists from API 21. The translucent-status flag is cleared and the
        // draw-system-bars flag added so the colour actually shows behind the status bar.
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
        getMenuInflater().inflate(R.menu.menu_single_network, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // My Maps opens the map grid, and export shows the system screen-capture prompt. Every
        // item then still reaches the superclass handler.
        switch (id) {
            case R.id.action_my_maps:
                invokeMyMaps();
                break;

            case R.id.action_export_marker:
                initMediaProjection();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    private void invokeMyMaps() {
        Intent intent = new Intent(this, MapGridActivity.class);
        startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so the user must either start a fresh single-network session
     * or leave the screen. It is shown at start when a map exists, and again on a long press
     * before any network has been picked.
     */
    private void clearSessionWarning() {
        MaterialDialog warningDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.title_warning)
                .content(R.string.msg_start_new_survey)
                .positiveText(R.string.action_continue)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        clearNetworkSession();
                        // clearNetworkSession has already started the scan by this point. The
                        // progress dialog stays up until WifiReceiver closes it when the results
                        // arrive.
                        mProcessHelper.showProgressDialog("Obtaining nearby networks...");
                    }
                })
                .negativeText(R.string.action_no).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .build();
        warningDialog.show();
    }

    /**
     * Deletes every single-network survey on the default map, removing the survey row before its
     * marker row for each stored location. It then starts the network-selection scan. An empty or
     * null list is only logged, and the scan still starts.
     */
    private void clearNetworkSession() {
        MapDomain currentMap = mDatabaseHelper.getDefaultMap();
        String currentMapId = String.valueOf(currentMap.getMapId());
        ArrayList<MarkerSurveyDomain> dbMarkerList = mDatabaseHelper.getAllSurveyLocationsByMapandNetworkType(currentMapId, "true");
        if (dbMarkerList != null && !dbMarkerList.isEmpty()) {
            for (MarkerSurveyDomain markerSurveyDomain : dbMarkerList) {
                long markerId = markerSurveyDomain.getMarkerId();
                long surveyId = markerSurveyDomain.getSurveyId();
                mDatabaseHelper.deleteSurveyById(String.valueOf(surveyId));
                mDatabaseHelper.deleteMarkerById(String.valueOf(markerId));
            }
        } else {
            Log.i(TAG, "clearNetworkSession: Marker List is empty !!!");
        }
        userNetworkSelectionWarning();
    }

    /**
     * Checks for a default map again, then marks the coming scan as a selection scan before
     * starting it, so the receiver opens the network list rather than storing a reading.
     */
    private void userNetworkSelectionWarning() {
        String defaultMapPath = restoreDefaultMap();
        if (defaultMapPath != null) {
            IS_USER_SELECTION_SCAN = true;
            startWifiScan();
        }
    }

    /**
     * Reloading on every resume means a default map chosen in the map grid shows up when the user
     * returns here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initMapView();
    }

    /**
     * With a default map, loads its image and routes touches to the gesture detector; without one,
     * shows the warning text that opens the map grid. Markers are not drawn here. In this class
     * updateMarkers only runs after a reading has been stored.
     */
    private void initMapView() {
        String defaultMapPath = restoreDefaultMap();
        if (defaultMapPath != null) {
            mEmptyMapTextView.setVisibility(View.GONE);
            mMarkerView.setImage(ImageSource.uri(defaultMapPath));

            //Define gesture endpoints
            mMarkerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When the detector reports the event as consumed, the view's own onTouchEvent
                    // is skipped for that event. Because GestureListener.onDown returns false, the
                    // down event still reaches the view's pan and zoom handling.
                    return mGestureDetector.onTouchEvent(event);
                }
            });
        } else {
            mEmptyMapTextView.setVisibility(View.VISIBLE);
            mEmptyMapTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invokeMyMaps();
                }
            });
        }
    }

    /**
     * Returns the default map's file path, or null when no default map is stored. Every step that
     * needs a map calls this first.
     */
    private String restoreDefaultMap() {
        MapDomain mapDomain = mDatabaseHelper.getDefaultMap();
        return mapDomain != null ? mapDomain.getMapFilePath() : null;
    }

    /**
     * Rebuilds the drawn markers from the stored single-network surveys on the default map. Colour
     * comes from strength: above -50 is green, -50 to above -60 blue, -60 to above -70 yellow, and
     * -70 or below red. For example, -65 gives yellow. A reading stored against the "NoMac"
     * network turns grey instead; such readings are saved with strength 0, which would otherwise
     * show green.
     */
    private void updateMarkers() {
        mMarkerView.clearMarkers();
        mMarkerSurveyList.clear();
        MapDomain currentMap = mDatabaseHelper.getDefaultMap();
        String currentMapId = String.valueOf(currentMap.getMapId());
        ArrayList<MarkerSurveyDomain> dbMarkerList = mDatabaseHelper.getAllSurveyLocationsByMapandNetworkType(currentMapId, "true");
        ArrayList<MarkerDomain> allMarkers = mDatabaseHelper.getAllMarkers();

        for (MarkerDomain markerDomain : allMarkers) {
            Log.i(TAG, "updateMarkers: " + markerDomain);
        }

        if (dbMarkerList != null && !dbMarkerList.isEmpty()) {
            for (MarkerSurveyDomain markerSurveyDomain : dbMarkerList) {
                Log.i(TAG, "updateMarkers: " + markerSurveyDomain);
                // Locations are stored as "x,y" by processWifiResult. For example, "512.0,300.5"
                // splits into 512.0 and 300.5 in source-image coordinates.
                String[] markerLocation = markerSurveyDomain.getMarkerLocation().split(",");
                long markerId = markerSurveyDomain.getMarkerId();
                int networkStrength = markerSurveyDomain.getSurveyStrength();
                int markerIcon = 0;
                if (networkStrength > -50) {
                    markerIcon = R.drawable.wifi_marker_green;
                } else if (networkStrength <= -50 && networkStrength > -60) {
                    markerIcon = R.drawable.wifi_marker_blue;
                } else if (networkStrength <= -60 && networkStrength > -70) {
                    markerIcon = R.drawable.wifi_marker_yellow;
                } else if (networkStrength <= -70) {
                    markerIcon = R.drawable.wifi_marker_red;
                }

                String wifiMac = markerSurveyDomain.getWifiMac();
                if(wifiMac != null && wifiMac.contains("NoMac")){
                    markerIcon = R.drawable.wifi_marker_grey;
                }
                PointF location = new PointF(Float.parseFloat(markerLocation[0]), Float.parseFloat(markerLocation[1]));
                mMarkerSurveyList.add(new MarkerItem(markerId, "Marker", location, markerIcon));
            }
        }
        mMarkerView.setMarker(mMarkerSurveyList);
    }

    /**
     * Looks up the tapped marker's survey by marker id and labels its strength with the same
     * thresholds and colours as updateMarkers. For example, -55 gives "-55 dbM (Good)" on blue.
     * "NoMac" readings show "Strength not available" on grey. The tooltip is anchored at the tap
     * position in view pixels.
     */
    private void displayMarkerToolTip(int markerIndex, PointF mMarkerLocation) {
        //Obtain marker info from db
        MarkerItem markerSelected = mMarkerSurveyList.get(markerIndex);
        long markerId = markerSelected.getMarkerId();
        MarkerSurveyDomain markerSurveyDomain = mDatabaseHelper.getSurveyLocationInfoByMarkerId(String.valueOf(markerId), "true");
        String networkStrength = null;
        int backgroundColor = R.color.grey_400;

        Log.i(TAG, "displayMarkerToolTip: Marker Info  " + markerSurveyDomain);
        int strength = markerSurveyDomain.getSurveyStrength();
        if (strength > -50) {
            networkStrength = strength + " dbM (Excellent)";
            backgroundColor = R.color.green_400;
        } else if (strength <= -50 && strength > -60) {
            networkStrength = strength + " dbM (Good)";
            backgroundColor = R.color.blue_400;
        } else if (strength <= -60 && strength > -70) {
            networkStrength = strength + " dbM (Average)";
            backgroundColor = R.color.yellow_300;
        } else if (strength <= -70) {
            networkStrength = strength + " dbM (Poor)";
            backgroundColor = R.color.red_300;
        }

        String wifiMac = markerSurveyDomain.getWifiMac();
        if(wifiMac != null && wifiMac.contains("NoMac")){
            networkStrength = "Strength not available";
            backgroundColor = R.color.grey_400;
        }

        Log.i(TAG, "displayMarkerToolTip: Network Strength is " + networkStrength);

        // SimpleTooltip needs a view to anchor to, so an invisible 30×40 view is added at the tap
        // point. It is removed when the tooltip is closed by tapping its body.
        final ImageView transparentImageView = new ImageView(mContext);
        int buttonWidth = 30;
        int buttonHeight = 40;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        params.leftMargin = (int) mMarkerLocation.x;
        params.topMargin = (int) mMarkerLocation.y;
        mRelativeParentMapView.addView(transparentImageView, params);

        // The tooltip is modal and ignores both inside and outside touches, so only the click
        // listener on its body closes it.
        final SimpleTooltip simpleTooltip = new SimpleTooltip.Builder(mContext)
                .anchorView(transparentImageView)
                .gravity(Gravity.TOP)
                .arrowColor(getResources().getColor(backgroundColor))
                .dismissOnOutsideTouch(false)
                .dismissOnInsideTouch(false)
                .modal(true)
                .animated(true)
                .contentView(R.layout.dialog_tooltip_info)
                .focusable(false)
                .build();

        RelativeLayout toolTipParent = (RelativeLayout) simpleTooltip.findViewById(R.id.relative_parent_single_network_tooltip);
        toolTipParent.setBackgroundColor(getResources().getColor(backgroundColor));
        TextView networkStrengthText = (TextView) simpleTooltip.findViewById(R.id.text_network_strength_value);
        networkStrengthText.setText(networkStrength);

        toolTipParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleTooltip.isShowing()) {
                    simpleTooltip.dismiss();
                    mRelativeParentMapView.removeView(transparentImageView);
                }
            }
        });

        simpleTooltip.show();
    }

    /**
     * markerLocation arrives in source-image coordinates from onLongPress. On Yes, the scan starts
     * while IS_USER_SELECTION_SCAN is already false, so WifiReceiver sends the result to
     * processWifiResult, which uses the copy kept in selectedCoordinates.
     */
    private void newMarkerDialog(final PointF markerLocation) {
        MaterialDialog userDialog = new MaterialDialog.Builder(this)
                .title(R.string.title_location_training)
                .content(R.string.msg_add_location_for_training)
                .positiveText(R.string.action_yes)
                .negativeText(R.string.action_no)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        selectedCoordinates = new PointF(markerLocation.x, markerLocation.y);
                        mProcessHelper.showProgressDialog("Adding new marker...");
                        startWifiScan();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        selectedCoordinates = null;
                    }
                }).build();

        userDialog.show();
    }

    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches close the progress dialog before handling the results, whichever
            // dialog started it.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                List<ScanResult> wifiResult = mWifiManager.getScanResults();
                if (IS_USER_SELECTION_SCAN) {
                    mProcessHelper.closeProgressDialog();
                    processUserSelectedNetwork(wifiResult);
                } else {
                    mProcessHelper.closeProgressDialog();
                    processWifiResult(wifiResult);
                }
            }
        }
    }

    /**
     * The receiver is registered per scan and unregistered by stopWifiScan once a result is
     * handled, in processUserSelectedNetwork or processWifiResult, or when the activity is
     * destroyed.
     */
    private void startWifiScan() {
        mWifiManager.startScan();
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(mWifiReceiver, intentFilter);
        mIsScanPending = true;
    }

    /**
     * Pairs with startWifiScan. Clearing mIsScanPending keeps onDestroy from unregistering a
     * second time.
     */
    private void stopWifiScan() {
        unregisterReceiver(mWifiReceiver);
        mIsScanPending = false;
    }

    /**
     * Unregisters only while a scan is pending, so the receiver is not left registered after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsScanPending) {
            stopWifiScan();
        }
    }

    /**
     * Builds a list dialog with one row per scan result, in the same order as wifiResult, so the
     * picked index maps straight back to wifiResult.get(index). On a pick, the panel shows the
     * SSID, BSSID and channel, plus the number of results on the same channel in the frequency
     * field. For example, if three results map to the pick's channel, the field shows 3.
     */
    private void processUserSelectedNetwork(final List<ScanResult> wifiResult) {
        // An empty scan, e.g. right after Wi-Fi was switched on, shows no list: the next scan
        // result is awaited.
        if (wifiResult.isEmpty()) {
            mProcessHelper.showProgressDialog("Obtaining nearby networks...");
            // The receiver is still registered and IS_USER_SELECTION_SCAN is still true, so
            // starting another scan is enough for the next result to come back here.
            mWifiManager.startScan();
            return;
        }
        // One list a pick: later scan results don't open another list while this one is shown.
        stopWifiScan();

        MaterialSimpleListAdapter mWifiListAdapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                mUserSelectedWifiNetwork = wifiResult.get(index);
                String wifiName = mUserSelectedWifiNetwork.SSID;
                String wifiMac = mUserSelectedWifiNetwork.BSSID;
                String wifiChannel = String.valueOf(mProcessHelper.frequencyToChannel(mUserSelectedWifiNetwork.frequency));

                final int currentNetworkChannel = mProcessHelper.frequencyToChannel(mUserSelectedWifiNetwork.frequency);
                int networkChannelCount = 0;
                for (ScanResult scanResult : wifiResult) {
                    int channel = mProcessHelper.frequencyToChannel(scanResult.frequency);
                    if (channel == currentNetworkChannel) {
                        networkChannelCount++;
                    }
                }
                mCurrentNetworkSSID.setText(wifiName);
                mCurrentNetworkBSSID.setText(wifiMac);
                mCurrentNetworkChannel.setText(wifiChannel);
                mCurrentNetworkFrequency.setText("" + networkChannelCount);
                mCurrentNetworkParent.setVisibility(View.VISIBLE);
                IS_USER_SELECTION_SCAN = false;
                dialog.dismiss();
            }
        });

        for (ScanResult scanResult : wifiResult) {
            String wifiName = scanResult.SSID;
            mWifiListAdapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(wifiName)
                    .backgroundColor(Color.WHITE)
                    .build());
        }

        MaterialDialog networkDialog = new MaterialDialog.Builder(this)
                .title(R.string.action_select_network)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .adapter(mWifiListAdapter, null)
                .cancelable(false)
                .build();
        networkDialog.show();

    }

    /**
     * Records one reading at selectedCoordinates. It takes the first result whose SSID equals the
     * picked network's SSID, so any access point with that name can match and its BSSID is the one
     * stored. If none matches, the stored "NoMac" network is used and the strength stays 0, which
     * updateMarkers draws in grey. The marker, then the survey, are saved and the coordinates
     * cleared.
     */
    private void processWifiResult(List<ScanResult> wifiResult) {
        List<ScanResult> wifiScanList = new ArrayList<>(wifiResult);
        boolean isNetworkFound = false;
        long wifiNetworkId;
        ScanResult obtainedResult = null;
        int networkStrength = 0;
        for (ScanResult scanResult : wifiScanList) {
            if (scanResult.SSID.equals(mUserSelectedWifiNetwork.SSID)) {
                obtainedResult = scanResult;
                isNetworkFound = true;
                break;
            }
        }

        if (isNetworkFound) {
            networkStrength = obtainedResult.level;
            wifiNetworkId = updateWifiNetworkInfo(obtainedResult);
        } else {
            WifiDomain wifiDomain = mDatabaseHelper.getWifiNetworkByMac("NoMac");
            wifiNetworkId = wifiDomain.getWifiId();
        }

        stopWifiScan();
        //marker to db
        String userCoordinates = selectedCoordinates.x + "," + selectedCoordinates.y;
        long markerId = updateMarkerInfo(userCoordinates);
        updateSurveyInfo(markerId, wifiNetworkId, networkStrength);
        selectedCoordinates = null;
    }

    /**
     * Finds a stored network by BSSID or creates one, so repeated readings of the same access
     * point share one network row. Returns that row's id.
     */
    private long updateWifiNetworkInfo(ScanResult scanResult) {
        String macAddress = scanResult.BSSID;
        String networkName = scanResult.SSID;
        long wifiNetworkId;
        if (mDatabaseHelper.doesWifiNetworkExist(macAddress)) {
            WifiDomain existingNetwork = mDatabaseHelper.getWifiNetworkByMac(macAddress);
            wifiNetworkId = existingNetwork.getWifiId();
        } else {
            WifiDomain newNetwork = new WifiDomain(networkName, macAddress);
            wifiNetworkId = mDatabaseHelper.createNewWifiNetwork(newNetwork);
        }
        return wifiNetworkId;
    }

    /**
     * Stores a new marker on the current default map with the "x,y" coordinate string, and returns
     * its id.
     */
    private long updateMarkerInfo(String locationCoordinates) {
        MarkerDomain markerDomain = new MarkerDomain();
        markerDomain.setMarkerLocation(locationCoordinates);
        MapDomain currentFloorMap = mDatabaseHelper.getDefaultMap();
        markerDomain.setMap(currentFloorMap);
        return mDatabaseHelper.createNewMarker(markerDomain);
    }

    /**
     * Reloads the marker and network rows by id and links them in a survey marked "true". That is
     * the same flag that updateMarkers, clearNetworkSession and exportToLog query on. The map is
     * then redrawn so the new marker appears at once.
     */
    private void updateSurveyInfo(long markerId, long wifiId, int networkStrength) {
        MarkerDomain markerDomain = mDatabaseHelper.getMarkerById(String.valueOf(markerId));
        WifiDomain wifiDomain = mDatabaseHelper.getWifiNetworkById(String.valueOf(wifiId));

        SurveyDomain surveyDomain = new SurveyDomain();
        surveyDomain.setMarker(markerDomain);
        surveyDomain.setWifi(wifiDomain);
        surveyDomain.setSurveyStrength(networkStrength);
        surveyDomain.setIsSingleNetwork("true");
        mDatabaseHelper.createNewSurvey(surveyDomain);

        updateMarkers();
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            super.onDown(e);
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mMarkerView.isReady()) {
                // Convert touch coordinates into current coords (as used in the image)
                PointF sCoord = mMarkerView.viewToSourceCoord(e.getX(), e.getY());
                int markerPosition = mMarkerView.checkMarkerClick(sCoord);
                PointF markerCoordinates = new PointF(e.getX(), e.getY());
                if (markerPosition != -1) {
                    displayMarkerToolTip(markerPosition, markerCoordinates);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mUserSelectedWifiNetwork != null) {
                if (isPointInsideMap(e.getX(), e.getY())) {
                    // Convert touch coordinates into current coords (as used in the image)
                    PointF sCoord = mMarkerView.viewToSourceCoord(e.getX(), e.getY());
                    Log.i(TAG, "onLongPress: Long Press = " + sCoord.x + " " + sCoord.y);
                    newMarkerDialog(sCoord);
                }
            } else {
                clearSessionWarning();
            }
        }
    }

    /**
     * Converts the view point to source-image coordinates and accepts it only when the truncated
     * values lie strictly inside the image. For example, on a 1000×800 map, a source point of
     * (0.5, 10) truncates to x = 0 and is rejected.
     */
    private boolean isPointInsideMap(float x, float y) {
        PointF pointF = mMarkerView.viewToSourceCoord(x, y);
        return mMarkerView.isReady()
                && (int) pointF.x > 0 && (int) pointF.x < mMarkerView.getSWidth()
                && (int) pointF.y > 0 && (int) pointF.y < mMarkerView.getSHeight();
    }


    /**
     * Opens the system consent prompt for screen capture. Its result comes back to
     * onActivityResult under REQUEST_SCREENSHOT.
     */
    private void initMediaProjection() {
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_SCREENSHOT);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        if (requestCode == REQUEST_SCREENSHOT) {
            // Only a granted request starts a capture; a declined prompt does nothing.
            if (resultCode == RESULT_OK) {
                Runnable startCaptureTask = new Runnable() {
                    @Override
                    public void run() {
                        startCapture(resultCode, data);
                    }
                };
                // mDelayHandler is created in onCreate, so a recreated activity has it too. Capture
                // starts one second after the grant rather than at once.
                mDelayHandler.postDelayed(startCaptureTask, 1000);
            }
        }
    }

    /**
     * Renders the screen into an ImageReader through a virtual display of the reduced size.
     * RGBA_8888 in the reader matches the ARGB_8888 bitmap's byte layout that copyPixelsFromBuffer
     * expects. The projection callback releases the virtual display when the projection stops.
     */
    private void startCapture(int resultCode, Intent resultData) {
        mMapFolderPath = Environment.getExternalStorageDirectory().toString() + "/WifiTestApp/Screenshots";
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Halve the capture size until it fits within one megapixel
        while (width * height > (2 << 19)) {
            width = width >> 1;
            height = height >> 1;
        }
        mScreenWidth = width;
        mScreenHeight = height;
        // The reader of an earlier export is closed before a new one takes its place.
        if (mImageReader != null) {
            mImageReader.close();
        }
        // A single buffer is enough because only one frame is saved per export.
        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // Only the first frame is saved. The flag is set before the frame is handed on and
                // stays true until the writer thread in processImage resets it, on success or
                // failure, so frames arriving meanwhile are ignored.
                if (!isNewScreenShotAvailable) {
                    isNewScreenShotAvailable = true;
                    processOnImageAvailable();
                }
            }
        }, mMediaHandler);
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, resultData);
        final MediaProjection.Callback cb = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                mVirtualDisplay.release();
            }
        };
        // The display size matches the reader's, so each frame fills the reader's surface exactly.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("andshooter", mScreenWidth, mScreenHeight, getResources().getDisplayMetrics().densityDpi, VIRT_DISPLAY_FLAGS, mImageReader.getSurface(), null, mMediaHandler);
        mMediaProjection.registerCallback(cb, mMediaHandler);

    }

    /**
     * Copies the newest frame into a bitmap that is widened to cover row padding, then crops to
     * the capture size. For example, with width 540, pixelStride 4 and rowStride 2176, rowPadding
     * is 2176 − 2160 = 16 bytes. The bitmap is then 540 + 4 = 544 pixels wide, so each buffer row
     * lines up with a bitmap row before cropping back to 540.
     */
    private void processOnImageAvailable() {
        Image image = mImageReader.acquireLatestImage();
        if (image != null) {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            int rowPadding = rowStride - pixelStride * mScreenWidth;

            int bitmapWidth = mScreenWidth + rowPadding / pixelStride;
            if (latestBitmap == null || latestBitmap.getWidth() != bitmapWidth || latestBitmap.getHeight() != mScreenHeight) {
                if (latestBitmap != null) {
                    latestBitmap.recycle();
                }
                latestBitmap = Bitmap.createBitmap(bitmapWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            }
            latestBitmap.copyPixelsFromBuffer(buffer);
            if (image != null) {
                // Closing the image after the copy returns its buffer to the reader.
                image.close();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            Bitmap cropped = Bitmap.createBitmap(latestBitmap, 0, 0, mScreenWidth, mScreenHeight);

            // PNG is lossless, so the quality argument does not change the output.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] newPng = baos.toByteArray();

            processImage(newPng);
        }
    }

    /**
     * The file is written on a new thread. stopCapture runs right after that thread starts,
     * because the one frame is already in png and the projection is no longer needed. The thread
     * builds the file name from the day-month-year_hour:minute: pattern.
     */
    void processImage(final byte[] png) {
        new Thread() {
            public void run() {
                File mapFolder = new File(mMapFolderPath);
                if (!mapFolder.exists()) {
                    mapFolder.mkdirs();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_HH:mm:");
                String currentDateTime = sdf.format(new Date());
                String imageName = "ScreenShot - " + currentDateTime + ".png";
                File mFinalProcesedImage = new File(mMapFolderPath, imageName);
                try {
                    FileOutputStream fos = new FileOutputStream(mFinalProcesedImage);
                    try {
                        fos.write(png);
                        fos.flush();
                        // Syncing to the file descriptor gets the bytes onto storage before the
                        // media scanner and the email app read the file.
                        fos.getFD().sync();
                    } finally {
                        fos.close();
                    }
                    // Registers the new PNG with the media scanner so gallery apps can find it.
                    MediaScannerConnection.scanFile(SingleNetworkSurveyActivity.this, new String[]{mFinalProcesedImage.getAbsolutePath()}, new String[]{"image/png"}, null);
                    String path = mMapFolderPath + "/" + imageName;

                    //Image saved, so now export logs
                    isNewScreenShotAvailable = false;
                    Log.i(TAG, "run: " + path);
                    exportToLog();
                    sendNetworkLogMail(imageName);
                } catch (Exception e) {
                    isNewScreenShotAvailable = false;
                    Log.i(TAG, "run: Screen Shot Storing Erorr!!");
                    // Toasts must be shown on the UI thread, so the failure message is posted
                    // there from the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProcessHelper.showStyleableToast(getString(R.string.msg_export_failed));
                        }
                    });
                }
            }
        }.start();
        stopCapture();
    }

    /**
     * Builds the log text: a timestamp header, the picked network's SSID and BSSID, then one line
     * per single-network survey. Each line is the location with ":" in place of its comma, then a
     * comma and the strength, so exactly one comma separates location from strength. For example,
     * "512.0,300.5" at -62 becomes "512.0:300.5,-62". FileHelper writes the text.
     */
    private void exportToLog() {
        String networkName = mUserSelectedWifiNetwork.SSID;
        String networkMac = mUserSelectedWifiNetwork.BSSID;

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTime = sdf.format(new Date());
        String mCompleteProcessedText = "Network Capture @ " + currentDateTime + "\n";

        mCompleteProcessedText += "Network - " + networkName + " (" + networkMac + ")\n\n";

        MapDomain currentMap = mDatabaseHelper.getDefaultMap();
        String currentMapId = String.valueOf(currentMap.getMapId());
        ArrayList<MarkerSurveyDomain> dbMarkerList = mDatabaseHelper.getAllSurveyLocationsByMapandNetworkType(currentMapId, "true");

        if (dbMarkerList != null && !dbMarkerList.isEmpty()) {
            for (MarkerSurveyDomain markerSurveyDomain : dbMarkerList) {
                String[] markerLocation = markerSurveyDomain.getMarkerLocation().split(",");
                String updateMarkerLocation = markerLocation[0] + ":" + markerLocation[1];
                String networkStrength = String.valueOf(markerSurveyDomain.getSurveyStrength());
                DebugHelper.logRequest(TAG, updateMarkerLocation + "," + networkStrength, showADBLogs, 8);

                mCompleteProcessedText += updateMarkerLocation + "," + networkStrength + "\n";
            }
        }
        mFileHelper.writeToFile(mCompleteProcessedText);
    }

    /**
     * filePath is the screenshot's file name, resolved inside mMapFolderPath. The chooser opens
     * only when both the screenshot and the file at PathConstants.APP_MARKER_LOG_PATH exist and
     * are readable; otherwise nothing is sent. Both files go out as file URIs in one EXTRA_STREAM
     * list.
     */
    private void sendNetworkLogMail(String filePath) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Wifi Survey Export");
        String logFilePath = PathConstants.APP_MARKER_LOG_PATH;

        File file = new File(mMapFolderPath, filePath);
        if (file.exists() && file.canRead()) {

            Uri uri = Uri.fromFile(file);

            File logFile = new File(logFilePath);
            if (logFile.exists() && logFile.canRead()) {

                Uri logUri = Uri.fromFile(logFile);
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                uriList.add(uri);
                uriList.add(logUri);
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                startActivity(Intent.createChooser(emailIntent, "Pick an Email provider"));

            }
        }
    }

    /**
     * Clearing mMediaProjection turns later calls into no-ops until startCapture creates a new
     * projection.
     */
    private void stopCapture() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mVirtualDisplay.release();
            mMediaProjection = null;
        }
    }


    /**
     * Wrapping the base context lets Calligraphy apply its custom fonts to the views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
