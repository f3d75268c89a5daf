/*
 * Collects the settings for a Wi-Fi test run: an access point, a repeat count, a connection time,
 * a disconnection time and a log flag. On start, it checks them and passes them to the host
 * activity through onSubmitListener. WifiReceiver fills a shared BSSID-to-SSID map from scan
 * broadcasts, and loadNetwork turns that map into a pick list. Picking an entry either enables a
 * saved configuration or asks for a password; connectToNetwork then polls until the chosen BSSID
 * has a private address or the retries run out. The calls must come in this order: onAttach binds
 * the listener, onActivityCreated finds the views and starts the scan, onResume registers the
 * receiver and onPause unregisters it.
 */
package com.ralnoro.wificonnect.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.adapters.NetworkAdapter;
import com.ralnoro.wificonnect.constants.ApplicationConstants;
import com.ralnoro.wificonnect.model.uiItems.NetworkItem;
import com.sasnee.scribo.DebugHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fragment for displaying the form
 * 1. List of available network
 * 2. Select the count
 * 3. Select the wifi connection time
 * 4. Set the wifi disconnection time
 * 5. Enable or Disable the log report
 * 6. Clear option to Clear the form
 *
 */
public class FormFragment extends Fragment {

    private static final String TAG = "FormFragment";
    /**
     * Assigned to the host activity in onActivityCreated, and used by every dialog builder and the
     * ad, so none of them can be built before that.
     */
    private Context mContext;

    // Adapters
    private NetworkAdapter mNetworkAdapter;

    // Handlers/Receiver/Collections
    private WifiReceiver mWifiReceiver = new WifiReceiver();
    /**
     * Taken from the application context in initWifi, and used for scanning, saved-network lookup,
     * enabling and reconnect polling.
     */
    private WifiManager mWifiManager;
    /**
     * Replaced as a whole by each scan-results broadcast, not merged.
     */
    private List<ScanResult> scanResultList;
    /**
     * Maps BSSID to SSID, so access points that share one SSID each get their own row. Only
     * WPA-capable results are added, and the shown code never removes an entry, so later scans
     * only add or overwrite.
     */
    private HashMap<String, String> mAvailableNetworkList;

    /**
     * The host activity must implement this, which onAttach enforces. The two time arguments are
     * digit-only strings in milliseconds. This fragment always passes isWifi as true.
     */
    public interface onSubmitListener {
        void submitForm(String wifiName, String testCount, String connectionTime, String
                disconnectionTime, boolean isLog, boolean isWifi);
    }

    /**
     * Counts failed checks in the connectToNetwork polling loop. connectToNetwork resets it per
     * attempt, and the loop gives up when it reaches 7.
     */
    private int inc = 0;

    /**
     * Built in the runnable posted from onCreateView, and shown by startWifiTest only if it has
     * finished loading.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * The host activity, cast in onAttach; startWifiTest hands the checked values to it.
     */
    onSubmitListener mOnSubmitListener;

    // Dialogs
    private MaterialDialog mProgressDialog;
    /**
     * Keeps its own reference to the scanning dialog, because startProgressDialog later overwrites
     * mProgressDialog with the Connecting dialog. WifiReceiver dismisses this one.
     */
    private MaterialDialog mScanningDialog;
    /**
     * Rebuilt on each loadNetwork call. A row click dismisses it before connecting.
     */
    private MaterialDialog mSsidDialog;

    // Views
    private EditText loginNetworkPassword;
    /**
     * The label text is also form state: startWifiTest reads the count and time labels back, and
     * treats placeholder text as unset.
     */
    private TextView mNetworkSelect,
            mCountSelect,
            mWifiConnectionTextView,
            mWifiDisconnectionTextView,
            mClearFieldsText,
            mStartTestText;
    /**
     * Its checked state becomes the isLog argument; clearAll resets it to checked.
     */
    private CheckBox mLogCheck;
    private RelativeLayout wifiRelativeLayout,
            wifiConnectionRelativeLayout,
            wifiDisConnectionRelativeLayout,
            testCountRelativeLayout;

    //Others
    private String connectionTime,
            disconnectionTime;
    /**
     * The raw number typed into the time dialog, before it is converted to milliseconds by the
     * chosen unit.
     */
    private long timeDelay;


    /**
     * Only inflates the layout and defers ad creation. The views are looked up later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View formView = inflater.inflate(R.layout.fragment_wifi_form, container, false);

        // Create an ad.
        formView.post(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd = new InterstitialAd(mContext);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));

                // A default request with no targeting. loadAd works in the background, and
                // isLoaded tells later whether the ad is ready.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);

            }
        });
        return formView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before startProgressDialog below, because the dialog builder uses mContext.
        mContext = getActivity();
        scanResultList = new ArrayList<>();
        mAvailableNetworkList = new HashMap<>();
        // Starts the scan before the dialog opens. The first scan-results broadcast then closes
        // the dialog through mScanningDialog.
        initWifi();

        startProgressDialog(getString(R.string.msg_scanning));
        // Copies the reference so the Connecting dialog that connectWifiNetwork opens later does
        // not replace the one the receiver dismisses.
        mScanningDialog = mProgressDialog;

        // Views initialization
        mNetworkSelect = (TextView) getActivity().findViewById(R.id.networkSelect);
        // Looked up through the host activity, not the inflated view, so each id is searched
        // across the whole activity hierarchy.
        mCountSelect = (TextView) getActivity().findViewById(R.id.iterationSelect);
        mWifiConnectionTextView = (TextView) getActivity().findViewById(R.id.wifiConnectionValue);
        mWifiDisconnectionTextView = (TextView) getActivity().findViewById(R.id.wifiDisConnectionValue);
        wifiRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.wifi);
        testCountRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.testCountLayout);
        wifiConnectionRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.wifiConnectionRelativeLayout);
        wifiDisConnectionRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.wifiDisconnectRelativeLayout);
        mLogCheck = (CheckBox) getActivity().findViewById(R.id.logCheck);

        // Found before disableButton, which changes its colour and listener.
        mStartTestText = (TextView) getActivity().findViewById(R.id.startText);
        mClearFieldsText = (TextView) getActivity().findViewById(R.id.clearText);

        // To Disable the start button untill required values are set
        disableButton();


        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When Wi-Fi is already connected, the form is filled with that network and defaults, so
        // the test can start at once.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnected()) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            // getSSID returns the name in double quotes, so "\"MyNet\"" becomes MyNet to match the
            // names shown in the list.
            String ssid = info.getSSID().replace("\"", "");
            Log.i(TAG, "loadNetwork: connected network is " + ssid);
            mNetworkSelect.setText(ssid);
            // Default count
            mCountSelect.setText("5");
            // Default connection and disconnection
            mWifiConnectionTextView.setText(" 1000 ms");
            mWifiDisconnectionTextView.setText(" 1000 ms");
            // Stored as digit-only millisecond strings, the same form that setWifiTime stores and
            // the listener contract expects. Only the labels carry the " ms" suffix.
            connectionTime = "1000";
            disconnectionTime = "1000";
            // Enable the start button now that the required values are set
            enableButton();
        }

        // Each listener keeps the view it is attached to, and onClick dispatches on that view's
        // id.
        wifiRelativeLayout.setOnClickListener(new GenericClickListener(wifiRelativeLayout));
        testCountRelativeLayout.setOnClickListener(new GenericClickListener(testCountRelativeLayout));
        wifiConnectionRelativeLayout.setOnClickListener(new GenericClickListener(wifiConnectionRelativeLayout));
        wifiDisConnectionRelativeLayout.setOnClickListener(new GenericClickListener(wifiDisConnectionRelativeLayout));
        mClearFieldsText.setOnClickListener(new GenericClickListener(mClearFieldsText));
        mStartTestText.setOnClickListener(new GenericClickListener(mStartTestText));


    }

    /**
     * Turns the radio on if needed, then asks for a scan. Results come later as a broadcast to
     * WifiReceiver, not as a return value.
     */
    private void initWifi() {
        // Wifi Manager
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // To check if wifi is enabled else enable it
        if (mWifiManager != null && !mWifiManager.isWifiEnabled())
            mWifiManager.setWifiEnabled(true);

        // Scan for wifi networks
        if (mWifiManager.isWifiEnabled())
            mWifiManager.startScan();

    }

    /**
     * Shows an indeterminate spinner at once and stores it in mProgressDialog. Any dialog already
     * stored there is not dismissed, only forgotten.
     */
    private void startProgressDialog(String progressMessage) {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.msg_please_wait)
                .theme(Theme.LIGHT)
                .content(progressMessage)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .progress(true, 0)
                .show();

    }

    /**
     * Closes only the dialog stored last. The null and isShowing checks make repeated calls
     * harmless.
     */
    private void stopProgressDialog() {
        if ((mProgressDialog!=null) && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Each call builds a fresh list and dialog from the receiver's map, in HashMap order, so rows
     * are unsorted. If no scan has reported yet, the map is empty and the dialog shows no rows.
     */
    private void loadNetwork() {

        // Wifi list to be loaded
        final HashMap<String, String> currentNetworkMap = mWifiReceiver.getAvailableNetworkList();
        // Each map entry becomes one NetworkItem holding its SSID and BSSID.
        ArrayList<NetworkItem> currentNetworkList = new ArrayList<>();
        for (String wifiBssid : currentNetworkMap.keySet()) {
            String wifiSsid = currentNetworkMap.get(wifiBssid);
            // Create object and add to the list
            currentNetworkList.add(new NetworkItem(wifiSsid, wifiBssid));
        }

        // Wifi Adapter initialisation
        mNetworkAdapter = new NetworkAdapter(mContext, currentNetworkList);
        mNetworkAdapter.setCallbacks(new NetworkAdapter.NetworkItemCallback() {
            @Override
            public void onNetworkItemClicked(int itemIndex) {
                // itemIndex is a position in the adapter's own list, which was built from the same
                // map as currentNetworkMap.
                NetworkItem item = mNetworkAdapter.mCurrentNetworkList.get(itemIndex);
                mNetworkSelect.setText(item.getWifiSSID());

                // The click is matched back by the row's BSSID, so only the access point that was
                // tapped is connected, even when others advertise the same SSID.
                for (String s : currentNetworkMap.keySet()) {
                    if (item.getWifiBSSID().equals(s)) {
                        //check if wifi is enabled
                        if (mWifiManager.isWifiEnabled()) {
                            // The list closes first, so the Connecting dialog or password dialog
                            // that follows is the only one showing.
                            mSsidDialog.dismiss();
                            connectWifiNetwork(item.getWifiSSID(), s);
                        } else {
                            mSsidDialog.dismiss();
                            Toast.makeText(mContext, R.string.msg_wifi_disabled, Toast.LENGTH_SHORT).show();
                        }
                    }
                }


            }
        });

        // Wifi Dialog list dialog
        mSsidDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.action_select_network)
                .adapter(mNetworkAdapter, null)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .negativeText(R.string.action_cancel)
                .build();

        mSsidDialog.show();

    }

    /**
     * Finds a saved configuration by SSID alone, with its quotes removed, and stops at the first
     * match. With a match, enableNetwork(id, true) asks the system to connect to it and turn off
     * the other saved networks, and then polling starts. Without a match, the user is asked for a
     * password. The BSSID is used only when polling.
     */
    private void connectWifiNetwork(String ssid, String Bssid) {
        int networkId = -1;
        boolean networkFound = false;

        //make a list of network
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        Log.i(TAG, "connectWifiNetwork: MAC " + Bssid);
        String networkSSID;

        for (WifiConfiguration configItem : list) {
            // Saved entries with no SSID are skipped, so replaceAll is never called on null.
            if (configItem.SSID == null)
                continue;
            // Remove Quotes
            networkSSID = configItem.SSID.replaceAll("\"", "");

            DebugHelper.logRequest(TAG, "networkConnect : SSID = "
                    + networkSSID
                    + " NID = " + configItem.networkId, 8);
            if (networkSSID.equals(ssid)) {
                networkId = configItem.networkId;
                networkFound = true;
                break;
            }
        }

        if (networkFound) {
            // If already configured, simply enable the same.
            mWifiManager.enableNetwork(networkId, true);
            // This Connecting dialog replaces mProgressDialog, so stopProgressDialog in the
            // polling loop closes this one and not the scanning dialog.
            startProgressDialog("Connecting...");
            connectToNetwork(ssid, Bssid);
        } else {
            addNetworkDetails(ssid, Bssid);
        }


    }

    /**
     * Asks for a passphrase, adds the network and then polls. connectToNetwork also calls it after
     * its last failed retry, from a delayed handler, which is why it checks getActivity first:
     * once the fragment is detached it does nothing.
     */
    private void addNetworkDetails(final String ssid, final String Bssid) {
        if (getActivity() != null) {
            final MaterialDialog networkDialog = new MaterialDialog.Builder(mContext)
                    .title(ssid)
                    .theme(Theme.LIGHT)
                    .customView(R.layout.network_dialog, true)
                    .positiveText(R.string.action_submit)
                    .negativeText(R.string.action_cancel)
                    .negativeColor(getActivity().getTitleColor())
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Reads the shared loginNetworkPassword field, which this method
                            // points at this dialog's password box before the dialog is shown. The
                            // text is passed without trimming.
                            configureNetwork(ssid, loginNetworkPassword.getText().toString());

                            connectToNetwork(ssid, Bssid);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .build();

            // Submit starts disabled and is turned on by the watcher below.
            final View positiveAction = networkDialog.getActionButton(DialogAction.POSITIVE);
            positiveAction.setEnabled(false);
            loginNetworkPassword = (EditText) networkDialog.getCustomView().findViewById(R.id.password);
            loginNetworkPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A WPA passphrase must be at least 8 characters. The check trims spaces at
                    // both ends, so "  abcdefgh " passes, while "abc" keeps Submit disabled.
                    positiveAction.setEnabled(s.toString().trim().length() >= 8);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            CheckBox showPassword = (CheckBox) networkDialog.getCustomView().findViewById(R.id.showPassword);
            showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the password as plain text. Unchecked restores the masking by
                    // setting both the input type and the transformation method back.
                    loginNetworkPassword.setInputType(!isChecked ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                            : InputType.TYPE_CLASS_TEXT);
                    loginNetworkPassword.setTransformationMethod(!isChecked ? PasswordTransformationMethod.getInstance()
                            : null);
                }
            });

            networkDialog.show();
        }

    }

    /**
     * Adds a WPA/WPA2-PSK configuration and asks the system to connect to it. SSID and key are
     * wrapped in double quotes, as WifiConfiguration expects for plain-text values. addNetwork
     * returns the new network id, or -1 if it was rejected, and that id is returned;
     * addNetworkDetails ignores it.
     */
    public int configureNetwork(String ssid, String password) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        wifiConfiguration.preSharedKey = "\"" + password + "\"";
        // Marks the network as hidden, so the system probes for it by name instead of waiting for
        // it to appear in a scan.
        wifiConfiguration.hiddenSSID = true;
        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        // For Wpa
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);

        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

        int res = wifiManager.addNetwork(wifiConfiguration);
        wifiManager.enableNetwork(res, true);
        return res;
    }

    /**
     * Polls the connection: the first check comes after 4000 ms, and each failed check adds 1 to
     * inc, calls reconnect and checks again 2000 ms later. Checks therefore fall at 4, 6, 8, 10,
     * 12, 14 and 16 s; at the seventh failure inc reaches 7, the dialog closes and the password
     * dialog opens again. Success also closes the dialog and simply stops posting.
     */
    private void connectToNetwork(final String ssid, final String Bssid) {
        // Delay time to connect to the network
        final long delay = 4000;
        // The Handler binds to the looper of the calling thread, here the UI thread, so the
        // runnable can touch dialogs directly.
        final Handler handler = new Handler();
        // Each connection attempt gets its own retry budget
        inc = 0;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                // Without connection info the check returns without re-posting, so polling ends
                // here. A BSSID still missing while the device associates counts as a failed check.
                if (wifiInfo == null || wifiInfo.getSSID() == null) {
                    return;
                }
                // Turns the integer address into dotted form, for logging and for the
                // private-range pattern check.
                String oip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                DebugHelper.logRequest(TAG, "run : WifiInfo SSID = "
                        + wifiInfo.getSSID() + " Expected = " + ssid + " IP Addr = " + oip, 8);
                // Success requires the exact BSSID picked from the list, a completed supplicant
                // handshake, and an address in a private range.
                if (Bssid.equals(wifiInfo.getBSSID()) && wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                    // Associated and authenticated but without a private address yet, for example
                    // before an address has been assigned. This counts as a failed check and is
                    // retried like any other.
                    if (oip.matches(ApplicationConstants.PRIVATE_ADDRESS_PATTERN)) {
                        DebugHelper.logRequest(TAG, "The network " + ssid
                                + " was enabled", 8);
                        // Success: nothing is posted again, so polling ends here.
                        stopProgressDialog();
                    } else {
                        inc++;
                        DebugHelper.logRequest(TAG, "The Reconnect Loop has run for "
                                + inc
                                + " times", 8);
                        if (inc >= 7) {
                            DebugHelper.logRequest(TAG, "The network " + ssid
                                    + " could not be enabled", 8);
                            stopProgressDialog();
                            addNetworkDetails(ssid, Bssid);
                            // The runnable is running, so nothing of it is queued. The loop really
                            // ends because no new post is made on this path.
                            handler.removeCallbacks(this);
                        } else {
                            mWifiManager.reconnect();
                            handler.postDelayed(this, 2000);
                        }
                    }
                } else {
                    // Either the wrong access point or an unfinished handshake. It uses the same
                    // budget of retries as the branch above.
                    inc++;
                    DebugHelper.logRequest(TAG, "The Reconnect Loop has run for "
                            + inc
                            + " times", 8);
                    if (inc >= 7) {
                        DebugHelper.logRequest(TAG, "The network " + ssid
                                + " could not be enabled", 8);
                        stopProgressDialog();
                        addNetworkDetails(ssid, Bssid);
                        handler.removeCallbacks(this);
                    } else {
                        mWifiManager.reconnect();
                        handler.postDelayed(this, 2000);
                    }
                }
            }
        }, delay);

    }

    /**
     * A single-choice list from an array resource, with row 2 selected first. Choosing row 7 opens
     * a free-number input instead of taking the row's text. Returning true lets the dialog accept
     * the choice.
     */
    private void loadCountOption() {
        final MaterialDialog iterationCountDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.title_select_iteration_count)
                .items(R.array.iteratioonOption)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .theme(Theme.LIGHT)
                .widgetColorRes(R.color.button_color)
                .itemsCallbackSingleChoice(2, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 7)
                            customCountInput();
                        else {
                            mCountSelect.setText(text.toString());
                            enableButton();
                        }
                        return true;
                    }
                })
                .positiveText(android.R.string.ok)
                .build();

        iterationCountDialog.show();
    }

    /**
     * Takes a count from a number-only field. Passing false for empty input keeps Submit disabled
     * while the field is blank. The digits are stored only as the count label's text.
     */
    private void customCountInput() {
        MaterialDialog inputDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.title_set_count)
                .positiveText(R.string.action_submit)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getString(R.string.hint_count), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        mCountSelect.setText(input.toString());
                        enableButton();
                    }
                })
                .build();

        inputDialog.show();

    }


    /**
     * Greys out the start label and removes its listener, so taps do nothing until enableButton
     * runs.
     */
    private void disableButton() {
        mStartTestText.setTextColor(getResources().getColor(R.color.grey_600));
        mStartTestText.setOnClickListener(null);
    }

    /**
     * Each call attaches a new listener that replaces the old one, so calling it again changes
     * nothing else.
     */
    private void enableButton() {
        mStartTestText.setTextColor(getResources().getColor(R.color.button_color));
        mStartTestText.setOnClickListener(new GenericClickListener(mStartTestText));
    }

    /**
     * One dialog serves both times. isDisconnection picks the title, and whether the result goes
     * to disconnectionTime and its label or to connectionTime and its label.
     */
    private void setWifiTime(final boolean isDisconnection) {
        String titleMessage = getString(R.string.title_set_wifi_connection_time);
        if (isDisconnection) {
            titleMessage = getString(R.string.title_set_wifi_disconnection_time);
        }

        MaterialDialog inputDialog = new MaterialDialog.Builder(mContext)
                .title(titleMessage)
                .customView(R.layout.dialog_custom_time_picker, false)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .positiveText(R.string.action_submit)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        final EditText time = (EditText) dialog.findViewById(R.id.timeGiven);
                        final Spinner timeUnits = (Spinner) dialog.findViewById(R.id.timeUnits_spinner);
                        // Submit stays disabled while the field is empty, so it holds a number.
                        timeDelay = Long.parseLong(time.getText().toString());
                        // The spinner positions follow the items array built below: 0 is
                        // milliseconds, 1 is seconds, 2 is minutes. For example, 2 with Minutes
                        // gives convertedTime 120000 and the label "2 min". A number too long to
                        // fit in a long makes parseLong throw.
                        int spinnervalue = timeUnits.getSelectedItemPosition();
                        String timeDelayInUnits = "";
                        long convertedTime = 0;
                        Log.i(TAG, "onPositive: " + timeDelay);
                        if (spinnervalue == 0) {
                            Log.i(TAG, "onItemSelected: 3 ");
                            timeDelayInUnits = timeDelay + " ms ";
                            convertedTime = timeDelay;
                        } else if (spinnervalue == 1) {
                            convertedTime = TimeUnit.SECONDS.toMillis(timeDelay);
                            timeDelayInUnits = timeDelay + " sec";
                            Log.i(TAG, "onItemSelected: 2 " + convertedTime);
                        } else if (spinnervalue == 2) {
                            convertedTime = TimeUnit.MINUTES.toMillis(timeDelay);
                            timeDelayInUnits = timeDelay + " min";
                            Log.i(TAG, "onItemSelected: 1 " + convertedTime);
                        }

                        // Writes both the millisecond string and the label. startWifiTest checks
                        // the label to decide whether a time is set, and sends the string.
                        if (isDisconnection) {
                            disconnectionTime = String.valueOf(convertedTime);
                            mWifiDisconnectionTextView.setText(timeDelayInUnits);
                        } else {
                            connectionTime = String.valueOf(convertedTime);
                            mWifiConnectionTextView.setText(timeDelayInUnits);
                        }

                    }
                })
                .build();

        // Submit starts disabled and turns on as soon as the field holds any text, which is what
        // the parse in onPositive relies on.
        final View positiveAction = inputDialog.getActionButton(DialogAction.POSITIVE);
        positiveAction.setEnabled(false);
        final EditText inputTime = (EditText) inputDialog.findViewById(R.id.timeGiven);
        inputTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // getText().toString() gives a string, so the empty check is the one that decides.
                if (inputTime.getText().toString() == null || inputTime.getText().toString().isEmpty()) {
                    positiveAction.setEnabled(false);
                } else
                    positiveAction.setEnabled(true);

            }
        });
        // Populate the time unit drop-down
        final Spinner dropdown = (Spinner) inputDialog.findViewById(R.id.timeUnits_spinner);
        // This order must stay the same as the spinnervalue branches in onPositive.
        String[] items = new String[]{"MilliSeconds", "Seconds", "Minutes"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);
        // Nothing happens when the selection changes; the unit is read only when Submit is
        // pressed.
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        inputDialog.show();

    }

    /**
     * Shows the ad if it has loaded, then checks in this order: Wi-Fi is on, a count is chosen,
     * the connection time is set, the disconnection time is set. The first check that fails shows
     * its toast and stops. When all pass, the values go to the host activity, with isWifi always
     * true.
     */
    private void startWifiTest() {
        if (mInterstitialAd.isLoaded())
            mInterstitialAd.show();

        String currentWifiName = "";
        String testCount = "";
        String wifiConnectionTime = "";
        String disconnectionTime = "";
        boolean isLog = false;

        if (mWifiManager.isWifiEnabled()) {
            currentWifiName = mNetworkSelect.getText().toString();
            testCount = mCountSelect.getText().toString();
            wifiConnectionTime = connectionTime;
            // This local variable holds the label text and hides the field of the same name. The
            // millisecond value was already copied into wifiConnectionTime.
            String connectionTime = mWifiConnectionTextView.getText().toString();

            // A time counts as set only when its label is neither empty nor still showing the
            // literal "Set Time" placeholder.
            if (connectionTime != null && !connectionTime.isEmpty() && !connectionTime.contains("Set Time"))
                if (wifiConnectionTime != null && !wifiConnectionTime.isEmpty()) {
                    // Strips non-digits and parses again, e.g. "120000" stays "120000". Parsed as a
                    // long, as the dialog stores it, so long times in minutes fit.
                    wifiConnectionTime = String.valueOf(Long.parseLong(wifiConnectionTime.replaceAll("[\\D]", ""))).trim();
                    Log.i(TAG, "startWifiTest: connection time " + wifiConnectionTime);
                }

            // The local disconnectionTime hides the field, so the field is reached through the
            // outer instance.
            disconnectionTime = FormFragment.this.disconnectionTime;
            String disconnectTime = mWifiDisconnectionTextView.getText().toString();
            if (disconnectTime != null && !disconnectTime.isEmpty() && !disconnectTime.contains("Set Time")) {
                if (disconnectionTime != null && !disconnectionTime.isEmpty()) {
                    disconnectionTime = String.valueOf(Long.parseLong(disconnectionTime.replaceAll("[\\D]", ""))).trim();
                    Log.i(TAG, "startWifiTest: disconnection time " + disconnectionTime);
                }
            }


            isLog = mLogCheck.isChecked();


            // The count is compared with the literal "Select Count" placeholder, the same way the
            // time labels are compared with "Set Time".
            if (!testCount.isEmpty() && !testCount.contains("Select Count")) {
                if (!connectionTime.isEmpty() && !connectionTime.contains("Set Time")) {
                    if (!disconnectTime.isEmpty() && !disconnectTime.contains("Set Time")) {
                        // Call back with details
                        mOnSubmitListener.submitForm(currentWifiName, testCount, wifiConnectionTime,
                                disconnectionTime, isLog, true);
                    } else
                        Toast.makeText(mContext, R.string.msg_set_disconnection_time, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, R.string.msg_set_connection_time, Toast.LENGTH_SHORT).show();


            } else
                Toast.makeText(mContext, R.string.msg_select_testcount, Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(mContext, R.string.msg_wifi_disabled, Toast.LENGTH_SHORT).show();


    }


    /**
     * Puts back every placeholder and clears the stored millisecond strings, so startWifiTest will
     * refuse to start. The scanned network map is left as it is.
     */
    private void clearAll() {
        mNetworkSelect.setText(R.string.action_select_network);
        mCountSelect.setText(R.string.action_select_count);
        mLogCheck.setChecked(true);
        mWifiConnectionTextView.setText(R.string.action_set_time);
        mWifiDisconnectionTextView.setText(R.string.action_set_time);
        connectionTime = "";
        disconnectionTime = "";
        disableButton();
    }

    /**
     * The failed cast is rethrown with the activity's name, so a host that does not implement
     * onSubmitListener fails on attach, not when the form is submitted.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnSubmitListener = (onSubmitListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement interface");
        }

    }


    /**
     * Registers for scan results and supplicant state changes for as long as the fragment is
     * resumed; onPause undoes this.
     */
    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(mWifiReceiver, intentFilter);

        // Compare the connected network with the selected one
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID().replace("\"", "");
            // The result of this comparison is only logged; the form is not changed.
            if (ssid.equals(mNetworkSelect.getText()))
                Log.i(TAG, "onResume: connected and selected network are same");
            else {
                Log.i(TAG, "onResume: connected and selected network are different " + ssid);
                Log.i(TAG, "onResume: updating the network");
            }
        }
    }

    /**
     * Unregisters the same receiver registered in onResume, so the two calls must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mWifiReceiver);
    }

    /**
     * Handles two broadcasts: scan results fill the shared network map and close the scanning
     * dialog, and supplicant changes record an authentication error. authFailed is cleared at the
     * start of each broadcast, so it only reflects the most recent one.
     */
    private class WifiReceiver extends BroadcastReceiver {
        boolean authFailed = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            authFailed = false;
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                // getScanResults gives the results of the latest scan, which replace the previous
                // list.
                scanResultList = mWifiManager.getScanResults();
                for (ScanResult result : scanResultList)
                    if (result.capabilities.contains("WPA")) {
                        mAvailableNetworkList.put(result.BSSID, result.SSID);
                    }
                // The first scan result closes the scanning dialog opened in onActivityCreated. A
                // Connecting dialog shown later stays up through further scans.
                mScanningDialog.dismiss();
            } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // Defaults to -1 when the broadcast carries no error.
                final int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                    // Do not get IP / do anything if Authentication fails.
                    authFailed = true;
                }

            }

        }

        /**
         * Returns the fragment's shared map itself, so loadNetwork sees every entry added so far.
         */
        public HashMap<String, String> getAvailableNetworkList() {
            return mAvailableNetworkList;
        }

        public boolean hasAuthenticationFailed() {
            return authFailed;
        }
    }

    /**
     * One class handles clicks for all six controls. It switches on the view it was built with,
     * not on the clicked view v, so each instance must be attached to the same view it holds.
     */
    private class GenericClickListener implements View.OnClickListener {
        private View view;

        public GenericClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            switch (view.getId()) {
                case R.id.wifi:
                    loadNetwork();
                    break;

                case R.id.testCountLayout:
                    loadCountOption();
                    break;
                case R.id.wifiConnectionRelativeLayout:
                    setWifiTime(false);
                    break;
                case R.id.wifiDisconnectRelativeLayout:
                    setWifiTime(true);
                    break;

                case R.id.clearText:
                    clearAll();
                    break;

                case R.id.startText:
                    startWifiTest();
                    break;
            }
        }
    }
}
