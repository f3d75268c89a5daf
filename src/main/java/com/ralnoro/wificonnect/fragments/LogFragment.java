/*
 * Runs a repeated Wi-Fi disconnect and reconnect test on a background thread and shows its
 * progress on screen. The fragment arguments give the iteration count, the connected and
 * disconnected durations, and whether to offer the log file by email at the end. WorkerThread
 * drives each iteration: connectWifi posts a polling runnable to a main-thread Handler, and the
 * worker blocks on a one-permit semaphore until the poll releases it; then it sleeps, calls
 * disconnectWifi, waits again and sleeps. The threads share mKeepRunning, the semaphore and the
 * pass and fail counters. All view changes are posted through runOnUiThread.
 */
package com.ralnoro.wificonnect.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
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
import com.ralnoro.wificonnect.constants.ApplicationConstants;
import com.sasnee.scribo.DebugHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class LogFragment extends Fragment {

    private static final String TAG = "LogFragment";
    private static final boolean showADBLogs = true;
    /**
     * Milliseconds the worker sleeps after each connect wait. It stays 1000 unless the
     * "wifiConnectTime" argument is a non-empty number.
     */
    private long WIFI_CONNECTION_TIME = 1000;

    /**
     * Milliseconds the worker sleeps after each disconnect. It stays 1000 unless the
     * "wifiDisconnectTime" argument is a non-empty number.
     */
    private long WIFI_DISCONNECTION_TIME = 1000;

    /**
     * Cleared by the back key, the go-back button, the stop button, the last iteration, a count of
     * zero and onDestroy. The worker checks it only between steps, so a stop takes effect once the
     * current wait or sleep ends. Volatile, as the UI thread writes it and the worker reads it.
     */
    private volatile boolean mKeepRunning = true;
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Failed polls in the current connect attempt. The polling runnable resets it to 0 after a
     * success and after the fifth failure, so each attempt starts from zero.
     */
    private int recInc = 0;
    /**
     * Hand-off between the connect and disconnect steps and the worker. It is created with one
     * permit, which the worker's first outer-loop tryAcquire takes.
     */
    private Semaphore mSemaphore;
    /**
     * Created with no Looper argument inside onActivityCreated, so it is bound to the main thread.
     * reconnectWifi therefore runs there, not on the worker.
     */
    private Handler wifiHandler;
    private Runnable reconnectWifi;
    private int mTestCount;
    private WorkerThread mWorkerThread = null;
    /**
     * Changed only by the polling runnable and never reset, so they total the whole run.
     */
    private int passCount = 0, failCount = 0;

    private TextView logTextView, goBackButton, stopButton;
    private String mCurrentNetwork;
    private ImageView animationImage, routerView;
    private TranslateAnimation translation;
    private TextView passTextView, failTextView;
    private View lineView;
    private LinearLayout logLayout;
    /**
     * When true, the stop and completion paths inside the iteration loop show the email-log
     * dialog. A count of zero does not show it.
     */
    private boolean isLog;

    public LogFragment() {
        //no-arg
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View logView = inflater.inflate(R.layout.fragment_log, container, false);

        return logView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();

        mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        // The frame drawable is tinted by multiplying with log_file_color and then used as the log
        // layout's background.
        Drawable drawable = getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.log_file_color), PorterDuff.Mode.MULTIPLY));

        goBackButton = (TextView) getActivity().findViewById(R.id.goBackButton);
        stopButton = (TextView) getActivity().findViewById(R.id.stopButton);
        logTextView = (TextView) getActivity().findViewById(R.id.logText);
        logTextView.setMovementMethod(new ScrollingMovementMethod());
        goBackButton.setOnClickListener(new GenericListener(goBackButton));
        stopButton.setOnClickListener(new GenericListener(stopButton));
        animationImage = (ImageView) getActivity().findViewById(R.id.animationImage);
        passTextView = (TextView) getActivity().findViewById(R.id.passTextview);
        failTextView = (TextView) getActivity().findViewById(R.id.failTextview);
        lineView = getActivity().findViewById(R.id.lineView);
        routerView = (ImageView) getActivity().findViewById(R.id.routerImageView);
        logLayout = (LinearLayout) getActivity().findViewById(R.id.logLayout);
        logLayout.setBackground(drawable);

        final Bundle bundle = this.getArguments();

        // "testCount" must be a numeric string. A missing or non-numeric value throws
        // NumberFormatException here.
        mTestCount = Integer.parseInt(bundle.getString("testCount"));
        isLog = bundle.getBoolean("isLog");
        mCurrentNetwork = bundle.getString("currentNetwork");

        String wifiConnect = bundle.getString("wifiConnectTime");
        // A null or empty value keeps the default; a non-numeric one throws NumberFormatException.
        if(wifiConnect != null && !wifiConnect.isEmpty()) {
            WIFI_CONNECTION_TIME = Long.parseLong(wifiConnect);
        }
        String wifiDisconnect = bundle.getString("wifiDisconnectTime");
        if(wifiDisconnect != null && !wifiDisconnect.isEmpty()) {
            WIFI_DISCONNECTION_TIME = Long.parseLong(wifiDisconnect);
        }

        mWorkerThread = new WorkerThread();

        wifiHandler = new Handler();
        mSemaphore = new Semaphore(1);

        // Started last because run() uses mSemaphore at once and connectWifi needs wifiHandler, so
        // both must already be assigned.
        mWorkerThread.start();


    }

    /**
     * Each poll requests a reconnect, then checks the state. Success needs supplicant state
     * COMPLETED and an IP address in a private range. Polls run at 0, 2, 4, 6 and 8 s, so failure
     * is declared about 8 s after the first poll. Either outcome releases the semaphore once per
     * attempt.
     */
    private void connectWifi(){

        // Polls the connection every 2 seconds; gives up after 5 unsuccessful checks
        reconnectWifi = new Runnable() {
            @Override
            public void run() {

                // The info is read before reconnect() is requested, so each poll judges the state
                // left by the previous poll's request.
                WifiInfo info = mWifiManager.getConnectionInfo();
                mWifiManager.reconnect();

                // The int address is rendered as a dotted quad. An address outside the private
                // ranges, such as 0.0.0.0 before one is assigned, counts as a failed poll.
                String oip = Formatter.formatIpAddress(info.getIpAddress());

                if (info.getSupplicantState().equals(SupplicantState.COMPLETED)
                        && (oip.matches(ApplicationConstants.PRIVATE_ADDRESS_PATTERN))) {

                    // Wakes the worker blocked in its 25-second tryAcquire.
                    mSemaphore.release();

                    DebugHelper.logRequest(TAG,"The device connected successfully to Wifi network");
                    DebugHelper.logRequest(TAG,"The Ip Address of the device is " + oip);

                    updateLog(mContext.getString(R.string.msg_device_connected_success));
                    updateLog("Ip - " + oip);

                    passCount = passCount + 1;
                    recInc = 0;
                    updateTestCounts();
                } else {
                    recInc = recInc + 1;

                    // Below five failures the runnable reposts itself. After a success or the
                    // fifth failure it does not, so no poll callbacks are left pending between
                    // attempts.
                    if (recInc >= 5){

                        DebugHelper.logRequest(TAG,"The device connection to the Wifi failed");

                        updateLog(mContext.getString(R.string.msg_device_connection_fail));

                        Log.i(TAG,"Device connection failed ");
                        failCount = failCount + 1;
                        recInc = 0;

                        mSemaphore.release();
                        updateTestCounts();
                    } else {
                        wifiHandler.postDelayed(this, 2 * 1000);
                    }
                }
            }
        };
        wifiHandler.post(reconnectWifi);

    }

    private void disconnectWifi(){
        // The permit is released on the worker's own thread, so the worker's next 5-second
        // tryAcquire returns at once.
        mWifiManager.disconnect();

        DebugHelper.logRequest(TAG,"The device was disconnected from Wifi successfully");
        updateLog(mContext.getString(R.string.msg_wifi_disconnected));

        mSemaphore.release();
    }

    private void updateTestCounts(){
        // Once the fragment is detached, getActivity is null and the update is dropped, while the
        // worker keeps running.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    passTextView.setText(String.valueOf(passCount));
                    failTextView.setText(String.valueOf(failCount));
                }
            });
        }
    }

    private void updateLog(final String message){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The hour uses 12-hour "hh" with no AM/PM marker. For example, 15:07:42.123
                    // is shown as "03:07:42:123  : message".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss:SSS ", Locale.ENGLISH);
                    Calendar calTime = Calendar.getInstance();
                    String time = dateFormat.format(calTime.getTime());
                    // The newest entry goes on top, and the whole text is rebuilt on each call.
                    logTextView.setText(time + " : " + message + "\n" + logTextView.getText());

                }
            });
        }
    }

    private void sendLog(){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built and shown on the UI thread with the activity context.
                    final MaterialDialog sendLogEmailDialog = new MaterialDialog.Builder(mContext) //build the dialog
                            .title(R.string.title_email_log)
                            .content(R.string.msg_email_capture_logfile)
                            .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                            .positiveText(R.string.action_yes)
                            .negativeText(R.string.action_no)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();//close the dialog
                                    // Yes dismisses the dialog and passes the log file to
                                    // DebugHelper.sendLogFileByEmail; No only dismisses it.
                                    DebugHelper.sendLogFileByEmail();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();//close the dialog
                                }
                            }).build();
                    sendLogEmailDialog.show();//show the dialog
                }
            });
        }
    }
    /**
     * Only X changes, because sourceY (0) is passed as fromX and as both Y values. If
     * getDisplayWidth returns 1080 and the router's left edge is at x=300, the image moves 780 px.
     * Each pass takes 2 s after a 0.5 s offset and repeats until stopAnimation.
     */
    private void startAnimation(){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int[] xy = new int[2];
                    routerView.getLocationOnScreen(xy);
                    // xy[0] is the router image's left edge in screen coordinates, so the travel
                    // ends at the screen's right edge measured from there.
                    float sourceX = getDisplayWidth() - xy[0];
                    float sourceY = 0;
                    translation = new TranslateAnimation(sourceY, sourceX, sourceY, sourceY);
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
    private void stopAnimation(){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animationImage.clearAnimation();
                }
            });
        }
    }

    /**
     * Width in pixels of the default display. It is read through getActivity, so it is called only
     * from startAnimation's runnable after the attached check.
     */
    private int getDisplayWidth() {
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

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // The view is made focusable and focused first so that its key listener receives the
            // back key.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Only key-up is acted on. The matching key-down returns false and passes
                    // through.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            mKeepRunning = false;
                            ((SelectionActivity) getActivity()).onBackPressed();
                            handled = true;
                        }
                    }
                    return handled;
                }
            });
        }

    }

    private class WorkerThread extends Thread{

        @Override
        public void run() {

            // The initial disconnect releases nothing. The first tryAcquire below consumes the
            // semaphore's starting permit.
            mWifiManager.disconnect();
            updateLog(mContext.getString(R.string.msg_generated_by_app));
            updateLog(mContext.getString(R.string.msg_disconnect_wifi));
            DebugHelper.logRequest(TAG,"Starting Wifi Test");
            DebugHelper.logRequest(TAG,"Initial disconnection of Wifi");

            startAnimation();

            while (mKeepRunning) {

                try {
                    // Waits up to 1 s for a permit on each pass of the outer loop.
                    mSemaphore.tryAcquire( 1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A snapshot of the count used for this pass's loop bounds and log messages.
                int testCount = mTestCount;
                // A count of zero runs no iteration, so the run ends here instead of spinning.
                if (testCount <= 0) {
                    mKeepRunning = false;
                    mWifiManager.reconnect();
                    stopAnimation();
                }

                for(int i = 0; i < testCount; i++) {

                    updateLog("=========================");
                    DebugHelper.logRequest(TAG,"Running iteration " + (i+1) + " of " + testCount);
                    DebugHelper.logRequest(TAG,"Connecting to Wifi ");

                    updateLog(mContext.getString(R.string.msg_connect_wifi));

                    // connectWifi only posts the polling runnable and returns. The worker then
                    // blocks on the semaphore below.
                    connectWifi();

                    try {
                        // Polling ends by about 8 s with a release on success or failure. A
                        // timeout is treated the same, and the code goes on either way.
                        mSemaphore.tryAcquire(25000, TimeUnit.MILLISECONDS);

                        // Checked after the wait, so a stop during polling ends the run here
                        // without a disconnect step.
                        if(mKeepRunning){

                            DebugHelper.logRequest(TAG,"Device will be connected to Wifi for " + WIFI_CONNECTION_TIME + " ms");
                            updateLog(mContext.getString(R.string.msg_wifi_connected) + " " + WIFI_CONNECTION_TIME + " ms");
                            Thread.sleep(WIFI_CONNECTION_TIME);
                        } else {
                            stopAnimation();
                            if(isLog){
                                sendLog();
                            }
                            break;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(mKeepRunning) {

                        DebugHelper.logRequest(TAG,"Disconnecting from Wifi ");
                        updateLog(mContext.getString(R.string.msg_disconnect_wifi));
                        disconnectWifi();
                        try {

                            // This normally succeeds at once, because disconnectWifi already
                            // released a permit.
                            mSemaphore.tryAcquire(5000, TimeUnit.MILLISECONDS);

                            if(mKeepRunning) {
                                DebugHelper.logRequest(TAG,"Device will be Disconnected from Wifi for " + WIFI_DISCONNECTION_TIME + " ms");
                                updateLog(mContext.getString(R.string.msg_wifi_disconnected_for) + " " + WIFI_DISCONNECTION_TIME + " ms");
                                Thread.sleep(WIFI_DISCONNECTION_TIME);
                            } else {

                                // Stopped while disconnected: the device is reconnected first.
                                mWifiManager.reconnect();
                                stopAnimation();
                                if(isLog){
                                    sendLog();
                                }
                                break;
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        updateLog("=========================");
                        // After the last iteration, the run ends with Wi-Fi reconnected, the
                        // animation stopped and the log dialog offered.
                        if (i == testCount - 1) {
                            DebugHelper.logRequest(TAG,"The test was completed for " + testCount);
                            updateLog(mContext.getString(R.string.msg_test_complete));
                            mKeepRunning = false;
                            mWifiManager.reconnect();
                            stopAnimation();

                            if (isLog) {
                                sendLog();
                            }
                            break;
                        }
                    } else {
                        // A stop during the connected sleep skips the disconnect step. The device
                        // stays connected.
                        stopAnimation();
                        if(isLog){
                            sendLog();
                        }
                        break;
                    }
                }
            }

        }
    }

    private class GenericListener implements View.OnClickListener {
        private View view;

        public GenericListener(final View view) {
            this.view = view;
        }

        @Override
        public void onClick(final View v) {

            // This switches on the view given to the constructor, not on v. Each listener is
            // attached to its own view, so the two match.
            switch (view.getId()) {

                case R.id.goBackButton:

                    // The flag is cleared before leaving, so the worker stops at its next check.
                    mKeepRunning = false;
                    if(getActivity() != null) {
                        ((SelectionActivity) getActivity()).onBackPressed();
                    }
                    break;

                case R.id.stopButton:

                    // Stop only clears the flag. The worker finishes its current wait or sleep,
                    // then stops the animation and offers the log, while this screen stays shown.
                    mKeepRunning = false;

                    break;

                default:
                    break;
            }

        }
    }



}
