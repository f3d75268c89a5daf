/*
 * Tests the My maps screen adding a map picked from the gallery. MediaStoreProvider is registered
 * under the "media" authority and answers any query with one DATA row naming a JPEG that
 * writeImage wrote. This way the picked content URI resolves to a real file. The first test
 * cancels a pick, then picks, names, stores and opens a map. The second puts a plain file where
 * the maps' folder goes, so saving fails.
 */
package com.ralnoro.wificonnect.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.helpers.DatabaseHelper;
import com.ralnoro.wificonnect.model.domains.MapDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Job 7: My maps, adding a map picked from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class MapGridActivityTest {

    /**
     * The device's media store as the gallery pick reads it: one row whose DATA column names the
     * image file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider instance. galleryPick
         * sets it before the provider is registered.
         */
        static String sImagePath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // URI, projection, selection and sort order are all ignored, so every query gets this
            // same single row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{sImagePath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Fills a 400 x 300 ARGB bitmap with one colour and saves it as a JPEG at quality 90 in the
     * app cache, overwriting any file of that name. It returns the absolute path. The other
     * activity tests use it to seed maps.
     */
    static String writeImage(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Returned as the pick's data. It resolves through the media authority to MediaStoreProvider,
     * which ignores the trailing id.
     */
    private static final Uri PICKED_IMAGE = Uri.parse("content://media/external/images/media/7");

    /**
     * Taps the add button: it must ask the gallery of the user's own photos.
     */
    private static Intent galleryPick(MapGridActivity activity) throws Exception {
        // The image file and the provider must both exist before a pick result arrives, because
        // handling that result queries the URI for the DATA path.
        MediaStoreProvider.sImagePath = writeImage("gallery.jpg", Color.BLUE);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        activity.findViewById(R.id.fab).performClick();
        // Only the intent is kept; receiveResult later matches the pending request by this intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        return pick;
    }

    @Test
    public void pickNameAndStoreANewMapThenOpenIt() throws Exception {
        MapGridActivity activity = Robolectric.buildActivity(MapGridActivity.class).setup().get();
        // With no maps stored, the empty-map message shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_empty_map_message).getVisibility());

        Intent pick = galleryPick(activity);
        // A cancelled pick only shows a toast. The same pick intent is reused below for the
        // successful result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("No map image was selected", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED_IMAGE));
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A one-letter name leaves the positive button disabled, so the name dialog needs more
        // than one character.
        name.getInputEditText().setText("L");
        assertFalse(name.getActionButton(DialogAction.POSITIVE).isEnabled());
        name.getInputEditText().setText("Lobby");
        name.getActionButton(DialogAction.POSITIVE).performClick();

        ArrayList<MapDomain> maps = new DatabaseHelper(activity).getAllFloorMaps();
        assertEquals(1, maps.size());
        assertEquals("Lobby", maps.get(0).getMapName());
        // A newly added map is not the default.
        assertEquals("false", maps.get(0).getMapIsDefault());
        // The image is copied into the app's own folder under a generated "Image - " name. A
        // non-zero length shows the copy wrote bytes.
        assertTrue(maps.get(0).getMapFilePath().contains("/WifiTestApp/Image - "));
        assertTrue(new File(maps.get(0).getMapFilePath()).length() > 0);
        assertEquals("New map added", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.text_empty_map_message).getVisibility());

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.user_map_recycler);
        // Idling lets the RecyclerView lay out its rows so child 0 exists to be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).findViewById(R.id.cardParent).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapFullScreenActivity.class.getName(), open.getComponent().getClassName());
        // The card click passes the map's id as a long extra; the default of -1 makes a missing
        // extra fail.
        assertEquals(maps.get(0).getMapId(), open.getLongExtra(MapFullScreenActivity.FULL_SCREEN_MAP_INTENT_EXTRA, -1));
    }

    @Test
    public void anImageThatCannotBeWrittenStoresNoMapAndSaysSo() throws Exception {
        // A file stands where the maps' folder goes, so the image can't be written into it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "WifiTestApp").createNewFile());
        MapGridActivity activity = Robolectric.buildActivity(MapGridActivity.class).setup().get();
        shadowOf(activity).receiveResult(galleryPick(activity), Activity.RESULT_OK, new Intent().setData(PICKED_IMAGE));
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Lobby");
        name.getActionButton(DialogAction.POSITIVE).performClick();

        // A failed image write stores no row in the database and tells the user with a toast.
        assertTrue(new DatabaseHelper(activity).getAllFloorMaps().isEmpty());
        assertEquals("The map image could not be saved", ShadowToast.getTextOfLatestToast());
    }
}
