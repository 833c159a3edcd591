/*
 * Shows a captured form photo for review, lets the user turn it in quarter steps, and saves the
 * chosen rotation back to the image file. The host activity, bound as the listener in onAttach,
 * receives callbacks for retry, low brightness, and the start and end of the save. onCreate must
 * read the arguments before onCreateView loads the bitmap, and the bitmap must be loaded before
 * the rotation scale can be computed. Rotation is only animated on screen until Done, when a
 * background task rotates the bitmap and overwrites the file.
 */
package com.solrania.snapnload.photoreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.solrania.snapnload.BaseActivity;
import com.solrania.snapnload.BaseFragment;
import com.solrania.snapnload.R;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.FormReader;
import com.solrania.snapnload.ocr.model.FormOrientation;
import com.solrania.snapnload.util.BitmapUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class PhotoReviewFragment extends BaseFragment implements TouchInterceptorView.CustomConstraintLayoutInterface {
    // the fragment initialization parameters
    private static final String IMAGE_PATH_PARAM = "image-path-param";
    private static final String FORM_ORIENTATION_PARAM = "form-orientation-param";
    private OnFragmentInteractionListener mListener;
    private ImageViewTouch photoView;
    private LinearLayout rotateButton;
    private LinearLayout rotationDoneButton;
    private LinearLayout retryButton;
    /**
     * These hold the angle and scale pairs for the next rotate tap. rotateImage moves them on
     * after each tap, so animationStartAngle holds the angle the photo is shown at.
     */
    float animationStartAngle;
    float animationEndAngle;
    float animationStartScale;
    float animationEndScale;

    private String imagePath;
    private FormOrientation orientation;
    /**
     * This is the working bitmap read from imagePath. Both the rotation scale and the saved file
     * come from it, not from the separately decoded copy shown in photoView.
     */
    private Bitmap bitmap;
    private FormViewModel formViewModel;
    public PhotoReviewFragment() {
    }

    /**
     * Builds one 300 ms rotate-plus-scale animation about the view's centre, and fillAfter keeps
     * the result on screen. For a 3000 x 4000 bitmap, the first tap turns 0 to -90 and scales 1 to
     * 0.75, and the second turns -90 to -180 and scales 0.75 back to 1.
     */
    public void rotateImage(View view) {
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.setFillAfter(true);
        RotateAnimation rotateAnimation = new RotateAnimation(
                animationStartAngle,
                animationEndAngle,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);

        // The animations above already hold their values, so the fields can move on a quarter
        // turn. The new end scale is then derived from the new start angle.
        animationStartAngle = animationStartAngle - 90;
        animationEndAngle = animationEndAngle - 90;
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                animationStartScale,
                animationEndScale,
                animationStartScale,
                animationEndScale,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(300);
        animationStartScale = animationEndScale;
        animationEndScale = getScaleForRotation(animationStartAngle);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(scaleAnimation);
        photoView.startAnimation(animationSet);
    }

    /**
     * Returns width / height for multiples of 180, including -180, whose remainder -0.0 equals 0,
     * and returns 1 otherwise. It reads this.bitmap, so it must not run before onCreateView sets
     * it.
     */
    private float getScaleForRotation(float rotation) {
        if (rotation % 180 == 0f) {
            return (float) this.bitmap.getWidth() / this.bitmap.getHeight();
        } else {
            return 1;
        }
    }

    /**
     * The view model key is a literal that must match the one onCreate reads.
     */
    public static PhotoReviewFragment newInstance(String imagePath, FormOrientation orientation, FormViewModel formViewModel) {
        PhotoReviewFragment fragment = new PhotoReviewFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_PATH_PARAM, imagePath);
        args.putSerializable(FORM_ORIENTATION_PARAM,orientation);
        args.putParcelable("form_view_model_key",formViewModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If an argument is absent, its field stays null; a null orientation means no forced
        // orientation in preProcessBitmapOrientation.
        if (getArguments() != null) {
            imagePath = getArguments().getString(IMAGE_PATH_PARAM);
            Log.e("DEBUG","Image path in preview = "+imagePath);
            Object orientationObj = getArguments().getSerializable(FORM_ORIENTATION_PARAM);
            if(orientationObj != null){
                orientation = (FormOrientation) orientationObj;
            }
            formViewModel = getArguments().getParcelable("form_view_model_key");
        }
        // This runs after the arguments are read because setupActionBar uses formViewModel. The
        // angles start at 0 and -90 for the first counter-clockwise tap.
        setupActionBar();
        animationStartAngle = 0;
        animationEndAngle = -90;
    }

    /**
     * Acts only for an AppCompatActivity host that has a support action bar, and it expects a view
     * with id toolbar in the activity layout. For a BaseActivity, formViewModel must be non-null,
     * and its form name becomes the title when not empty.
     */
    private void setupActionBar(){
        if(getActivity() instanceof AppCompatActivity){
            if(((AppCompatActivity)getActivity()).getSupportActionBar() != null){
                Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbarColor));
                ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if(getActivity() instanceof BaseActivity){
                    String formName = formViewModel.getFormName();
                    if(StringUtils.isNotEmpty(formName)) {
                        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(formName);
                    }
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.CustomFormsScreenTheme));
        View rootView = localInflater.inflate(R.layout.fragment_photo_review, container, false);
        View touchInterceptorView = rootView.findViewById(R.id.custom_touch_interceptor_view);
        if(touchInterceptorView != null && touchInterceptorView instanceof TouchInterceptorView){
            ((TouchInterceptorView) touchInterceptorView).setTouchInterceptorViewInterface(this);
        }
        photoView = (ImageViewTouch) rootView.findViewById(R.id.review_photo_view);
        Bitmap bitmapToOperate = BitmapUtil.getBitmapToOperate(Objects.requireNonNull(getContext()), "", imagePath);
        // When preprocessing rewrote the file, the bitmap is read again so it matches the stored
        // image.
        if(preProcessBitmapOrientation(imagePath, bitmapToOperate)){
            bitmapToOperate = BitmapUtil.getBitmapToOperate(getContext(), "",imagePath);
        }
        this.bitmap = bitmapToOperate;
        int brightnessLevel = FormReader.getBrightnessLevelOfBitmap(bitmapToOperate);
        // This relies on mListener already being set by onAttach.
        if(brightnessLevel < 40){
            mListener.onLowBrightnessDetected();
        }
        photoView.setImageBitmap(BitmapUtil.decodeFile(new File(imagePath)));
        photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        rotateButton = rootView.findViewById(R.id.photo_rotate_ll);
        rotateButton.setOnClickListener(this::rotateImage);

        rotationDoneButton = rootView.findViewById(R.id.photo_rotate_done_ll);
        rotationDoneButton.setOnClickListener(this::onDoneClicked);

        retryButton = rootView.findViewById(R.id.photo_retry_ll);
        retryButton.setOnClickListener(this::onRetryClicked);

        // Must run after this.bitmap is set, since the first end scale is width / height.
        initializeAnimationScaleValues();

        return rootView;
    }

    /**
     * Returns true only when landscape is forced and the bitmap is taller than wide. In that case
     * the file is overwritten with the image turned 90 degrees counter-clockwise, so a 3000 x 4000
     * photo is stored as 4000 x 3000.
     */
    private boolean preProcessBitmapOrientation(String imagePath, Bitmap bitmap) {
        if(this.orientation != null &&
                this.orientation == FormOrientation.LANDSCAPE){
            //If landscape is forced by developer then only rotate here
            if(bitmap.getWidth() < bitmap.getHeight()) {
                //This means that the image is clicked as portrait, so rotate it so as to show it in landscape
                rotateAndSaveBitmapFile(bitmap, imagePath, -90);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void onRetryClicked(View view) {
        mListener.onPhotoRetry();
    }

    private void onDoneClicked(View view) {
        // animationStartAngle is the angle now on screen, for example -180 after two taps, so the
        // saved file matches what the user sees.
        RotateImageTask task = new RotateImageTask(imagePath, this.bitmap, animationStartAngle, mListener);
        task.execute();
    }

    private void initializeAnimationScaleValues() {
        animationStartScale = 1;
        animationEndScale = getScaleForRotation(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching throw RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops calling the activity after detaching; a running
        // RotateImageTask keeps its own reference.
        mListener = null;
    }

    /**
     * onPhotoRetry comes from the retry button and onLowBrightnessDetected from the brightness
     * check. showLoadingDialog and done bracket the background save.
     */
    public interface OnFragmentInteractionListener {
        void onPhotoReviewFragmentAdded();
        void onPhotoRetry();
        void showLoadingDialog();
        void done();
        void onLowBrightnessDetected();
    }

    /**
     * Overwrites imagePath with the rotated image as a quality-100 JPEG. With a null path nothing
     * is written, and write or close failures are only logged, so callers cannot tell the save
     * failed.
     */
    private static void rotateAndSaveBitmapFile(Bitmap bitmap, String imagePath, float rotation) {
        Bitmap rotatedBitmap = getRotatedBitmap(bitmap, rotation);
        if (imagePath == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imagePath);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }catch (Exception e) {
            Log.e("PhotoReviewFragmentTag", "Error while writing rotated bitmap to storage", e);
        }
        finally {
            try {
                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("PhotoReviewFragmentTag", "Error while writing rotated bitmap to storage", e);
            }
        }
    }

    @Override
    public void onSingleTapDetected() {
        // DO nothing
    }

    private static Bitmap getRotatedBitmap(Bitmap bitmap, float rotation) {
        Matrix matrix = new Matrix();
        // The remainder keeps the sign, so -450 becomes -90; createBitmap then applies the matrix
        // to the whole bitmap with filtering.
        matrix.postRotate(rotation % 360);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The class is static, so it holds no fragment reference, and it copies the path, bitmap,
     * angle and listener at click time. onPreExecute and onPostExecute run on the main thread
     * around the file write in doInBackground.
     */
    private static class RotateImageTask extends AsyncTask<Void, Void, Object> {

        private final String imagePath;
        private final Bitmap bitmap;
        private final float animationStartAngle;
        private final OnFragmentInteractionListener mListener;

        private RotateImageTask(String imagePath, Bitmap bitmap, float animationStartAngle, OnFragmentInteractionListener listener) {
            this.imagePath = imagePath;
            this.bitmap = bitmap;
            this.animationStartAngle = animationStartAngle;
            this.mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            if(mListener != null) {
                mListener.showLoadingDialog();
            }
        }

        @Override
        protected Object doInBackground(Void... arg) {
            rotateAndSaveBitmapFile(bitmap, imagePath, animationStartAngle);
            return null;
        }

        @Override
        protected void onPostExecute(Object voidValue) {
            if(mListener != null) {
                mListener.done();
            }
        }
    }
}
