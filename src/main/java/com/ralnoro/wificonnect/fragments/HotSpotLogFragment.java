/*
 * Runs a repeated Wi-Fi hotspot on/off test on a background thread and shows its progress in a
 * scrolling log with pass and fail counters. onActivityCreated turns station Wi-Fi off, reads the
 * test count, log flag and hold times from the fragment arguments, wires the views and starts
 * HotspotThread. Each iteration enables the hotspot through reflection, counts a pass if the
 * polled state reaches ENABLED, holds, lists ARP clients, disables the hotspot and holds again.
 * The worker and UI threads share mKeepRunning, which the buttons, the back key and onDestroy
 * clear to end the run.
 */
package com.ralnoro.wificonnect.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.activites.SelectionActivity;
import com.sasnee.scribo.DebugHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class HotSpotLogFragment extends Fragment {
    private static final String TAG = "HotSpotLogFragment";
    private Context mContext;
    private WifiManager mWifiManager;

    /**
     * Hold times in milliseconds after enabling and after disabling the hotspot; the 1000 ms
     * defaults stay unless the arguments carry a non-empty string for them.
     */
    private long HOTSPOT_CONNECTION_TIME = 1000, HOTSPOT_DISCONNECTION_TIME = 1000;
    // Written on the UI thread and read by the worker, hence volatile.
    private volatile boolean mKeepRunning = true;
    /**
     * Taken from the "isLog" argument; when true, each path that ends the run offers the email
     * dialog through sendLog.
     */
    private boolean isLog;
    /**
     * Parsed from the "testCount" string argument; a value of zero or less makes the worker end
     * the run without any iteration.
     */
    private int mTestCount;
    /**
     * Written only by the worker thread and read on the UI thread in updateTestCounts.
     */
    private int passCount = 0;
    private int failCount = 0;

    private View lineView;
    private ImageView animationImage;
    private TextView logTextView;
    private ImageView routerView;
    private TextView stopButton;
    private TextView goBackButton;
    private HotspotThread mHotspotThread;
    private TextView passTextView, failTextView;
    private LinearLayout logLayout;
    private TranslateAnimation translation;
    /**
     * Created with one permit; setWifiApEnabled releases a permit after every call and the worker
     * calls tryAcquire without checking its result, so it only adds a bounded wait when no permit
     * is free.
     */
    private Semaphore mSemaphore;


    /* Constants to probe for Wifi Hotspot State*/
    private static final int WIFI_AP_STATE_DISABLING = 10;
    private static final int WIFI_AP_STATE_DISABLED = 11;
    private static final int WIFI_AP_STATE_ENABLING = 12;
    private static final int WIFI_AP_STATE_ENABLED = 13;
    private static final int WIFI_AP_STATE_FAILED = 14;
    /**
     * Local sentinel for a failed reflective call; it has no entry in WIFI_STATE_TEXTSTATE, so
     * getWifiAPState prints it as UNKNOWN by hand.
     */
    private static final int WIFI_AP_STATE_UNKNOWN = -1;

    /*HashMap to aid for the probing of Wifi Hotspot State*/
    private final HashMap<Integer, String> WIFI_STATE_TEXTSTATE = new HashMap<>();

    /*Semaphore acquisition Period*/
    private long SEMAPHORE_ACQUIRE_PERIOD = 2000;


    /**
     * The fragment_log layout holds the views that onActivityCreated later finds through the
     * activity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mWifiManager = (WifiManager) (getActivity().getSystemService(Context.WIFI_SERVICE));
        // Station Wi-Fi is switched off before the test; the worker thread repeats this at the
        // start of its run.
        mWifiManager.setWifiEnabled(false);

        /*Add the Hotspot States to  a HashMap*/
        WIFI_STATE_TEXTSTATE.put(WIFI_AP_STATE_DISABLING, "DISABLING");
        WIFI_STATE_TEXTSTATE.put(WIFI_AP_STATE_DISABLED, "DISABLED");
        WIFI_STATE_TEXTSTATE.put(WIFI_AP_STATE_ENABLING, "ENABLING");
        WIFI_STATE_TEXTSTATE.put(WIFI_AP_STATE_ENABLED, "ENABLED");
        WIFI_STATE_TEXTSTATE.put(WIFI_AP_STATE_FAILED, "FAILED");

        Drawable backgroundDrawable = getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
        // MULTIPLY tints the stock frame drawable with log_file_color; it becomes the background
        // of logLayout below.
        backgroundDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.log_file_color), PorterDuff.Mode.MULTIPLY));

        /*View Initilization*/
        goBackButton = (TextView) getActivity().findViewById(R.id.goBackButton);
        stopButton = (TextView) getActivity().findViewById(R.id.stopButton);
        logTextView = (TextView) getActivity().findViewById(R.id.logText);
        // A scrolling movement method lets the log TextView scroll once text is prepended beyond
        // its height.
        logTextView.setMovementMethod(new ScrollingMovementMethod());
        goBackButton.setOnClickListener(new GenericListener(goBackButton));
        stopButton.setOnClickListener(new GenericListener(stopButton));
        passTextView = (TextView) getActivity().findViewById(R.id.passTextview);
        failTextView = (TextView) getActivity().findViewById(R.id.failTextview);
        logLayout = (LinearLayout) getActivity().findViewById(R.id.logLayout);
        logLayout.setBackground(backgroundDrawable);
        animationImage = (ImageView) getActivity().findViewById(R.id.animationImage);
        lineView = getActivity().findViewById(R.id.lineView);
        routerView = (ImageView) getActivity().findViewById(R.id.routerImageView);

        /*Retrieve Values from Bundle*/
        Bundle bundle = getArguments();
        // A missing or non-numeric "testCount" makes parseInt throw here, before the worker thread
        // is created.
        mTestCount = Integer.parseInt(bundle.getString("testCount"));
        isLog = bundle.getBoolean("isLog");
        String connectionTime = bundle.getString("wifiConnectTime");
        // Null or empty keeps the default; for example "3000" makes the hotspot stay on for 3 s
        // per iteration.
        if ((connectionTime != null) && (!connectionTime.isEmpty())) {
            HOTSPOT_CONNECTION_TIME = Long.parseLong(connectionTime);
        }
        String disconnectionTime = bundle.getString("wifiDisconnectTime");
        if ((disconnectionTime != null) && (!disconnectionTime.isEmpty())) {
            HOTSPOT_DISCONNECTION_TIME = Long.parseLong(disconnectionTime);
        }

        /*Initialize Thread*/
        mHotspotThread = new HotspotThread();
        // The semaphore must exist before start(), since the worker and setWifiApEnabled use it at
        // once.
        mSemaphore = new Semaphore(1);
        mHotspotThread.start();
    }

    /**
     * This method is used to enable or disable Wifi Hotspot
     *
     * @param requiredAction Action to be performed ie Enable or Disable Hotspot
     */
    private int setWifiApEnabled(boolean requiredAction) {
        // Returns the hotspot state after polling; the caller treats only WIFI_AP_STATE_ENABLED as
        // success.
        Log.i(TAG, "setWifiApEnabled: Required Action is " + requiredAction);
        Method setWifiApEnabledMethod;
        Method getWifiApState;
        int currentState = WIFI_AP_STATE_UNKNOWN;
        // Up to 10 polls of 500 ms, so a state that stays transitional is waited on for about 5 s
        // before being returned as is.
        int loopCount = 10;

        /*Enabling or Disabling Hotspot using reflection*/
        try {
            // The hidden WifiManager method is looked up by name with a WifiConfiguration and a
            // boolean and called with a null configuration; any exception from lookup or call is
            // only printed and the polling below still runs.
            setWifiApEnabledMethod = mWifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            setWifiApEnabledMethod.invoke(mWifiManager, null, requiredAction);

              /*Get the Current Sate of Wifi Hotspot*/
            getWifiApState = mWifiManager.getClass().getMethod("getWifiApState");
            // This reading is only logged; the returned state comes from the poll after the loop.
            int currentHotspotState = (Integer) getWifiApState.invoke(mWifiManager);
            Log.i(TAG, "setWifiApEnabled: Hotspot State " + currentHotspotState + " " + WIFI_STATE_TEXTSTATE.get(currentHotspotState));

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requiredAction) {
            // When enabling, polling continues while the state is ENABLING, DISABLED or FAILED;
            // for example ENABLING, ENABLING, ENABLED returns ENABLED after two sleeps. Each check
            // can call getWifiAPState up to three times.
            while (loopCount > 0 && (getWifiAPState() == WIFI_AP_STATE_ENABLING || getWifiAPState() == WIFI_AP_STATE_DISABLED || getWifiAPState() == WIFI_AP_STATE_FAILED)) {
                Log.i(TAG, "setWifiApEnabled: Loop Count " + loopCount);
                try {
                    Thread.sleep(500);
                    loopCount--;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            currentState = getWifiAPState();
        } else {
            // When disabling, polling continues while the state is DISABLING, ENABLED or FAILED,
            // mirroring the enable case.
            while (loopCount > 0 && (getWifiAPState() == WIFI_AP_STATE_DISABLING || getWifiAPState() == WIFI_AP_STATE_ENABLED || getWifiAPState() == WIFI_AP_STATE_FAILED)) {
                Log.i(TAG, "setWifiApEnabled: Loop Count " + loopCount);

                try {
                    Thread.sleep(500);
                    loopCount--;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            currentState = getWifiAPState();
        }
        //Release the Sempahore for cycle to continue
        mSemaphore.release();
        // The semaphore is released before this return on both branches, so every call adds one
        // permit.
        return currentState;
    }

    /**
     * Determines the current state of Wifi Hotspot
     *
     * @return Current State of Wifi Hotspot
     */
    private int getWifiAPState() {
        // Stays -1 when the reflective lookup or call throws.
        int state = WIFI_AP_STATE_UNKNOWN;
        try {
            Method getWifiApStateMethod = mWifiManager.getClass().getMethod("getWifiApState");
            state = ((Integer) getWifiApStateMethod.invoke(mWifiManager));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // States outside the map other than -1 print as null.
        Log.d("WifiAP", "getWifiAPState.state " + (state == WIFI_AP_STATE_UNKNOWN ? "UNKNOWN" : WIFI_STATE_TEXTSTATE.get(state)));
        Log.i(TAG, "getWifiAPState: ");
        return state;
    }

    /**
     * Logs the IP and MAC addresses of the devices connected to Wifi Hotspot
     */
    private void getHotspotClientList() {
        // Reads the kernel ARP table, where the first column is the IP address and the fourth the
        // hardware address.
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            Log.i(TAG, "run: " + br);
            String line;
            while ((line = br.readLine()) != null) {
                // Splitting on runs of spaces yields the columns; rows with fewer than four fields
                // are skipped.
                String[] splitted = line.split(" +");
                if ((splitted != null) && (splitted.length >= 4)) {
                    String mac = splitted[3];
                    // The pattern needs six colon-separated two-character groups, which drops the
                    // header row; each matching row adds two log lines.
                    if (mac.matches("..:..:..:..:..:..")) {
                        updateLog("IP Address :" + splitted[0]);
                        updateLog("MAC Address :" + splitted[3]);
                        Log.i(TAG, "getHotspotClientList: Ip Address = " + splitted[0] + " Mac Address = " + splitted[3]);
                    }
                }
            }

        } catch (Exception e) {
            // Any read error is logged and ends the listing; rows already logged stay.
            Log.e(getClass().toString(), e.toString());
        } finally {
            // The reader is closed in finally so it is released even after a failed read.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(getClass().toString(), e.getMessage());
                }
            }
        }
    }

    /**
     * Update The Pass and Fail Test Count
     */
    private void updateTestCounts() {
        // Skipped when the fragment has no activity, so counter updates after detach are dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread and shows the counts as they are when this runnable
                    // runs.
                    passTextView.setText(String.valueOf(passCount));
                    failTextView.setText(String.valueOf(failCount));
                }
            });
        }
    }

    /**
     * Updates the Log Every time a new event occurs
     *
     * @param text Log Message
     */
    private void updateLog(final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each entry gets a 12-hour timestamp without AM/PM, e.g. "03:04:05:006  :
                    // text".
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss:SSS ", Locale.ENGLISH);
                    Calendar calendar = Calendar.getInstance();
                    String currentTime = simpleDateFormat.format(calendar.getTime());
                    // New entries are prepended, so the newest sits at the top; the whole text is
                    // rebuilt on every call.
                    logTextView.setText(currentTime + " : " + text + "\n" + logTextView.getText());

                }
            });
        }
    }

    /**
     * Send the Log file via email
     */
    private void sendLog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Yes dismisses the dialog and hands off to DebugHelper.sendLogFileByEmail; No
                    // only dismisses it. The two typeface arguments are font asset names.
                    MaterialDialog yesNoDialog = new MaterialDialog.Builder(mContext).title(R.string.title_email_log).
                            content(R.string.msg_email_capture_logfile).positiveText(R.string.action_yes).negativeText(R.string.action_no).
                            typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf").callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            DebugHelper.sendLogFileByEmail();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).build();
                    yesNoDialog.show();
                }
            });
        }
    }

    /**
     * Start the animation to depict progress
     */
    private void startAnimation() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Retrieve the location of Image View
                    int[] location = new int[2];
                    // Screen position of the router image; only its x coordinate is used.
                    routerView.getLocationOnScreen(location);
                    //Derive the distance to be translated
                    float currentX = getDisplayWidth() - location[0];

                    // The image slides from its place to that offset; after a 500 ms start offset
                    // each pass takes 2 s and repeats until stopAnimation clears it.
                    translation = new TranslateAnimation(0, currentX, 0, 0);
                    translation.setStartOffset(500);
                    translation.setDuration(2000);
                    translation.setFillAfter(true);
                    translation.setInterpolator(new LinearInterpolator());
                    translation.setRepeatCount(Animation.INFINITE);
                    animationImage.startAnimation(translation);
                }
            });

        }
    }

    /***
     * Clears the Current Animation and hence stops it
     */
    private void stopAnimation() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the animation stops the infinite repeat set in startAnimation.
                    animationImage.clearAnimation();
                }
            });
        }
    }

    /**
     * Event Listener class
     */
    private class GenericListener implements View.OnClickListener {
        /**
         * onClick switches on this stored view, not on the clicked view passed in.
         */
        private View view;

        public GenericListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            switch (view.getId()) {
                case R.id.goBackButton:
                    // Clearing the flag ends the worker at its next check; the activity's back
                    // handling then runs through the SelectionActivity cast.
                    mKeepRunning = false;
                    if (getActivity() != null) {
                        ((SelectionActivity) getActivity()).onBackPressed();
                    }
                    break;
                case R.id.stopButton:
                    // Stop only clears the flag; the worker finishes its current setWifiApEnabled
                    // call and any sleep before it reacts.
                    mKeepRunning = false;
                    break;
            }
        }
    }

    /**
     * Background thread that carries out the complete cycle
     */
    private class HotspotThread extends Thread {
        @Override
        public void run() {
            // Switches station Wi-Fi off again from the worker before the first iteration.
            mWifiManager.setWifiEnabled(false);
            updateLog(mContext.getString(R.string.msg_generated_by_app));
            updateLog(mContext.getString(R.string.msg_disconnect_wifi));
            DebugHelper.logRequest(TAG, "Starting Wifi Hotspot Test");
            DebugHelper.logRequest(TAG, "Initial disconnection of Wifi");
            startAnimation();
            // The for loop below ends by break with mKeepRunning already false, so this loop is
            // left after the first pass that reaches the loop.
            while (mKeepRunning) {
                try {
                    // A 1 ms attempt whose result is ignored; the run continues either way.
                    mSemaphore.tryAcquire(1, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With a test count of zero or less the for loop runs no iteration, so the run ends
                // here instead of polling with 1 ms tryAcquire calls.
                int iterationCount = mTestCount;
                if (iterationCount <= 0) {
                    mKeepRunning = false;
                    mWifiManager.setWifiEnabled(true);
                    stopAnimation();
                }
                for (int i = 0; i < iterationCount; i++) {
                    updateLog("=========================");
                    DebugHelper.logRequest(TAG, "Running iteration " + (i + 1) + " of " + iterationCount);
                    DebugHelper.logRequest(TAG, "Enabling Wifi Hotspot");
                    updateLog(mContext.getString(R.string.msg_hotspot_enabling));
                    // Blocks up to about 5 s while the state is polled.
                    int hotspotState = setWifiApEnabled(true);
                    // Each iteration adds one to exactly one of the two counters.
                    if (hotspotState == WIFI_AP_STATE_ENABLED) {
                        passCount++;
                        DebugHelper.logRequest(TAG, "Hotspot Enabled successfully");
                        updateLog(mContext.getString(R.string.msg_hotspot_enabled_success));
                    } else {
                        failCount++;
                    }
                    updateTestCounts();
                    try {
                        // The flag is only checked here and before the second hold, so a stop
                        // during a sleep takes effect after that sleep.
                        if (mKeepRunning) {
                            // Waits up to SEMAPHORE_ACQUIRE_PERIOD for a permit, then holds the
                            // hotspot on; the log lines are written after the hold has passed.
                            mSemaphore.tryAcquire(SEMAPHORE_ACQUIRE_PERIOD, TimeUnit.MILLISECONDS);
                            Thread.sleep(HOTSPOT_CONNECTION_TIME);
                            DebugHelper.logRequest(TAG, "Hotspot will be enabled for " + HOTSPOT_CONNECTION_TIME + " ms");
                            updateLog(mContext.getString(R.string.msg_hotspot) + HOTSPOT_CONNECTION_TIME + " ms");
                        } else {
                            // A stop switches the hotspot off again and brings station Wi-Fi back.
                            setWifiApEnabled(false);
                            // Hotspot off, then station Wi-Fi back on, then the animation is
                            // stopped and the email offer made.
                            mWifiManager.setWifiEnabled(true);
                            stopAnimation();
                            if (isLog) {
                                sendLog();
                            }
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Clients are listed only when the enable step reached ENABLED.
                    if (hotspotState == WIFI_AP_STATE_ENABLED) {
                        DebugHelper.logRequest(TAG, "Retrieving List of connected clients ");
                        updateLog(mContext.getString(R.string.msg_retrieve_clients));
                        getHotspotClientList();
                    }
                    // The hotspot is disabled whether or not enabling succeeded.
                    setWifiApEnabled(false);
                    try {
                        if (mKeepRunning) {
                            // Same bounded wait as above, then the hotspot stays off for
                            // HOTSPOT_DISCONNECTION_TIME.
                            mSemaphore.tryAcquire(SEMAPHORE_ACQUIRE_PERIOD, TimeUnit.MILLISECONDS);
                            Thread.sleep(HOTSPOT_DISCONNECTION_TIME);
                            DebugHelper.logRequest(TAG, "Hotspot will be disabled for " + HOTSPOT_DISCONNECTION_TIME + " ms");
                            updateLog(mContext.getString(R.string.msg_hotspot_disable) + " " + HOTSPOT_DISCONNECTION_TIME + " ms");
                        } else {
                            // The hotspot was already switched off above, so only station Wi-Fi is
                            // restored here.
                            mWifiManager.setWifiEnabled(true);
                            stopAnimation();
                            if (isLog) {
                                sendLog();
                            }
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The last iteration clears the flag, turns station Wi-Fi back on and
                    // reconnects. A stop restores Wi-Fi in the branches above.
                    if (i == iterationCount - 1) {
                        DebugHelper.logRequest(TAG, "The test was completed for " + iterationCount);
                        updateLog(mContext.getString(R.string.msg_test_complete));
                        mKeepRunning = false;
                        mWifiManager.setWifiEnabled(true);
                        // Only the completion path also asks the station to reconnect.
                        mWifiManager.reconnect();
                        stopAnimation();
                        if (isLog) {
                            sendLog();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Retrieves the current display width
     *
     * @return Display width in pixels
     */
    private int getDisplayWidth() {
        // Width in pixels of the default display, used by startAnimation as the right edge of the
        // slide.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen closed without Stop, e.g. when the activity is recreated, ends its run too.
        mKeepRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is null if no view has been created, and then no key listener is set.
        if (getView() != null) {
            // The root view must be focusable and focused to receive key events through its key
            // listener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean returnValue = false;
                    // Only ACTION_UP of the back key is handled; returning true consumes it, while
                    // other keys return false and pass on.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            mKeepRunning = false;
                            Log.e(TAG, "onKey: 11 ");
                            ((SelectionActivity) getActivity()).onBackPressed();
                            returnValue = true;
                        }
                    }
                    return returnValue;
                }
            });
        }
    }

}
