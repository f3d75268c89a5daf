package com.ralnoro.wificonnect.helpers;

import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ralnoro.wificonnect.R;

/**
 * Helper class for the small jobs the screens share: toasts, the progress dialog, Wi-Fi channels
 * and distances on the map.
 */
public class ProcessHelper {

    private static final String TAG = "ProcessHelper";

    private Context mContext;
    private MaterialDialog mProgressDialog;

    public ProcessHelper(Context context) {
        mContext = context;
    }

    public void showStyleableToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Indeterminate progress dialog, built as FormFragment builds its own.
     */
    public void showProgressDialog(String progressMessage) {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.msg_please_wait)
                .theme(Theme.LIGHT)
                .content(progressMessage)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .progress(true, 0)
                .show();
    }

    public void closeProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Wi-Fi channel of a 2.4 GHz or 5 GHz frequency in MHz, e.g. 2437 gives 6 and 5180 gives 36;
     * -1 for any other frequency.
     */
    public int frequencyToChannel(int frequency) {
        if (frequency == 2484)
            return 14;
        if (frequency >= 2412 && frequency < 2484)
            return (frequency - 2407) / 5;
        if (frequency >= 5000 && frequency <= 5900)
            return (frequency - 5000) / 5;
        return -1;
    }

    public float getDistanceBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
