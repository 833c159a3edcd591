package com.solrania.snapnload.preprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solrania.snapnload.R;
import com.solrania.snapnload.ocr.image.TableBound;
import com.solrania.snapnload.ocr.model.FormQuadrant;
import com.solrania.snapnload.ocr.model.Side;

import org.opencv.core.Point;

/**
 * Fragment used for displaying on ViewPager and passing user action to the Parent Fragment(DetectTableFragment) To get the changes done on the cropped Image displayed
 */
public class PreviewFragment extends Fragment implements BoundarySelectionView.CanvasInterface {
    private BoundarySelectionView cv;
    private View mainView;
    private Bitmap bitmapToDisplayOrig;
    private TableBound tableBound;
    private int position;
    // Parent fragment implementing this interface, if any
    PreviewInterface previewInterface;

    public PreviewFragment() {
        bitmapToDisplayOrig = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The parent is optional here. previewInterface stays null when the parent does not
            // implement PreviewInterface.
            if (getParentFragment() instanceof PreviewInterface) {
                previewInterface = (PreviewInterface) getParentFragment();
            }
            // Page index supplied by the pager adapter when it creates this fragment.
            position = getArguments().getInt("FRAGMENT_POSITION");
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    public int getPosition() {
        return position;
    }

    public void updateView() {
        cv.invalidate();
    }

    /**
     * Set the cropped rotated bitmap to display. The previously displayed bitmap is recycled
     *
     * @param bitmap       - Bitmap to display
     * @param aTableBounds - The Table Bound object to use
     */
    public void setBitmapToDisplay(Bitmap bitmap, TableBound aTableBounds) {
        // The bitmap is owned here. The previous one is recycled when it is replaced, and the
        // current one is recycled in onDestroyView.
        if (bitmapToDisplayOrig != null)
            bitmapToDisplayOrig.recycle();
        tableBound = aTableBounds;
        bitmapToDisplayOrig = bitmap;
        populateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        mainView = inflater.inflate(R.layout.preview_frag, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Forwards to the parent, which passes it on to its listener as onViewAdded.
        if (previewInterface != null)
            previewInterface.viewAdded();
    }

    private void populateView() {
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(1);
        paint.setAntiAlias(false);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        if (cv == null)//Instantiate the class when required
            cv = new BoundarySelectionView(getActivity(), this, bitmapToDisplayOrig, tableBound, position);
        else {
            cv.setMainBitmap(bitmapToDisplayOrig);
            cv.setImageMetaData(tableBound, true);
        }
        LinearLayout mBitmap = (LinearLayout) mainView.findViewById(R.id.mBitmap);
        // Clears the container so repeated calls leave a single child.
        mBitmap.removeAllViews();
        // The view is detached from any earlier parent first, because adding a view that already
        // has a parent throws IllegalStateException.
        if (cv.getParent() != null)
            ((ViewGroup) cv.getParent()).removeView(cv);
        mBitmap.addView(cv);
    }

    /**
     * For updating the bitmap View with a new table bound Intersection point
     *
     * @param tableBound - the table bound to show
     */
    public void setTableBound(TableBound tableBound) {
        cv.setImageMetaData(tableBound, true);
    }

    public void setFormQuadrantToShow(Side side) {
        cv.setFormSideToShow(side);
    }

    @Override
    public void canvasTouchEvent(Point touchPoint, MotionEvent event, FormQuadrant formQuadrant, int position) {
        // Forwards touches to the parent unchanged, together with this page's position.
        if (previewInterface != null)
            previewInterface.canvasTouchEvent(touchPoint, event, formQuadrant, position);
    }

    public TableBound getTableBound() {
        return cv.getTableBound();
    }

    /**
     * Callbacks for the parent fragment that holds this fragment
     */
    public interface PreviewInterface {
        void canvasTouchEvent(Point touchPoint, MotionEvent event, FormQuadrant formQuadrant, int position);

        void viewAdded();

        void setPagingEnabled(boolean pagingEnabled);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bitmap together with the view. A later setBitmapToDisplay call will recycle
        // it again only if it is still referenced.
        if (bitmapToDisplayOrig != null)
            bitmapToDisplayOrig.recycle();
    }

    @Override
    public void setPagingEnabled(boolean pagingEnabled) {
        if (previewInterface != null)
            previewInterface.setPagingEnabled(pagingEnabled);
    }
}
