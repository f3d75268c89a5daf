package com.ralnoro.wificonnect.activites;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.ralnoro.wificonnect.R;
import com.ralnoro.wificonnect.adapters.UserMapGridAdapter;
import com.ralnoro.wificonnect.helpers.DatabaseHelper;
import com.ralnoro.wificonnect.helpers.ProcessHelper;
import com.ralnoro.wificonnect.model.domains.MapDomain;
import com.sasnee.scribo.DebugHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen listing the user's floor maps in a two-column grid. The add button picks a gallery image,
 * asks for a name, copies the image into the map folder as a JPEG and records it in the database.
 */
public class MapGridActivity extends AppCompatActivity {

    //Logs
    private static final String TAG = "MapGridActivity";
    private static final boolean showADBLogs = true;

    /**
     * Request code for the gallery pick, matched in onActivityResult. It must stay distinct from
     * any other request started from this activity.
     */
    private static final int PICK_IMAGE = 1;

    private Context mContext;
    private Toolbar mToolbar;

    private ArrayList<MapDomain> mFloorMapList;
    private FloatingActionButton mNewMapFab;

    private RecyclerView mMapGridRecycler;
    private UserMapGridAdapter mUserMapGridAdapter;
    private TextView mEmptyTextView;

    private String mMapFolderPath;

    private DatabaseHelper mDatabaseHelper;
    private ProcessHelper mProcessHelper;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_user_map_grid);
        mContext = this;

        //Initializations
        mMapFolderPath = Environment.getExternalStorageDirectory().toString() + "/WifiTestApp";
        mToolbar = (Toolbar)findViewById(R.id.mToolbar);
        initToolbar();
        mEmptyTextView = (TextView)findViewById(R.id.text_empty_map_message);
        mNewMapFab = (FloatingActionButton)findViewById(R.id.fab);
        mNewMapFab.setImageDrawable(
                new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_add).actionBar()
                        .color(mContext.getResources().getColor(R.color.white)));
        mNewMapFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadNewMapImage(); //Pick a new floor map image
            }
        });
        mDatabaseHelper = new DatabaseHelper(mContext);
        mProcessHelper = new ProcessHelper(mContext);
        mFloorMapList = new ArrayList<>();
        // The list starts empty here. onResume, which runs after onCreate, fills it from the
        // database.
        initRecyclerView();

    }

    //--------------------------------------------------------------------------------------------------------------------

    /**
     * Initialize the Toolbar
     * */
    private void initToolbar() {
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above has run.
        getSupportActionBar().setTitle(R.string.title_my_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        updateToolbarColor();
    }

    /**
     * Updating toolbar color for Lollipop and above platforms
     */
    private void updateToolbarColor() {
        int colorCode = R.color.primary_color;
        mToolbar.setBackgroundResource(colorCode);

        // setStatusBarColor exists only from API 21, hence the check. Older devices get only the
        // toolbar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up behaves exactly like Back and just leaves this screen.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------


    /**
     * Initialize the recycler view
     * */
    private void initRecyclerView() {
        mMapGridRecycler = (RecyclerView)findViewById(R.id.user_map_recycler);
        int numberOfColumns = 2;
        mMapGridRecycler.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
    }

    /**
     * Populates the recycler views adapter
     * */
    private void updateMapGridView() {

        //Clearing the map list so no duplicate values if stored
        mFloorMapList.clear();

        // The database is the only source for the grid; each refresh rebuilds the list from every
        // stored map.
        ArrayList<MapDomain> dbFloorMapList = mDatabaseHelper.getAllFloorMaps();
        for (MapDomain mapDomain : dbFloorMapList) {
            mFloorMapList.add(mapDomain);
        }

        // With no stored maps, the message text is shown in place of a blank grid.
        if(mFloorMapList.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
        }

        // A fresh adapter is set on every refresh rather than updating the old one.
        mUserMapGridAdapter = new UserMapGridAdapter(mContext, mFloorMapList);
        mMapGridRecycler.setAdapter(mUserMapGridAdapter);

    }

    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        updateMapGridView(); //Update the view each time the activity resumes
    }

    //--------------------------------------------------------------------------------------------------------------------

    /**
     * To upload the new image
     * */
    private void uploadNewMapImage() {
        // The result comes back to onActivityResult under PICK_IMAGE. The external store holds
        // the user's own photos.
        Intent gallery =
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(gallery, PICK_IMAGE);

    }

    /**
     * To get the map selected by the user
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick only shows a toast. Every other result, whatever its request code, is
        // passed to the superclass first.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_CANCELED) {
            mProcessHelper.showStyleableToast(getString(R.string.msg_map_not_selected));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                if (requestCode == PICK_IMAGE) {
                    Uri pickedImageUri = data.getData();
                    String filePath = null;
                    // The DATA column holds the image's file system path, which
                    // processUserUploadedImage then reads from disk.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(pickedImageUri, filePathColumn, null, null, null);
                    // Only the first row is read, since a pick returns a single image.
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();
                    processUserUploadedImage(filePath);
                }
            }
        }
    }

    /**
     * To process the upload image
     * */
    private void processUserUploadedImage(String userSelectedPath) {
        File imageFile = new File(userSelectedPath);
        // A path that does not exist on disk is dropped silently, with no dialog or toast.
        if (imageFile.exists()) {
            // The whole image is decoded at full resolution before the user is asked for a name.
            Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            inputNewMapName(myBitmap);
        }
    }

    /**
     * To ask user for a new map name
     * @param mapBitmap The bitmap chosen by the user
     * */
    private void inputNewMapName(final Bitmap mapBitmap) {
        MaterialDialog mapNameDialog;
        // The save happens only inside the input callback, so nothing is written until a name is
        // entered.
        mapNameDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.title_map_name)
                .typeface("Quicksand-Bold.ttf", "Questrial-Regular.ttf")
                .input(
                        null, null,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // The 2 to 20 length limit applies to the text as typed, so the
                                // trimmed name can be shorter. For example, " a " passes with 3
                                // characters and is stored as "a".
                                String mapName = input.toString().trim();
                                // The save runs on the UI thread, so this toast appears only after
                                // the file and the database row are written, or the write failed.
                                if (saveUserMap(mapBitmap, mapName)) {
                                    mProcessHelper.showStyleableToast(getString(R.string.msg_new_map_added));
                                } else {
                                    mProcessHelper.showStyleableToast(getString(R.string.msg_map_not_saved));
                                }
                            }
                        })
                .inputRange(2, 20)
                .build();
        mapNameDialog.show();
    }


    /**
     * To save a new map
     * @param mapName The name of map
     * @param userMapBitmap The bitmap object to save
     * @return false when the image could not be written, and then no map is stored
     * */
    private boolean saveUserMap(Bitmap userMapBitmap, String mapName) {
        File mapFolder = new File(mMapFolderPath);

        // mkdirs also creates any missing parent folders; its result is not checked.
        if (!mapFolder.exists()) {
            mapFolder.mkdirs();
        }

        // The file is written before the database row, so the row points at a path that was just
        // written.
        String localFolderPath = copyImageInAppFolder(userMapBitmap, mapFolder);
        if (localFolderPath == null) {
            return false;
        }

        //Updating the map details to the database
        updateMapDB(localFolderPath, mapName);
        return true;
    }

    /**
     * To copy image in local folder
     * @param finalBitmap The bitmap object added by the user
     * @param mFile The location file path to store the image
     * @return The path of the image location in the local folder, or null when writing failed
     * */
    private String copyImageInAppFolder(Bitmap finalBitmap, File mFile) {

        // The file name is "Image - " plus a number from 0 to 9999, e.g. "Image - 427.jpg". A
        // number whose file already exists is drawn again, so no stored map loses its image.
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String imageName = "Image - " + n + ".jpg";

        File file = new File(mFile, imageName);

        while (file.exists()) {
            imageName = "Image - " + generator.nextInt(10000) + ".jpg";
            file = new File(mFile, imageName);
        }
        try {

            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90, so any transparency in the source image is lost.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The path is rebuilt from mMapFolderPath, so it is correct only while mFile is that same
        // folder, as saveUserMap passes it.
        String path = mMapFolderPath + "/" + imageName;
        DebugHelper.logRequest(TAG, "copyImageInAppFolder: The image has been copied to the path - " + path, showADBLogs, 8);
        return path;
    }


    /**
     * To update the new map details to the database
     * @param localFolderPath The local file path of the image
     * @param mapName The map which is to be stored
     * */
    private void updateMapDB(String localFolderPath, String mapName) {

        MapDomain mapDomain = new MapDomain();
        mapDomain.setMapName(mapName);
        mapDomain.setMapFilePath(localFolderPath);
        // Stored as the string "false", not a boolean. A new map is never the default.
        mapDomain.setMapIsDefault("false");
        mDatabaseHelper.createNewMap(mapDomain);

        DebugHelper.logRequest(TAG, "updateMapDB: New Floor Map Created", showADBLogs, 8);

        // Reloads the grid so the new map appears without waiting for onResume.
        updateMapGridView();

    }

    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the custom fonts to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
