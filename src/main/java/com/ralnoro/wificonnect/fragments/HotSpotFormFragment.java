/*
 * A form fragment collects a test count, a connection delay and a disconnection delay, and passes
 * them to the host activity through onStartListener.submitForm when Start is tapped.
 * onActivityCreated finds the views through the activity and gives each one a
 * GenericClickListener. That listener picks an action from the id of the view it was built with:
 * the count dialog, one of the time dialogs, clearing, starting, or the hotspot dialog. Each time
 * dialog stores the delay in milliseconds as a string field and writes the value with its unit to
 * a label, and startWifiTest validates those labels before sending the stored strings. A separate
 * dialog takes an SSID and password and enables an access point through WifiManager methods found
 * by reflection.
 */
package com.ralnoro.wificonnect.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class HotSpotFormFragment extends Fragment {

    private static final String TAG = "HotSpotFormFragment";
    private Context mContext;
    private TextView mCountSelect;
    private TextView mWifiDissconnectionTextView, mWifiConnectionTextView;
    private InterstitialAd mInterstitialAd;
    /**
     * Set only in onAttach by casting the host activity, and called by startWifiTest once all
     * three inputs pass validation.
     */
    onStartListener mOnSubmitListener;
    private RelativeLayout testCountRelativeLayout, wifiConnectionRelativeLayout,
            wifiDisConnectionRelativeLayout;
    private TextView wifiStartTestText;
    private CheckBox mLogCheck;
    /**
     * Raw number typed in the last submitted time dialog, before unit conversion; each submit
     * overwrites it.
     */
    private long timeDelay;
    /**
     * Delays in milliseconds as decimal strings, for example "5000" after entering 5 seconds;
     * clearAll sets both to an empty string.
     */
    private String connectionTime;
    private String disconnectionTime;
    private RelativeLayout configureHotspotLayout;
    private TextView configureHotspot;
    /**
     * Hold the configure dialog's input views after its submit; they stay null until the first
     * submit.
     */
    private EditText ssid;
    private EditText password;
    private WifiManager mWifiManager;
    private TextView clearFieldsButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, so the container only supplies layout parameters.
        View formView = inflater.inflate(R.layout.fragment_hotspot_form, container,
                false);
        // Posted so that it runs after this method returns, because mContext, which the
        // InterstitialAd constructor takes, is only assigned in onActivityCreated, and
        // onActivityCreated runs after onCreateView.
        formView.post(new Runnable() {
            @Override
            public void run() {
                // A new ad is created and loaded each time the view is created; startWifiTest
                // shows it only if loading has finished.
                mInterstitialAd = new InterstitialAd(mContext);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
        return formView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is the host activity, and every dialog builder and toast below uses it.
        mContext = getActivity();
        mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // Views are looked up in the activity's hierarchy rather than in this fragment's view, so
        // these ids must resolve there.
        mCountSelect = (TextView) getActivity().findViewById(R.id.iterationSelect);
        mWifiConnectionTextView = (TextView) getActivity().findViewById(R.id.wifiConnectionValue);
        mWifiDissconnectionTextView = (TextView) getActivity().findViewById(R.id.wifiDisConnectionValue);
        configureHotspot = (TextView) getActivity().findViewById(R.id.configure_hotspot);
        testCountRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.testCountLayout);
        wifiConnectionRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.wifiConnectionRelativeLayout);
        wifiDisConnectionRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.wifiDisconnectRelativeLayout);
        configureHotspotLayout = (RelativeLayout) getActivity().findViewById(R.id.configure_hotspot_layout);
        mLogCheck = (CheckBox) getActivity().findViewById(R.id.logCheck);
        wifiStartTestText = (TextView) getActivity().findViewById(R.id.startText);
        clearFieldsButton = (TextView) getActivity().findViewById(R.id.clearText);
        // Each listener gets the view whose id decides its action; onClick ignores the view it is
        // passed.
        testCountRelativeLayout.setOnClickListener(new GenericClickListener(testCountRelativeLayout));
        wifiConnectionRelativeLayout.setOnClickListener(new GenericClickListener(wifiConnectionRelativeLayout));
        wifiDisConnectionRelativeLayout.setOnClickListener(new GenericClickListener(wifiDisConnectionRelativeLayout));
        clearFieldsButton.setOnClickListener(new GenericClickListener(clearFieldsButton));
        wifiStartTestText.setOnClickListener(new GenericClickListener(wifiStartTestText));
        // This listener is built with the configureHotspot text view, so a tap anywhere on the
        // layout matches the configure_hotspot case.
        configureHotspotLayout.setOnClickListener(new GenericClickListener(configureHotspot));
        // The default labels come with the same times in the fields, so Start passes 1000 ms
        // until a time dialog is submitted.
        mCountSelect.setText("5");
        mWifiConnectionTextView.setText(" 1000 ms");
        mWifiDissconnectionTextView.setText(" 1000 ms");
        connectionTime = "1000";
        disconnectionTime = "1000";
    }

    /**
     * Shows the preset counts as a single-choice list with index 2 preselected; picking a preset
     * writes its text to the count label and re-enables Start.
     */
    private void loadCountOption() {
        MaterialDialog iterationCountDialog
                = new MaterialDialog.Builder(mContext)
                .title(R.string.title_select_iteration_count)
                .items(R.array.iteratioonOption)
                .theme(Theme.LIGHT)
                .widgetColorRes(R.color.button_color)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .itemsCallbackSingleChoice(2, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Index 7 opens the free-number dialog instead of using the item text as
                        // the count.
                        if (which == 7) {
                            customCountInput();
                        } else {
                            mCountSelect.setText(text.toString());
                            enableButton();
                        }
                        // Returning true accepts the selection.
                        return true;
                    }
                })
                .positiveText(android.R.string.ok)
                .build();
        iterationCountDialog.show();
    }

    /**
     * Number-only input; the false argument is MaterialDialogs' allowEmptyInput, so an empty value
     * cannot be submitted.
     */
    private void customCountInput() {
        new MaterialDialog.Builder(mContext)
                .title(R.string.title_set_count)
                .positiveText(R.string.action_submit)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("Count ", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The count is kept only as label text, and startWifiTest reads it back
                        // from the label.
                        mCountSelect.setText(input.toString());
                        enableButton();
                    }
                }).show();
    }

    /**
     * Greys Start and removes its listener, so taps do nothing until enableButton; clearAll calls
     * this.
     */
    private void disableButton() {
        wifiStartTestText.setTextColor(getResources().getColor(R.color.grey_600));
        wifiStartTestText.setOnClickListener(null);
    }

    /**
     * Restores the colour and attaches a fresh listener; called after every count choice, preset
     * or typed.
     */
    private void enableButton() {
        wifiStartTestText.setTextColor(getResources().getColor(R.color.button_color));
        wifiStartTestText.setOnClickListener(new GenericClickListener(wifiStartTestText));
    }

    /**
     * Builds one time dialog for both directions; isDisconnection picks the title and which field
     * and label onPositive writes.
     */
    private void setWifiTime(final boolean isDisconnection) {
        String titleMessage = getString(R.string.title_set_hotspot_connection_time);
        if (isDisconnection) {
            titleMessage = getString(R.string.title_set_hotspot_disconnection_time);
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
                        EditText time_given = (EditText) dialog.findViewById(R.id.timeGiven);
                        Spinner timeUnits_spinner = (Spinner) dialog.findViewById(R.id.timeUnits_spinner);
                        // The dialog opens with submit disabled, and the watcher below keeps it
                        // disabled while the field is empty.
                        timeDelay = Long.parseLong(time_given.getText().toString());
                        // Positions follow the items array filled further down: 0 is milliseconds,
                        // 1 is seconds, 2 is minutes.
                        int spinnervalue = timeUnits_spinner.getSelectedItemPosition();
                        long convertedTime = 0;
                        String timeDelayInUnits = "";
                        Log.i(TAG, "onPositive: " + timeDelay);
                        if (spinnervalue == 0) { //MilliSeconds
                            Log.i(TAG, "onItemSelected: 3 ");
                            timeDelayInUnits = timeDelay + " ms ";
                            convertedTime = timeDelay;
                        } else if (spinnervalue == 1) {//Seconds
                            // Example: 5 with Seconds gives 5000 ms and the label "5 sec"; 2 with
                            // Minutes gives 120000 ms and the label "2 min".
                            convertedTime = TimeUnit.SECONDS.toMillis(timeDelay);
                            timeDelayInUnits = timeDelay + " sec";
                            Log.i(TAG, "onItemSelected: 2 " + convertedTime);
                        } else if (spinnervalue == 2) {//Minutes
                            convertedTime = TimeUnit.MINUTES.toMillis(timeDelay);
                            timeDelayInUnits = timeDelay + " min";
                            Log.i(TAG, "onItemSelected: 1 " + convertedTime);
                        }
                        // The field keeps milliseconds while the label keeps the chosen unit, so
                        // after 2 minutes the field is "120000" and the label reads "2 min".
                        if (isDisconnection) {
                            disconnectionTime = String.valueOf(convertedTime);
                            mWifiDissconnectionTextView.setText(timeDelayInUnits);
                        } else {
                            connectionTime = String.valueOf(convertedTime);
                            mWifiConnectionTextView.setText(timeDelayInUnits);
                        }
                    }
                })
                .build();
        // The button and the time field are taken from the built dialog so they can be wired
        // before show.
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
                // getText().toString() never returns null, so the emptiness test alone decides
                // whether submit is enabled.
                if (inputTime.getText().toString() != null && !inputTime.getText().toString().isEmpty()) {
                    positiveAction.setEnabled(true);
                } else {
                    positiveAction.setEnabled(false);
                }
            }
        });
        // The spinner is filled here, after build; onPositive reads only its selected position
        // when submit is pressed.
        final Spinner dropdown = (Spinner) inputDialog.findViewById(R.id.timeUnits_spinner);
        // Create an ArrayAdapter from the time unit names
        String[] items = new String[]{"MilliSeconds", "Seconds", "Minutes"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (mContext, android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);
        // The listener does nothing; the unit is read once, on submit.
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
     * Validates in a fixed order (count, connection time, disconnection time), shows a toast for
     * the first one that fails, and calls submitForm only when none fails.
     */
    private void startWifiTest() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        String testCount = mCountSelect.getText().toString();
        // The field value is captured before the local connectionTime below shadows the field with
        // the label text.
        String wifiConnectionTime = connectionTime;
        String connectionTime = mWifiConnectionTextView.getText().toString();
        // Normalisation runs only when the label holds a set time and the stored string is
        // non-empty; after clearAll the field is "" and this block is skipped.
        if (connectionTime != null && !connectionTime.isEmpty() &&
                !connectionTime.contains("Set Time") && wifiConnectionTime != null
                && !wifiConnectionTime.isEmpty()) {
            // Strips non-digits and reparses as a long, as the dialog stores it. Example: "120000"
            // stays "120000".
            wifiConnectionTime = String.valueOf(Long.parseLong(wifiConnectionTime.replaceAll(
                    "[\\D]", ""))).trim();
            Log.i(TAG, "startWifiTest: connection time " + wifiConnectionTime);
        }
        // Same shadowing as for the connection time: the field goes into wifiDisconnectionTime,
        // the label into the local disconnectionTime.
        String wifiDisconnectionTime = disconnectionTime;
        String disconnectionTime = mWifiDissconnectionTextView.getText().toString();
        if (disconnectionTime != null && !disconnectionTime.isEmpty() &&
                !disconnectionTime.contains("Set Time")
                && wifiDisconnectionTime != null && !wifiDisconnectionTime.isEmpty()) {
            wifiDisconnectionTime = String.valueOf(Long.parseLong(wifiDisconnectionTime
                    .replaceAll("[\\D]", ""))).trim();
            Log.i(TAG, "startWifiTest: disconnection time " + wifiDisconnectionTime);
        }
        boolean isLog = mLogCheck.isChecked();
        boolean isTestCountEmpty = false;
        boolean isConnectionTimeEmpty = false;
        boolean isDisconnectionTimeEmpty = false;
        // Placeholders are detected by the literal texts "Select Count" and "Set Time" inside the
        // label strings.
        if (testCount.isEmpty() || testCount.contains("Select Count")) {
            Toast.makeText(mContext, R.string.msg_select_testcount, Toast.LENGTH_SHORT).show();
            isTestCountEmpty = true;
        } else if (connectionTime.isEmpty() || connectionTime.contains("Set Time")) {
            Toast.makeText(mContext, R.string.msg_set_connection_time,
                    Toast.LENGTH_SHORT).show();
            isConnectionTimeEmpty = true;
        } else if (disconnectionTime.isEmpty() || disconnectionTime.contains("Set Time")) {
            Toast.makeText(mContext, R.string.msg_set_disconnection_time,
                    Toast.LENGTH_SHORT).show();
            isDisconnectionTimeEmpty = true;
        }
        // The else-if chain sets at most one flag, so this test passes exactly when none of the
        // three checks failed.
        if (!isTestCountEmpty && !isConnectionTimeEmpty && !isDisconnectionTimeEmpty) {
            // The network is always null and isWifi always false from this form.
            mOnSubmitListener.submitForm(null, testCount, wifiConnectionTime,
                    wifiDisconnectionTime, isLog, false);
        }
    }

    /**
     * Returns the form to placeholder labels, checks the log box again, and disables Start until a
     * count is chosen again.
     */
    private void clearAll() {
        mCountSelect.setText(R.string.action_select_count);
        mLogCheck.setChecked(true);
        mWifiConnectionTextView.setText(R.string.action_set_time);
        mWifiDissconnectionTextView.setText(R.string.action_set_time);
        // Empty strings make startWifiTest skip normalisation, and the placeholder labels then
        // stop the submit.
        connectionTime = "";
        disconnectionTime = "";
        disableButton();
    }

    /**
     * One listener class serves every clickable view, and its action depends on the id of the view
     * given to the constructor.
     */
    private class GenericClickListener implements View.OnClickListener {

        private View view;

        public GenericClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Ids that match no case fall to default and do nothing.
            switch (view.getId()) {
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
                case R.id.configure_hotspot:
                    displayConfigureDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // ClassCastException carrying the activity's text.
            mOnSubmitListener = (HotSpotFormFragment.onStartListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement interface");
        }
    }

    /**
     * Shows a custom layout with SSID and password inputs; submit reads both as plain strings and
     * passes them to configureHotspot.
     */
    public void displayConfigureDialog() {
        MaterialDialog configureHotspot = new MaterialDialog.Builder(mContext)
                .title(R.string.action_configure_hotspot)
                .customView(R.layout.configure_hotspot, false)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .positiveText(R.string.action_submit)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The views are stored in the ssid and password fields, which
                        // configureHotspot's parameters of the same names shadow.
                        ssid = (EditText) dialog.findViewById(R.id.input_ssid);
                        password = (EditText) dialog.findViewById(R.id.input_password);
                        Log.e(TAG, "onPositive: ssid is " + ssid.getText().toString());
                        configureHotspot(ssid.getText().toString(), password.getText().toString());
                    }
                })
                .build();

        configureHotspot.show();
    }

    /**
     * Turns client Wi-Fi off if it is on, builds a WPA/RSN pre-shared-key configuration, enables
     * the access point, then polls its status and reads back the active configuration. Any
     * exception from lookup, invocation, casting or sleeping ends in the catch, which logs it and
     * shows a toast.
     */
    public void configureHotspot(String ssid, String password) {
        boolean apStatus = false;

        if (mWifiManager.isWifiEnabled()) {
            // Client Wi-Fi is switched off before the access point is requested, and it is not
            // switched back on here.
            mWifiManager.setWifiEnabled(false);
        }
        WifiConfiguration netConfig = new WifiConfiguration();

        // SSID and key are stored exactly as typed, with no quoting added.
        netConfig.SSID = ssid;
        netConfig.preSharedKey = password;
        netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        // The hotspot API is hidden, so it is reached through reflection
        try {
            Method setWifiApMethod = mWifiManager.getClass()
                    .getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // The reflected call returns an Object, which is cast to Boolean and unboxed.
            apStatus = (Boolean) setWifiApMethod.invoke(mWifiManager, netConfig, true);

            Method isWifiApEnabledmethod = mWifiManager.getClass().getMethod("isWifiApEnabled");
            // Waits about a second at most, so an access point the system does not enable no
            // longer holds the screen for ever.
            for (int i = 0; i < 10 && !(Boolean) isWifiApEnabledmethod.invoke(mWifiManager); i++) {
                Thread.sleep(100);
            }
            Method getWifiApStateMethod = mWifiManager.getClass().getMethod("getWifiApState");
            int apstate = (Integer) getWifiApStateMethod.invoke(mWifiManager);
            Method getWifiApConfigurationMethod = mWifiManager.getClass()
                    .getMethod("getWifiApConfiguration");
            // netConfig is replaced by the configuration the system reports, so the logged SSID is
            // the active one rather than the argument.
            netConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(mWifiManager);
            Log.e("CLIENT", "\nSSID:" + netConfig.SSID + "\n");
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            Toast.makeText(mContext, R.string.msg_hotspot_not_configured, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The host activity implements this interface; arguments arrive as network name, count,
     * connection time in ms, disconnection time in ms, log flag and Wi-Fi flag.
     */
    public interface onStartListener {
        void submitForm(String wifiName, String testCount, String connectionTime,
                        String disconnectionTime, boolean isLog, boolean isWifi);
    }
}
