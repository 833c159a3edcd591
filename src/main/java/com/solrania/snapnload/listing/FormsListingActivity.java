/*
 * Lets the user pick a form type from a list, photograph a paper form with the device camera, and
 * pass the photo and the chosen schema to FormsActivity for OCR review, returning that activity's
 * result to its own caller. onCreate loads OpenCV, shows FormsListingFragment with the schema list
 * from the launching intent, and asks for storage and camera permissions. Once those are held, the
 * OCR model is downloaded into the external cache if its file is absent. A list tap stores the
 * chosen schema in formsSchemaModel and opens the camera, and createImageFile records the target
 * file in mCurrentPhotoPath, which onActivityResult reads back. Both fields survive recreation
 * through onSaveInstanceState.
 */
package com.solrania.snapnload.listing;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solrania.snapnload.Action;
import com.solrania.snapnload.BaseActivity;
import com.solrania.snapnload.FormsActivity;
import com.solrania.snapnload.R;
import com.solrania.snapnload.guidelines.GuidelinesActivity;
import com.solrania.snapnload.integration.Mode;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.FeedbackModel;
import com.solrania.snapnload.ocr.model.FormSchemaModel;
import com.solrania.snapnload.ocr.util.ModelUtil;
import com.solrania.snapnload.util.SharedPrefUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;

public class FormsListingActivity extends BaseActivity
        implements FormsListingFragment.OnListFragmentInteractionListener {

    /**
     * Request codes passed to startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult branch on these exact values, so codes compared in the same
     * callback must stay distinct.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_DETECTION = 201;
    public static final int REQUEST_CAMERA = 103;
    public static final int REQUEST_EXTERNAL_STORAGE = 102;
    public static final int REQUEST_EXTERNAL_STORAGE_AND_CAMERA = 101;
    public static final int REQUEST_IMAGE_PATH = 104;

    /**
     * Intent extra naming the FileProvider authority; goToCamera reads it from the launching
     * intent to build the photo's content URI, so callers must supply it.
     */
    public static final String EXTRA_FILE_PROVIDER_AUTHORITY = "EXTRA_FILE_PROVIDER_AUTHORITY";
    /**
     * Result codes a detection screen can return besides RESULT_OK; REQUEST_RETRY makes
     * onActivityResult count a retry and reopen the camera.
     */
    public static final int REQUEST_RETRY = 1001;
    public static final int REQUEST_CANCEL = 1002;

    private static final String LOG_TAG = "FormsListingActivityTag";
    private Fragment activeFragment;
    /**
     * Position in the intent's schema list used when the user accepts the demo image prompt; the
     * list needs at least four entries for get to succeed.
     */
    private static final int DEFAULT_FORM_INDEX = 3;
    /**
     * Absolute path of the file the camera writes to, set by createImageFile and read when the
     * capture result arrives.
     */
    String mCurrentPhotoPath;
    /**
     * Schema tapped in the list, or the default one for the demo load, later passed on to
     * FormsActivity.
     */
    private FormSchemaModel formsSchemaModel;

    public static final String FORMS_SCHEMA_KEY = "form_schema_key";
    public static final String FORMS_SCHEMA_LIST_KEY = "forms_schema_list_key";
    public static final String FORM_DATA_KEY = "form_data_key";
    public static final String MODE_KEY = "mode_key";

    /**
     * DownloadManager id of the OCR model download; stays -1 until a download is enqueued.
     */
    long modelDownloadRefId = -1;

    /**
     * Maps each enqueued download id to its destination file path.
     */
    Map<Long, String> paths = new HashMap<>();

    /**
     * Grows over the whole session: each REQUEST_RETRY and each other non-OK detection result adds
     * one, and on success the total and the collected reasons are written into the feedback
     * returned to the caller.
     */
    private int numberOfRetries = 0;
    private List<String> retryReasons = new ArrayList<>();

    /**
     * Receives the outcome of the asynchronous OpenCV load; success is only logged, and any other
     * status is handed to the base callback's own handling.
     */
    BaseLoaderCallback mCallBack=new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch(status){
                case BaseLoaderCallback.SUCCESS:
                    Log.i(LOG_TAG, "OpenCV loaded successfully");
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    /**
     * Tries the OpenCV native libraries packaged with the app first. Only if that fails does it
     * call initAsync, which binds to an installed OpenCV Manager for version 3.0.0 and reports
     * through mCallBack. The log lines reflect only whether that bind started, not whether loading
     * finished.
     */
    private void initOpenCv(){
        if(!OpenCVLoader.initDebug()){
            if (!OpenCVLoader.initAsync("3.0.0", this, mCallBack)) {
                Log.d(LOG_TAG,"OpenCV not loaded");
            } else {
                Log.d(LOG_TAG,"OpenCV loaded");
            }
        }
        else{
            Log.d(LOG_TAG,"OpenCV loaded");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Any back navigation, including the toolbar up arrow through onSupportNavigateUp, ends this
     * screen with RESULT_CANCELED toward the caller.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOpenCv();
        setContentView(R.layout.activity_forms_listing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Colour the toolbar before it becomes the support action bar, so the title and subtitle
        // set in addFragment appear on it.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarColor));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The schema list comes from the launching intent under FORMS_SCHEMA_LIST_KEY; the
        // fragment renders it and reports taps back through onListFragmentInteraction.
        addFragment(getFormsSchemaFromActivityIntent());
        // Permissions are requested before any camera use; when all of them are already held, this
        // call also starts the OCR model download.
        askPermissions();


        // Restore the photo path and chosen schema saved in onSaveInstanceState, so that a capture
        // result arriving after recreation still finds its file and its schema.
        if(savedInstanceState!=null){
            mCurrentPhotoPath = savedInstanceState.getString("CURRENT-PHOTO-PATH");
            Parcelable formParcelable = savedInstanceState.getParcelable("TABLE-SCHEMA-MODEL");
            if(formParcelable!=null && formParcelable instanceof FormSchemaModel){

                formsSchemaModel = (FormSchemaModel) formParcelable;
            }
        }
    }

    /**
     * Called when the user confirms a prompt raised with onShowConfirmation; only the demo image
     * action is handled, and every other action is ignored.
     */
    @Override
    protected void onDialogPositiveClick(Action forAction) {
        switch (forAction){
            case ON_DEFAULT_PHOTO_LOAD:
                // Demo path: the schema at DEFAULT_FORM_INDEX is opened with a null image path, so
                // FormsActivity receives no IMAGE-FILE-PATH extra.
                formsSchemaModel = getFormsSchemaFromActivityIntent().get(DEFAULT_FORM_INDEX);
                startFormsActivityForResult(formsSchemaModel, null);
                break;
            default:
                break;
        }
    }

    private void downloadOcrDigitsModel() {
        // Does nothing when ModelUtil's model path already holds a file, so a call after each
        // permission grant does not start a second download.
        if(!modelFileExists()) {

            // The loading dialog stays up until downloadHandler receives
            // MESSAGE_DOWNLOAD_COMPLETE.
            showBaseLoadingDialog(getString(R.string.please_wait_ocr_model_message));

            final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            Uri uri = Uri.parse("https://models.example/tf-graph");

            DownloadManager.Request request = new DownloadManager.Request(uri);

            // Wi-Fi and mobile data, including roaming, are all allowed, so the download is not
            // held back waiting for a particular network.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);

            request.setTitle(getString(R.string.please_wait_ocr_model_message));

            request.setDescription("in process..");

            // Destination in the app's external cache directory; the same path is also stored in
            // paths and in shared preferences under ocr_model_file_path_key.
            final String expertGraphPath = getExternalCacheDir().getPath() + "/expert-graph.pb";

            Uri destUri = Uri.fromFile(new File(expertGraphPath));

            request.setDestinationUri(destUri);

            request.setVisibleInDownloadsUi(false);


            // enqueue returns the id used to track this download; it is persisted under
            // ocr_model_dwnld_key next to the path.
            modelDownloadRefId = downloadManager.enqueue(request);
            // The polling thread is given downloadHandler and the download id; downloadHandler
            // closes the dialog when it receives MESSAGE_DOWNLOAD_COMPLETE.
            new com.solrania.snapnload.extraction.DownloadProgressCounter(downloadHandler, downloadManager, modelDownloadRefId).start();
            SharedPrefUtil.setLongValue(this, "ocr_model_dwnld_key", modelDownloadRefId);
            paths.put(modelDownloadRefId, expertGraphPath);
            SharedPrefUtil.setStringValue(this, "ocr_model_file_path_key", expertGraphPath);
        }

    }

    /**
     * Checks only that the file exists, not its size or content.
     */
    private boolean modelFileExists(){
        File file = new File(ModelUtil.getModelFilePath(this));
        return file.exists();
    }

    /**
     * Message code that signals the model download has completed.
     */
    private static final int MESSAGE_DOWNLOAD_COMPLETE = 100001;

    /**
     * Created without an explicit Looper, so it handles messages on the thread that constructs the
     * activity, normally the main thread, where dismissing the dialog is allowed. Other message
     * codes are ignored.
     */
    final Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MESSAGE_DOWNLOAD_COMPLETE:{
                    hideBaseLoadingDialog();
                }
                break;
            }
        }
    };

    // Polls the download manager every second and notifies the handler once the download is complete
    private class DownloadProgressCounter extends Thread {
        private final Handler handler;
        private final DownloadManager manager;
        private final long downloadId;
        private final DownloadManager.Query query;
        private Cursor cursor;
        private int totalBytes;

        DownloadProgressCounter(Handler handler, DownloadManager mgr, long downloadId) {
            this.handler = handler;
            this.manager = mgr;
            this.downloadId = downloadId;
            this.query = new DownloadManager.Query();
            this.query.setFilterById(downloadId);
        }

        public void run() {
            while (downloadId > 0) {
                try {
                    Thread.sleep(1000);
                    cursor = manager.query(query);
                    if (cursor.moveToFirst()) {
                        if (totalBytes <= 0) {
                            totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        }

                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                == totalBytes && totalBytes > 0){
                            Message msg = new Message();
                            msg.what = MESSAGE_DOWNLOAD_COMPLETE;
                            handler.sendMessage(msg);
                            interrupt();
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    /**
     * These keys must match the ones read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putParcelable("TABLE-SCHEMA-MODEL", formsSchemaModel);
        outState.putString("CURRENT-PHOTO-PATH", mCurrentPhotoPath);
    }

    /**
     * Returns the list extra as delivered; if the intent lacks that extra, the result is null
     * rather than an empty list.
     */
    private ArrayList<FormSchemaModel> getFormsSchemaFromActivityIntent(){
        if(getIntent() != null) {
            return getIntent().getParcelableArrayListExtra(FORMS_SCHEMA_LIST_KEY);
        }
        else{
            return new ArrayList<>(0);
        }
    }

    /**
     * Adds the listing fragment into frame_layout without replacing what is already there, then
     * sets the toolbar title and subtitle.
     */
    private void addFragment(ArrayList<FormSchemaModel> formsList) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        activeFragment = FormsListingFragment.newInstance(formsList);

        fragmentManager.beginTransaction()
                .add(R.id.frame_layout, activeFragment)
                .commit();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.select_form_type));
            getSupportActionBar().setSubtitle(getToolbarSubtitle(this));
        }

    }

    /**
     * Launches only if some app handles ACTION_IMAGE_CAPTURE and the output file could be created;
     * otherwise nothing starts and no result will arrive.
     */
    public void goToCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e(LOG_TAG, "Exception while trying to use camera!", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app writes into this content URI; the authority must match a
                // FileProvider declared for this app, or getUriForFile throws.
                Uri outputFileUri = FileProvider.getUriForFile(this, getIntent().getStringExtra(EXTRA_FILE_PROVIDER_AUTHORITY), photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // The camera app has to be granted write access to the URI before launch.
                grantUriPermission(this, outputFileUri, takePictureIntent);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the FormsActivity started in startFormsActivityForResult.
        if (requestCode == REQUEST_IMAGE_DETECTION) {
            if (resultCode == REQUEST_RETRY) {
                numberOfRetries++;
                if (data != null && data.hasExtra("DATA_REASON_KEY")) {
                    // The reason extra is stored as its toString form.
                    retryReasons.add(data.getSerializableExtra("DATA_REASON_KEY").toString());
                }
                goToCamera();
            } else if (resultCode == Activity.RESULT_OK) {
                // Adds the retry count and retry reasons gathered in this session to the detection
                // feedback, then puts it back into the same intent that is returned to the caller.
                if (data.hasExtra("feedback")) {
                    FeedbackModel feedback = ((FeedbackModel) data.getParcelableExtra("feedback"));
                    feedback.setNumberOfPhotoRetries(numberOfRetries);
                    feedback.setRetryReasons(retryReasons);

                    data.putExtra("feedback", feedback);
                }
                setResult(Activity.RESULT_OK, data);
                // Inside the app's own package only a toast is shown and the listing stays open;
                // under any other package the activity finishes, delivering the result set above.
                if(getApplicationContext().getPackageName().startsWith("com.solrania.snapnload")){
                    Toast.makeText(this, "Data was successfully submitted", Toast.LENGTH_LONG).show();
                }
                else {
                    finish();
                }
            } else {
                // Any other result also counts as a retry, but it does not reopen the camera.
                numberOfRetries++;
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {

                // Make the captured photo visible to the media scanner
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Broadcasts the file to the media scanner so it gets indexed, then hands the path
                // on together with the chosen schema.
                File f = new File(mCurrentPhotoPath);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);

                startFormsActivityForResult(formsSchemaModel, mCurrentPhotoPath);
            } else {
                // Capture cancelled or failed: the empty file from createImageFile is removed,
                // then the demo-image prompt appears, and a positive answer reaches
                // onDialogPositiveClick.
                File file = new File(mCurrentPhotoPath);
                boolean deleted = file.exists();
                if(deleted){
                    file.delete();

                }
                // offer to load the demo image if no photo was captured
                onShowConfirmation(Action.ON_DEFAULT_PHOTO_LOAD, "This is for testing!",
                        "Do you want to load the demo image?");
            }
        }
    }

    /**
     * Builds the FormsActivity launch: review is always requested, while the schema, OCR mode and
     * a new FormViewModel are added only for a non-null schema, and an image path extra is added
     * only when imageFilePath is non-empty.
     */
    private void startFormsActivityForResult(FormSchemaModel schemaModel, String imageFilePath){
        Intent intent = new Intent((FormsListingActivity.this), FormsActivity.class);
        intent.putExtra("EXTRA-SHOULD-REVIEW", true);
        if(schemaModel != null) {
            intent.putExtra("TABLE-SCHEMA-MODEL", schemaModel);
            intent.putExtra(FormsActivity.MODE_KEY, Mode.OCR);
            // The new view model carries the schema name and the schema; every other field is
            // null, zero or false.
            intent.putExtra(FormsActivity.FORM_VIEW_MODEL_KEY, new FormViewModel(schemaModel.getName(), schemaModel, null, null, null, 0, 0, null, null, false, null, null, null));
        }
        if(StringUtils.isNotEmpty(imageFilePath)){
            intent.putExtra("IMAGE-FILE-PATH", mCurrentPhotoPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE_DETECTION);
    }

    /**
     * Grants read and write on the URI to every activity that matches the intent with the default
     * category, because the handler the system will pick is not known in advance.
     */
    private static void grantUriPermission(Context context, Uri outputFileUri, Intent intent) {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // Folder name is the app's label: the localized string resource when labelRes is set,
        // otherwise the literal nonLocalizedLabel.
        String folderName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
        // A folder directly under public external storage, which needs the storage permission
        // requested in askPermissions.
        File storageDir = Environment.getExternalStoragePublicDirectory(folderName);

        if (!storageDir.exists()) {
            // If the directory can't be made, createTempFile throws IOException, which goToCamera
            // catches and logs.
            storageDir.mkdir();
        }
        // createTempFile inserts random digits between this prefix and .jpg, giving picture, then
        // the millisecond time, then random digits, then .jpg, so names stay unique even within
        // one millisecond.
        String timeStamp = "picture" + String.valueOf(System.currentTimeMillis());
        File image = File.createTempFile(
                timeStamp,         /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    //--- runtime permissions ----

    private boolean askPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                // Asks for the combined set only when both storage and camera are missing; if just
                // one is missing, only that group is requested. Each request returns false, and
                // the download then waits for onRequestPermissionsResult.
                if (storagePermission != PackageManager.PERMISSION_GRANTED && cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            REQUEST_EXTERNAL_STORAGE_AND_CAMERA);
                    return false;
                } else if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_EXTERNAL_STORAGE);
                    return false;
                } else if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA);
                    return false;
                }
                else{
                    // Everything is already granted, so no permission callback will come; the
                    // model download starts here instead.
                    downloadOcrDigitsModel();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception while asking for permissions", e);
            }
        } else {
            // before M permissions are granted at install time
            downloadOcrDigitsModel();
        }
        // False is returned only when a permission request was issued.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A denial, or a cancelled request with empty result arrays, finishes the activity without
        // setting a result here.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_AND_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    onAllPermissionsGranted();
                } else {
                    // permission denied
                    finish();
                }
                return;
            }
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onAllPermissionsGranted();
                } else {
                    // permission denied
                    finish();
                }
                return;
            }
            case REQUEST_CAMERA:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onAllPermissionsGranted();
                } else {
                    // permission denied
                    finish();
                }
                return;}
        }
    }

    /**
     * Reached from any successful permission request; downloadOcrDigitsModel itself returns early
     * when the model file already exists.
     */
    private void onAllPermissionsGranted() {
        Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
        if(checkForOcrModel()){
            downloadOcrDigitsModel();
        }
    }

    private boolean checkForOcrModel() {
        return true;
    }

    @Override
    public void onListFragmentInteraction(FormSchemaModel item) {
        // The tapped schema is stored before the camera opens and is passed to FormsActivity once
        // the capture succeeds.
        formsSchemaModel = item;
        goToCamera();
    }



    @Override
    public void onHelpIconClicked(FormSchemaModel item) {
        // Opens the same guidelines screen for every item; the item itself is not passed on.
        startActivity(new Intent(FormsListingActivity.this, GuidelinesActivity.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation value.
        Log.d(LOG_TAG, String.valueOf(newConfig.orientation));
    }
}
