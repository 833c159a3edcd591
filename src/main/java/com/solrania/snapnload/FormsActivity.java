/*
 * Hosts a form-capture flow whose path is chosen by the Mode extra in the launching intent. In
 * WITHOUT_OCR mode it shows stored form data in a table fragment or snapshot pager. In any other
 * mode it walks a photo through review, table boundary detection, cropping and analysis. Each step
 * swaps a fragment into one frame layout and records it in activeFragment, and callbacks from the
 * lazily created FormReader reach that fragment only when its type matches. The flow ends through
 * setResult, either RESULT_OK with form data or code 1001 with a FailureType reason.
 */
package com.solrania.snapnload;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.snackbar.Snackbar;
import com.solrania.snapnload.extraction.DownloadProgressCounter;
import com.solrania.snapnload.extraction.ImageFragment;
import com.solrania.snapnload.extraction.SnapshotPagerFragment;
import com.solrania.snapnload.extraction.TableAnalysisFragment;
import com.solrania.snapnload.integration.Mode;
import com.solrania.snapnload.integration.SnapAndLoadLib;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.FailureType;
import com.solrania.snapnload.ocr.FormReader;
import com.solrania.snapnload.ocr.FormReaderCallback;
import com.solrania.snapnload.ocr.image.TableBound;
import com.solrania.snapnload.ocr.manager.UiThreadCallback;
import com.solrania.snapnload.ocr.model.FeedbackModel;
import com.solrania.snapnload.ocr.model.FormDataModel;
import com.solrania.snapnload.ocr.model.FormSchemaModel;
import com.solrania.snapnload.ocr.model.PageSchemaModel;
import com.solrania.snapnload.ocr.model.TableDataModel;
import com.solrania.snapnload.ocr.util.ModelUtil;
import com.solrania.snapnload.photoreview.PhotoReviewFragment;
import com.solrania.snapnload.preprocessing.DetectTableFragment;
import com.solrania.snapnload.util.BitmapUtil;
import com.solrania.snapnload.util.SharedPrefUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Implements the fragment listener and reader callback interfaces so that fragments and the
 * FormReader reach each other only through this activity.
 */
public class FormsActivity extends BaseActivity implements FormReaderCallback, DetectTableFragment.OnFragmentInteractionListener, TableAnalysisFragment.OnFragmentInteractionListener, UiThreadCallback, PhotoReviewFragment.OnFragmentInteractionListener, LifecycleOwner {

    private static final String TAG = FormsActivity.class.getCanonicalName();
    /**
     * Extra key under which onClickRetry returns the FailureType to the caller.
     */
    public static final String DATA_REASON_KEY = "DATA_REASON_KEY";
    /**
     * Holds a Mode enum; it is compared with == against the constants, which works because
     * deserialized enum values resolve to the same constants.
     */
    public static final String MODE_KEY = "mode_key";
    public static final String FORM_DATA_KEY = "form_data_key";
    /**
     * Extra read by getFormViewModel; it supplies the schema, stored data, submission id and proof
     * limits.
     */
    public static final String FORM_VIEW_MODEL_KEY ="form_view_model_key";
    public static final String FORM_TABLE_MODEL_KEY = "form_table_model_key";

    /**
     * The fragment most recently put into frame_layout; forwarding methods test it with instanceof
     * and silently drop callbacks meant for another type.
     */
    private Fragment activeFragment;
    /**
     * Null until initializeFormReader runs; it is invalidated on destroy, retry and non-OCR back.
     */
    private FormReader formReader;
    private FormSchemaModel formSchema;
    private PageSchemaModel pageSchema;
    /**
     * Filled in onCreate and used to draw the centre marker of the zoom overlay.
     */
    private Paint transparentZoomedPaint = new Paint();

    /**
     * These request codes tell onRequestPermissionsResult which permission set was asked for, and
     * so how many results it must check.
     */
    public static final int REQUEST_CAMERA = 9897;
    public static final int REQUEST_EXTERNAL_STORAGE_AND_CAMERA = 9898;
    public static final int REQUEST_EXTERNAL_STORAGE = 9899;
    /**
     * Stays -1 until a model download is enqueued.
     */
    long modelDownloadRefId = -1;

    /**
     * Maps a download id to the file path it writes, filled alongside the shared-preference
     * entries.
     */
    Map<Long, String> paths = new HashMap<>();

    private FormDataModel formDataModel;
    /**
     * Either the first page of stored form data (WITHOUT_OCR) or the latest OCR result from
     * onOcrComplete.
     */
    private TableDataModel tableData;

    /**
     * Used only when OpenCV falls back to asynchronous loading; success just logs, and other
     * statuses go to the base class handling.
     */
    BaseLoaderCallback mCallBack = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    Log.i("DEBUG", "OpenCV loaded successfully");
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };


    /**
     * Built with the no-arg constructor during field init, so it is bound to the main thread's
     * looper and hides the dialog there; all other message codes fall through to default handling.
     */
    final Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            // message sent by DownloadProgressCounter once the download is over
            if (msg.what == 100001) {
                hideBaseLoadingDialog();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OpenCV is loaded before any layout or fragment work, and only in OCR mode.
        if (getIntent().getSerializableExtra(MODE_KEY) == Mode.OCR) {
            initOpenCv();
        }

        setContentView(R.layout.activity_forms);
        setupLoadingDialog();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarColor));
        setSupportActionBar(toolbar);
        Parcelable formJson = getIntent().getParcelableExtra("TABLE-SCHEMA-MODEL");
        //TableSchema
        if (formJson != null) {
            // The schema is kept only when the extra really is a FormSchemaModel; renderFragment
            // or invokePhotoReviewFragment may later replace it from the view model.
            formSchema = formJson instanceof FormSchemaModel ? (FormSchemaModel) formJson : null;
            pageSchema = formSchema != null ? formSchema.getFirstPageSchema() : null;
        }
        renderFragment();
        setPaintParameters(transparentZoomedPaint, ContextCompat.getColor(this, R.color.snTransparentZoomedPaintColor), Paint.Style.FILL);
    }

    /**
     * Checks the path ModelUtil reports; downloadOcrDigitsModel uses this to skip the download
     * entirely.
     */
    private boolean modelFileExists() {
        return (new File(ModelUtil.getModelFilePath(this))).exists();
    }

    /**
     * From API 23 up it requests whichever of storage or camera is missing and goes straight to
     * photo review only when both are held; otherwise review starts from
     * onRequestPermissionsResult. For example, with storage granted and camera denied, only CAMERA
     * is requested and the method returns false. On an exception it logs, and no fragment is
     * added.
     */
    private boolean askPermissions() {
        boolean writeExternalStoragePermissionAvailable = true;
        boolean accessCameraPermissionAvailable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int hasExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if ((hasExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
                        && (hasCameraPermission != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_EXTERNAL_STORAGE_AND_CAMERA);
                    writeExternalStoragePermissionAvailable = false;
                    accessCameraPermissionAvailable = false;
                } else if (hasExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                    writeExternalStoragePermissionAvailable = false;

                } else if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    accessCameraPermissionAvailable = false;
                } else {
                    invokePhotoReviewFragment();
                }
            } catch (Exception e) {
                SnapAndLoadLib.getDomainKnowledgeInterface().log(TAG, e.getMessage());
                android.util.Log.e(TAG, "Exception while asking for permissions", e);
            }
        } else {
            // Below API 23 permissions are granted at install time, so review starts at once.
            invokePhotoReviewFragment();
        }
        return writeExternalStoragePermissionAvailable && accessCameraPermissionAvailable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    onAllPermissionsGranted();
                } else {
                    finish();
                }
                break;
            case REQUEST_EXTERNAL_STORAGE_AND_CAMERA:
                // The combined request asked for read storage, write storage and camera in that
                // order, so all three results must be granted.
                if ((grantResults.length > 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    onAllPermissionsGranted();
                } else {
                    finish();
                }
                break;
            case REQUEST_EXTERNAL_STORAGE:
                // Only the first result, the read-storage one, is checked for this request.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    onAllPermissionsGranted();
                } else {
                    finish();
                }
        }
    }

    private void onAllPermissionsGranted() {
        Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
        invokePhotoReviewFragment();
    }

    /**
     * Does nothing when the model file already exists. Without a network it raises an
     * ON_PHOTO_RETRY alert instead of downloading. With a network, the loading dialog shown here
     * stays up until downloadHandler receives the completion message.
     */
    private void downloadOcrDigitsModel() {
        if (!modelFileExists()) {
            if (!isNetworkConnected()) {
                onAlertConfirmation(Action.ON_PHOTO_RETRY,getString(R.string.network_error_title), getString(R.string.requires_network));
            } else {
                showBaseLoadingDialog(getString(R.string.please_wait_ocr_model_message));
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse("https://assets.example/tf-graph");
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(true);
                request.setTitle(getString(R.string.please_wait_ocr_model_message));
                request.setDescription("in process..");
                String outputFilePath = getExternalCacheDir().getPath() + "/expert-graph.pb";
                request.setDestinationUri(Uri.fromFile(new File(outputFilePath)));
                request.setVisibleInDownloadsUi(false);
                // enqueue returns the id that the progress counter, the preferences and the paths
                // map all key on.
                modelDownloadRefId = dm.enqueue(request);
                new DownloadProgressCounter(downloadHandler, dm, modelDownloadRefId).start();
                // The id and output path are also saved to shared preferences, so they outlive
                // this activity instance.
                SharedPrefUtil.setLongValue(this, "ocr_model_dwnld_key", modelDownloadRefId);
                paths.put(modelDownloadRefId, outputFilePath);
                SharedPrefUtil.setStringValue(this, "ocr_model_file_path_key", outputFilePath);
            }
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void initOpenCv() {
        // Tries the OpenCV library bundled with the app first and falls back to asynchronous
        // loading; a true from initAsync only means the request started, and completion arrives in
        // mCallBack.
        if (!OpenCVLoader.initDebug()) {
            if (!OpenCVLoader.initAsync("3.0.0", this, mCallBack))
                Log.d("DEBUG", "OpenCV not loaded");
            else
                Log.d("DEBUG", "OpenCV loaded");
        } else {
            Log.d("DEBUG", "OpenCV loaded");
        }
    }

    /**
     * Reads the parcelable from the intent on every call, and may return null if the extra is
     * absent.
     */
    private FormViewModel getFormViewModel() {
        return getIntent().getParcelableExtra(FORM_VIEW_MODEL_KEY);
    }

    private void renderFragment() {
        // Stored data is shown directly. A saved submission with a proof requirement opens the
        // snapshot pager; anything else opens the table.
        if (getIntent().getSerializableExtra(MODE_KEY) == Mode.WITHOUT_OCR) {
            formSchema = getFormViewModel().getFormSchema();
            formDataModel = getFormViewModel().getFormData();
            // Only the first page is used, cast to TableDataModel; it is null when there is no
            // data or the page list is empty.
            tableData = formDataModel != null && (formDataModel.getPages() != null && formDataModel.getPages().size() > 0) ? (TableDataModel) formDataModel.getPages().get(0) : null;
            if (getFormViewModel().getFormSubmissionId() != null) {
                if (isMediaRequired())
                    goToViewPagerFragment();
                else goToTableFragmentDirectly();
            } else {
                goToTableFragmentDirectly();
            }
        } else {
            // The review step is on unless the caller passes false, in which case the flow jumps
            // straight to table detection.
            if (getIntent().getBooleanExtra("EXTRA-SHOULD-REVIEW", true)) {
                askPermissions();
            } else {
                addFormDetectionFragment();
            }
        }
    }

    /**
     * True when either limit is positive; for example min 0 and max 2 gives true.
     */
    private boolean isMediaRequired() {
        return getFormViewModel().getMinProof() > 0 || getFormViewModel().getMaxProof() > 0;
    }

    private void invokePhotoReviewFragment() {
        // The download starts first so it can run while the user reviews the photo; the schema
        // must be non-null for the next line.
        downloadOcrDigitsModel();
        formSchema = getFormViewModel().getFormSchema();
        pageSchema = formSchema.getFirstPageSchema();
        initializeByAddingPhotoReviewFragment();
    }

    private void goToViewPagerFragment() {
        // Falls back to the plain table only when proof is neither required nor already attached.
        boolean isMediaPresent = formDataModel != null && (formDataModel.getMedia() != null && formDataModel.getMedia().size() > 0);
        if (!isMediaRequired() && !isMediaPresent) {
            goToTableFragmentDirectly();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            activeFragment = SnapshotPagerFragment.newInstance((Mode) getIntent().getSerializableExtra(MODE_KEY), formDataModel, tableData, getFormViewModel());
            fragmentManager.beginTransaction().add(R.id.frame_layout, activeFragment).commit();
        }
    }

    private void goToTableFragmentDirectly() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        activeFragment = TableAnalysisFragment.newInstance((Mode) getIntent().getSerializableExtra(MODE_KEY), tableData, getFormViewModel());
        fragmentManager.beginTransaction().add(R.id.frame_layout, activeFragment).commit();
    }

    /**
     * Added on top with a back-stack entry, so back pops it (see onBackPressed) instead of
     * leaving. activeFragment is unchanged, so callbacks still reach the fragment underneath.
     */
    public void openSnapShotImageFragment(Bitmap bitmap) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ImageFragment imageFragment = ImageFragment.newInstance(bitmap);
        fragmentManager.beginTransaction().add(R.id.frame_layout, imageFragment).addToBackStack(null).commit();
    }

    private void setPaintParameters(Paint paint, int color, Paint.Style style) {
        paint.setStyle(style);
        paint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    private void initializeByAddingPhotoReviewFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        activeFragment = PhotoReviewFragment.newInstance(getIntent().getStringExtra("IMAGE-FILE-PATH"), formSchema.getFirstPageSchema().getOrientation(), getFormViewModel());
        // Commits allowing state loss, so it does not throw if it runs after state is saved; it
        // can be reached from the permission result callback.
        fragmentManager.beginTransaction().add(R.id.frame_layout, activeFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void addFormDetectionFragment() {
        // This dialog stays up until onBorderScanningComplete hides it.
        showLoadingDialog();
        FragmentManager fragmentManager = getSupportFragmentManager();
        activeFragment = DetectTableFragment.newInstance();
        fragmentManager.beginTransaction().add(R.id.frame_layout, activeFragment).commit();
    }

    private void setupLoadingDialog() {
        setBaseLoadingDialogMessage(getString(R.string.processing_img));
    }

    @Override
    public void hideLoadingDialog() {
        hideBaseLoadingDialog();
    }

    @Override
    public void onBoundarySelected(TableBound tableBound) {
        showLoadingDialog();
        if (tableBound.getStandardDeviationOfAngles() == null) {
            hideLoadingDialog();
            onFailure(FailureType.PHOTOGRAPH_TILT_FAILURE);
            return;
        }
        if (tableBound.getStandardDeviationOfAngles() > 10) {
            hideLoadingDialog();
            onFailure(FailureType.PHOTOGRAPH_TILT_FAILURE);
            return;
        }
        formReader.onCropTable(tableBound);
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onFailure(FailureType failureType) {
        if (failureType == FailureType.TABLE_DETECTION_FAILURE) {
            Toast.makeText(this, getString(R.string.form_detection_failure_message), Toast.LENGTH_SHORT).show();
        } else if (failureType == FailureType.LOW_BRIGHTNESS_FAILURE) {
            Snackbar.make(findViewById(R.id.activity_forms), R.string.brightness_low_msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", v -> {
                        onPhotoRetry();
                    })
                    .setActionTextColor(ContextCompat.getColor(this, android.R.color.white))
                    .show();
        } else if (failureType == FailureType.PHOTOGRAPH_TILT_FAILURE) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forms), R.string.tilt_too_much_msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", v -> {
                        onClickRetry(null, FailureType.PHOTOGRAPH_TILT_FAILURE);
                    })
                    .setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
            View snackbarView = snackbar.getView();
            // snackbar_text is the Material Snackbar's message view; raising its line limit keeps
            // the long tilt message from being cut off.
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            if (textView != null) {
                textView.setMaxLines(5);  // show multiple line
            }
            snackbar.show();
        }
    }

    @Override
    public void compressedBitmapForDisplay(Bitmap bitmap) {
        if (activeFragment instanceof DetectTableFragment) {
            ((DetectTableFragment) activeFragment).setDisplayBitmap(bitmap);
        }
    }

    @Override
    public void onBorderScanningComplete() {
        hideLoadingDialog();
        if (activeFragment instanceof DetectTableFragment) {
            ((DetectTableFragment) activeFragment).setupInitialTableBound(
                    formReader.getProbableFormBoundary(),
                    formReader.getProbableFormCornerPoints(),
                    formReader.getOriginalMatWidth(),
                    formReader.getOriginalMatHeight()
            );
        }
        Intent intent = getIntent();
        if (intent.getIntExtra("INTENT-TL-X", -1) >= 0) {
            TableBound tableBound = new TableBound(formReader.getOriginalMatWidth(), formReader.getOriginalMatHeight());
            tableBound.setTopLeftPoint(new Point(intent.getIntExtra("INTENT-TL-X", -1), intent.getIntExtra("INTENT-TL-Y", -1)));
            tableBound.setTopRightPoint(new Point(intent.getIntExtra("INTENT-TR-X", -1), intent.getIntExtra("INTENT-TR-Y", -1)));
            tableBound.setBottomLeftPoint(new Point(intent.getIntExtra("INTENT-BL-X", -1), intent.getIntExtra("INTENT-BL-Y", -1)));
            tableBound.setBottomRightPoint(new Point(intent.getIntExtra("INTENT-BR-X", -1), intent.getIntExtra("INTENT-BR-Y", -1)));
            onBoundarySelected(tableBound);
        }
    }

    /**
     * replace removes the detection fragment. The loading dialog shown here is hidden later, in
     * onUpdateTableStructurePoints, once the table fragment has the structure points.
     */
    @Override
    public void onTableCropped() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        showLoadingDialog();
        activeFragment = TableAnalysisFragment.newInstance(Mode.OCR, tableData, getFormViewModel());
        fragmentManager.beginTransaction()
                .replace(R.id.frame_layout, activeFragment)
                .commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The analysis screen is locked to portrait with the action bar hidden.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onUpdateLoadingMessage(String message) {
        // Null or empty messages are ignored, so the previous dialog text stays.
        if (message != null && !message.isEmpty()) {
            setLoadingMessage(message);
        }
    }

    public void setLoadingMessage(String message) {
        setBaseLoadingDialogMessage(message);
    }

    @Override
    public void showLoadingDialog() {
        showBaseLoadingDialog();
    }

    @Override
    public void onUpdateTableStructurePoints(List<LinkedList<Point>> tableStructurePoints) {

        if (activeFragment instanceof TableAnalysisFragment) {
            ((TableAnalysisFragment) activeFragment).onUpdateTableStructurePoints(tableStructurePoints);
            // The dialog is hidden only when the table fragment received the points.
            hideLoadingDialog();
        }
    }

    @Override
    public void onCellsToScanCountIncrement() {
        if (activeFragment instanceof TableAnalysisFragment) {
            ((TableAnalysisFragment) activeFragment).onIncrementScannedCellsCount();
        }
    }

    /**
     * Creates a reader only when none exists or the old one was invalidated, so repeated
     * onViewAdded calls do not restart the scan. The bitmap comes from the asset-name or file-path
     * extra, and the UI-thread callback is attached after begin.
     */
    public void initializeFormReader() {
        if (formReader == null || formReader.isInvalidated()) {
            formReader = new FormReader(getApplicationContext(), this, formSchema);
            Bitmap bitmapToOperate = BitmapUtil.getBitmapToOperate(this, getIntent().getStringExtra("IMAGE-ASSET-NAME"), (getIntent().getStringExtra("IMAGE-FILE-PATH")));
            formReader.begin(bitmapToOperate);
            formReader.setUiThreadCallback(this);
        }
    }

    @Override
    public boolean probableBoundaryExists() {
        // Requires formReader to have been created.
        return formReader.getProbableFormBoundary() != null;
    }

    @Override
    public void done() {
        getSupportFragmentManager().beginTransaction()
                .remove(activeFragment).commit();
        addFormDetectionFragment();
    }

    @Override
    public void onPhotoRetry() {
        // Only confirming proceeds, via onDialogPositiveClick with ON_PHOTO_RETRY.
        onShowConfirmation(Action.ON_PHOTO_RETRY, getString(R.string.confirm), getString(R.string.retry_press_confirmation_message));
    }

    @Override
    public void onLowBrightnessDetected() {
        onFailure(FailureType.LOW_BRIGHTNESS_FAILURE);
    }

    @Override
    public FormSchemaModel getFormSchemaModel() {
        return formSchema;
    }

    @Override
    public FormDataModel getFormDataModel() {
        return formDataModel;
    }

    @Override
    public void onOcrComplete(TableDataModel tableDataModel) {
        this.tableData = tableDataModel;
    }

    @Override
    public byte[] getImageByteArrayList() {
        return formReader.getDigitImagesBytes();
    }

    @Override
    public Mat getOriginalTableMat() {
        return formReader.getOriginalTableMat();
    }

    @Override
    public void setFormResult(FormDataModel formDataModel, TableDataModel tableData, TableDataModel uncorrectedFormData, FeedbackModel feedbackData) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("form-data-model", formDataModel);
        returnIntent.putExtra("form-data", tableData);
        returnIntent.putExtra("uncorrected-form-data", uncorrectedFormData);
        returnIntent.putExtra("feedback", feedbackData);
        returnIntent.putExtra("param-file-path", getIntent().getStringExtra("IMAGE-FILE-PATH"));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            onFinishActivityAndGoBack();
        }
    }

    /**
     * OCR mode reports a retry with reason UNKNOWN; other modes just finish with no result set.
     */
    private void onFinishActivityAndGoBack() {
        if (getIntent().getSerializableExtra(MODE_KEY) == Mode.OCR) {
            onClickRetry(null, FailureType.UNKNOWN);
        } else {
            finish();
            if (formReader != null) formReader.invalidate();
        }
    }

    @Override
    public void publishToUiThread(Message msg) {
        if (activeFragment instanceof TableAnalysisFragment) {
            ((TableAnalysisFragment) activeFragment).sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (formReader != null) formReader.invalidate();
    }

    @Override
    public void onViewAdded() {
        initializeFormReader();
    }

    @Override
    public Bitmap getZoomedBitmap(Point point) {
        double x = point.x;
        double y = point.y;
        double marginX = x;
        double marginY = y;
        if (point.x < 120) {
            marginX = 120;
        } else if (point.x >= formReader.getOriginalMatWidth() - 120) {
            marginX = formReader.getOriginalMatWidth() - 120 - 1;
        }
        if (point.y < 120) {
            marginY = 120;
        } else if (point.y >= formReader.getOriginalMatHeight() - 120) {
            marginY = formReader.getOriginalMatHeight() - 120 - 1;
        }
        Bitmap bmOverLay = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Bitmap croppedBitmap = getCroppedBitmap(formReader.getOriginalMat(), (int) marginX - 120, (int) marginY - 120, 240, 240);
        Canvas canvas = new Canvas(bmOverLay);
        canvas.drawBitmap(croppedBitmap, marginX == x ? 0f : (float) (marginX - x), marginY != y ? (float) (marginY - y) : 0f, null);
        // The marker sits at the overlay centre (120,120), where the clamping above puts the
        // touched point.
        canvas.drawCircle(croppedBitmap.getWidth() / 2, croppedBitmap.getHeight() / 2, 10f, transparentZoomedPaint);
        return bmOverLay;
    }

    private Bitmap getCroppedBitmap(Mat mat, int topLeftX, int topLeftY, int width, int height) {
        // submat takes the row range and then the column range, with exclusive ends, so y comes
        // before x here.
        Mat submat = mat.submat(topLeftY, topLeftY + height, topLeftX, topLeftX + width);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(submat, bitmap);
        return bitmap;
    }

    /**
     * Result code 1001 tells the caller to retake the photo, with the reason under
     * DATA_REASON_KEY. The reader is invalidated before finishing.
     */
    public void onClickRetry(View view, FailureType failureType) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(DATA_REASON_KEY, failureType);
        setResult(1001, returnIntent);
        if (formReader != null) formReader.invalidate();
        finish();
    }

    public FormReader getFormReader() {
        return formReader;
    }

    /**
     * Adding the photo review fragment needs no further action in this activity.
     */
    @Override
    public void onPhotoReviewFragmentAdded() {

    }

    @Override
    protected void onDialogPositiveClick(Action action) {
        if (action == Action.ON_BACK_PRESSED) {
            onFinishActivityAndGoBack();
        } else if (action == Action.ON_PHOTO_RETRY) {
            onClickRetry(null, FailureType.UNKNOWN);
        }
    }

    public TableDataModel getTableData() {
        return tableData;
    }
}
