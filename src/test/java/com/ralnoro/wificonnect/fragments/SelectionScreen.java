package com.ralnoro.wificonnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.activites.SelectionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

/**
 * Drives SelectionActivity as a person does: taps, the dialogs they open, and the main looper
 * while a test run's worker thread goes on.
 */
class SelectionScreen {

    SelectionActivity activity;

    private final ActivityController<SelectionActivity> mController;
    private Set<Thread> mThreadsBeforeStart;

    SelectionScreen(boolean isWifi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionActivity.class)
                .putExtra(SelectionActivity.SELECTION_ACTIVITY_CHOICE_INTENT, isWifi);
        mController = Robolectric.buildActivity(SelectionActivity.class, intent).setup();
        activity = mController.get();
    }

    /**
     * Recreates the activity from its saved state, as a configuration change does.
     */
    void recreate() {
        activity = mController.recreate().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    MaterialDialog click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
        return latestDialog();
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    Fragment shown() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    void setCount(int position) {
        MaterialDialog dialog = click(R.id.testCountLayout);
        dialog.setSelectedIndex(position);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    void setCustomCount(String count) {
        setCount(7);
        MaterialDialog custom = latestDialog();
        custom.getInputEditText().setText(count);
        custom.getActionButton(DialogAction.POSITIVE).performClick();
    }

    void setTime(int rowId, String value, int unit) {
        MaterialDialog dialog = click(rowId);
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.timeGiven)).setText(value);
        ((Spinner) dialog.findViewById(R.id.timeUnits_spinner)).setSelection(unit);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Submits the form as the forms do, with the same time connected and disconnected.
     */
    void start(String network, String testCount, String time, boolean isLog, boolean isWifi) {
        mThreadsBeforeStart = Thread.getAllStackTraces().keySet();
        activity.submitForm(network, testCount, time, time, isLog, isWifi);
        idle();
    }

    /**
     * Runs the main looper, a second of its clock a step, while the worker thread runs.
     */
    void runUntilLogHas(String words) throws Exception {
        for (int i = 0; i < 500 && !text(R.id.logText).contains(words); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(text(R.id.logText), text(R.id.logText).contains(words));
    }

    /**
     * Answers Yes to the closing dialog and reads the journal that the email carries.
     */
    String emailedJournal() throws Exception {
        idle();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File journal = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        return new String(Files.readAllBytes(journal.toPath()));
    }

    /**
     * Stop ends the run's thread before the run completes; Go back returns to the form. The run's
     * times must be long enough that its thread doesn't post faster than the main looper draws.
     */
    void assertStopAndGoBackEndTheRun(String runningWords, Class<? extends Fragment> form) throws Exception {
        runUntilLogHas(runningWords);
        Thread worker = worker();
        activity.findViewById(R.id.stopButton).performClick();
        assertEnds(worker);
        idle();
        assertFalse(text(R.id.logText).contains("Test complete"));

        activity.findViewById(R.id.goBackButton).performClick();
        assertTrue(form.isInstance(shown()));
    }

    /**
     * The shown run's live thread, among those that did not exist before Start.
     */
    Thread worker() {
        Class<?> run = shown().getClass();
        Thread worker = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!mThreadsBeforeStart.contains(thread) && thread.getClass().getEnclosingClass() == run) {
                worker = thread;
            }
        }
        return worker;
    }

    static void assertEnds(Thread worker) throws Exception {
        for (int i = 0; i < 30 && worker.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            worker.join(1000);
        }
        assertFalse(worker.isAlive());
    }
}
