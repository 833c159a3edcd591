/*
 * Hosts a two-page pager of preview pages on which the user adjusts the corners of a detected
 * table boundary over a captured image. The host supplies the image through setDisplayBitmap, then
 * setupInitialTableBound builds one TableBound and gives it, with that image and a side to show,
 * to every page. Touches from a page come back through canvasTouchEvent, which snaps the touch to
 * a nearby corner, moves that corner in the shared bound, shows a zoomed patch and redraws every
 * page. The zoom overlay is placed on the side opposite the side the current page shows, and is
 * moved again on each page change. The done button steps through the pages and, on the last one,
 * hands the bound to the listener.
 */
package com.solrania.snapnload.preprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrania.snapnload.R;
import com.solrania.snapnload.ocr.image.PointsUtil;
import com.solrania.snapnload.ocr.image.TableBound;
import com.solrania.snapnload.ocr.model.FormQuadrant;
import com.solrania.snapnload.ocr.model.Side;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opencv.core.Point;

/**
 * The Fragment which displays the multiple images. A fixed number of instance of PreviewFragment is created for each FormSide.
 * DetectTableFragment is responsible for handling updates of the tablebound based on the user interaction and then pass the updated information to the PreviewFragment to get
 * the View updated based on the user interaction.
 */
public class DetectTableFragment extends Fragment implements PreviewFragment.PreviewInterface {
    private static final long MILLIS_BUFFER_BEFORE_UP_MOTION_EVENT = 500;
    private static final int MAX_MOTION_HISTORY_SIZE = 10;
    /**
     * Sets both the adapter's page count and the length of the fragments array; page 0 shows
     * Side.LEFT and page 1 shows Side.RIGHT.
     */
    private static final int NUM_PAGES = 2;
    /**
     * Stays null until setupInitialTableBound succeeds; onClickReset and onClickCorrect check for
     * null before using it.
     */
    private TableBound tableBound;
    private View mView;
    /**
     * Must be set before setupInitialTableBound, which otherwise returns without building a bound;
     * it is recycled on a background thread once the bound has been handed to the listener.
     */
    private Bitmap actBitmap;
    private DetectTableFragment.OnFragmentInteractionListener mListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private ViewPager mPager;
    private ImageView zoomImage;
    private ConstraintLayout mConstrainLayout;
    private Paint transparentZoomedPaint = new Paint();
    /**
     * Indexed by page position. Each slot is set in ScreenSlidePagerAdapter.getItem when the pager
     * creates that page, and in instantiateItem when it restores one.
     */
    private PreviewFragment[] fragments = new PreviewFragment[NUM_PAGES];

    public DetectTableFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle; this fragment reads no arguments.
     */
    public static DetectTableFragment newInstance() {
        DetectTableFragment fragment = new DetectTableFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so getContext is available for the color lookup.
        setPaintParameters(transparentZoomedPaint, ContextCompat.getColor(getContext(), R.color.snTransparentZoomedPaintColor),
                Paint.Style.FILL);
    }

    /**
     * The listener object is created once and reused, so later calls register the same instance on
     * the current pager.
     */
    private void setupPagerListeners() {
        if (onPageChangeListener == null) {
            onPageChangeListener = new CustomViewPagerListener();
        }
        mPager.addOnPageChangeListener(onPageChangeListener);
    }

    private void setPaintParameters(Paint paint, int color, Paint.Style style) {
        paint.setStyle(style);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_detect_table, container, false);
        zoomImage = (ImageView) view.findViewById(R.id.img_zoom);
        mConstrainLayout = (ConstraintLayout) view.findViewById(R.id.fragment_detect_table_constraint_layout);
        return view;
    }

    /**
     * Copies the layout's current constraints and changes only the zoom image's horizontal bias.
     * For example, page 0 shows LEFT, its free side is RIGHT, and a bias of 1 moves the overlay to
     * the right.
     */
    private void setupZoomImageConstraintBias() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mConstrainLayout);
        Side side = getFreeSideForOverlay(mPager.getCurrentItem());
        constraintSet.setHorizontalBias(R.id.img_zoom, getHorizontalBias(side));
        constraintSet.applyTo(mConstrainLayout);
    }

    /**
     * Get the horizontal bias for the Constraint Layout based on the Side Provided. Bias is computed from the Side which is set to be displayed
     *
     * @param side - the Side to be displayed
     * @return - the Horizontal bias based on the position of the Side. Side.LEFT will produce 0 horizontal bias
     */
    float getHorizontalBias(Side side) {
        // TOP, BOTTOM and null all give 0.5, which centres the overlay.
        if (side == Side.LEFT) {
            return 0;
        } else if (side == Side.RIGHT) {
            return 1;
        }
        return 0.5f;
    }

    /**
     * Redraws every page from the shared TableBound; each slot must already hold a fragment whose
     * view has been created.
     */
    private void updateAllFragmentViews() {
        if (fragments != null) {
            for (PreviewFragment fragment : fragments) {
                fragment.updateView();
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mView = view;
        mPager = (ViewPager) view.findViewById(R.id.pager);
        view.findViewById(R.id.detection_done_btn).setOnClickListener(this::onClickCorrect);
        view.findViewById(R.id.reset_boundaries_btn).setOnClickListener(this::onClickReset);
        // A child fragment manager nests the pages under this fragment, so
        // PreviewFragment.onAttach finds this fragment as its parent and uses it as its
        // PreviewInterface.
        FragmentStatePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(pagerAdapter);
        setupPagerListeners();
        // Must follow setAdapter, because the bias is chosen from the pager's current item.
        setupZoomImageConstraintBias();
        ((TabLayout) view.findViewById(R.id.dots)).setupWithViewPager(mPager);
        if (getActivity() instanceof AppCompatActivity && (((AppCompatActivity) getActivity()).getSupportActionBar() != null))
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    private void setupStatusBarForNonImmersiveScreen() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Restores the bound's intersection points, then redraws every page so the change shows at
     * once.
     */
    private void onClickReset(View view) {
        if (tableBound == null) {
            return;
        }
        tableBound.resetIntersectionPoints();
        updateAllFragmentViews();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callbacks; attaching to any other context throws at
        // once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The search radius comes from a dimension resource in pixels. If TableBound finds no
     * candidate within that radius, the raw touch position itself becomes the new corner.
     */
    private Point getClosestPointFromTouch(FormQuadrant formQuadrant, double x, double y) {
        int dist = getResources().getDimensionPixelSize(R.dimen.corner_point_selection_distance);
        Point point = tableBound.getClosestPointFromMove(formQuadrant, x, y / 1, dist);
        if (point == null) {
            return new Point(x, y / 1);
        } else {
            return point;
        }
    }

    @Override
    public void canvasTouchEvent(Point touchPoint, MotionEvent event, FormQuadrant formQuadrant, int position) {
        // Touches are ignored until the listener reports that a boundary exists.
        if (!mListener.probableBoundaryExists()) return;
        double x = touchPoint.x;
        double y = touchPoint.y;
        try {
            if (formQuadrant != null) {
                // On each move the snapped corner is zoomed, written into the shared bound and
                // redrawn. If the zoom lookup throws, the overlay is hidden but the corner still
                // moves.
                if (event.getAction() == MotionEvent.ACTION_MOVE) { // On Finger Movement
                    Point probableCorner = getClosestPointFromTouch(formQuadrant, x, y);
                    try {
                        Bitmap zoomedBitmap = mListener.getZoomedBitmap(probableCorner);
                        setZoomedBitmap(zoomedBitmap);
                    } catch (Exception e) {
                        setZoomedBitmap(null);
                    }
                    tableBound.setCornerPoint(formQuadrant, probableCorner);
                    updateAllFragmentViews();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    zoomImage.setVisibility(View.GONE);
                }
            } else {
                // A touch outside any quadrant only hides the zoom overlay.
                zoomImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(DetectTableFragment.class.getSimpleName(), "Exception in canvasTouchEvent", e);
        }
    }

    /**
     * Mutates and returns the same object. The two corners on the given side are recomputed as
     * intersections of the new line with the two lines that cross it; for example, TOP sets
     * top-left from the left line and top-right from the right line. The line is stored last, so
     * the intersections are computed against the other sides' existing lines.
     */
    private TableBound buildTableBound(TableBound tableBound, Side side, double[] p_line) {
        // When the four different side is swiped, replace only 2 intersection points based on the side
        switch (side) {
            case TOP:
                tableBound.setTopLeftPoint(PointsUtil.getIntersectionOfLines(p_line, tableBound.getLeftLine()));
                tableBound.setTopRightPoint(PointsUtil.getIntersectionOfLines(p_line, tableBound.getRightLine()));
                break;
            case BOTTOM:
                tableBound.setBottomLeftPoint(PointsUtil.getIntersectionOfLines(p_line, tableBound.getLeftLine()));
                tableBound.setBottomRightPoint(PointsUtil.getIntersectionOfLines(p_line, tableBound.getRightLine()));
                break;
            case RIGHT:
                tableBound.setTopRightPoint(PointsUtil.getIntersectionOfLines(p_line, tableBound.getTopLine()));
                tableBound.setBottomRightPoint(PointsUtil.getIntersectionOfLines(p_line, tableBound.getBottomLine()));
                break;
            case LEFT:
                tableBound.setTopLeftPoint(PointsUtil.getIntersectionOfLines(p_line, tableBound.getTopLine()));
                tableBound.setBottomLeftPoint(PointsUtil.getIntersectionOfLines(p_line, tableBound.getBottomLine()));
                break;
            default:
                break;
        }
        tableBound.setLine(side, p_line);
        return tableBound;
    }


    /**
     * Looks the pager up from the root view on each call; the layout's pager view must be a
     * CustomViewPager for this cast to succeed.
     */
    @Override
    public void setPagingEnabled(boolean pagingEnabled) {
        CustomViewPager viewPager = mView.findViewById(R.id.pager);
        viewPager.setPagingEnabled(pagingEnabled);
    }


    /**
     * Maps a page to the side it shows, then to the opposite side. Positions other than 0 and 1
     * give null, which getHorizontalBias turns into a centred overlay.
     */
    public Side getFreeSideForOverlay(int position) {
        Side corner = getSideForFragmentIndex(position);
        Side freeSide = null;
        // Assign the free side for drag movement overlay based on the side currently displayed
        if (corner == Side.LEFT) {
            freeSide = Side.RIGHT;
        } else if (corner == Side.RIGHT) {
            freeSide = Side.LEFT;
        } else if (corner == Side.TOP) {
            freeSide = Side.BOTTOM;
        } else if (corner == Side.BOTTOM) {
            freeSide = Side.TOP;
        }
        return freeSide;
    }


    @Override
    public void viewAdded() {
        mListener.onViewAdded();
    }

    /**
     * Moves the zoom overlay whenever the selected page changes, because each page shows a
     * different side.
     */
    private class CustomViewPagerListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            setupZoomImageConstraintBias();
        }
    }


    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PreviewFragment fragment = new PreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("FRAGMENT_POSITION", position);
            fragment.setArguments(bundle);
            // Records the new page in its slot, so that later calls such as updateAllFragmentViews
            // reach it.
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages are returned here without getItem, so the slot is refreshed too.
            Object item = super.instantiateItem(container, position);
            fragments[position] = (PreviewFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * With two pages, a click on page 0 moves to page 1, and a click on page 1 delivers the bound.
     * The bitmap is recycled only after onBoundarySelected returns, and that is done off the main
     * thread.
     */
    public void onClickCorrect(View view) {
        if (mPager.getCurrentItem() < (NUM_PAGES - 1)) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            if (tableBound != null) {
                mListener.onBoundarySelected(getTableBound());
                AsyncTask.execute(() -> actBitmap.recycle());
            } else {
                Toast.makeText(getContext(), "Error! Please capture the form again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public TableBound getTableBound() {
        return tableBound;
    }

    public void setDisplayBitmap(Bitmap bitmap) {
        actBitmap = bitmap;
    }

    /**
     * Page 0 maps to LEFT, page 1 to RIGHT, and any other position to null.
     */
    private Side getSideForFragmentIndex(int fragmentPosition) {
        if (fragmentPosition == 0) {
            return Side.LEFT;
        } else if (fragmentPosition == 1) {
            return Side.RIGHT;
        }
        return null;
    }

    /**
     * Creates the initial TableBound using the best quadrants. The Image has to be set before the call of this method.
     *
     * @param bestLinesMap  - List of the best lines for each FormSide
     * @param bestCornerMap - List of the best corner points for each FormQuadrant
     * @param rotatedWidth  - Rotated width of the image
     * @param rotatedHeight - Rotated height of the image
     */
    public void setupInitialTableBound(Map<Side, List<double[]>> bestLinesMap,
                                       Map<FormQuadrant, Set<Point>> bestCornerMap,
                                       int rotatedWidth, int rotatedHeight) {
        // Returns silently when no image has been set, leaving tableBound unchanged.
        if (actBitmap == null) {
            return;
        }
        try {
            // Every page receives the same bitmap and bound object, so a corner moved on one page
            // is seen on the other. Any exception, including one from a page that is not yet
            // created, is logged and not rethrown.
            tableBound = TableBound.getInitialTableBoundV3(bestLinesMap, bestCornerMap,
                    rotatedWidth, rotatedHeight);
            PreviewFragment fragment;
            for (int i = 0; i < fragments.length; i++) {
                fragment = fragments[i];
                fragment.setBitmapToDisplay(actBitmap, tableBound);
                fragment.setFormQuadrantToShow(getSideForFragmentIndex(i));
            }
        } catch (Exception e) {
            Log.e(DetectTableFragment.class.getSimpleName(), "Error while computing initial table bound", e);
        }
    }


    /**
     * The image is set even when it will be hidden; the overlay shows only for a non-null bitmap
     * that has not been recycled.
     */
    public void setZoomedBitmap(Bitmap bitmap) {
        zoomImage.setImageBitmap(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            zoomImage.setVisibility(View.VISIBLE);
        } else {
            zoomImage.setVisibility(View.GONE);
        }
    }

    public void onClickCancel(View view) {
        mListener.onCancel();
    }

    /**
     * Callbacks the host activity must provide; onAttach enforces this.
     */
    public interface OnFragmentInteractionListener {
        void onBoundarySelected(TableBound tableBound);

        void onViewAdded();

        boolean probableBoundaryExists();

        Bitmap getZoomedBitmap(Point corner);

        void showLoadingDialog();

        void hideLoadingDialog();

        void onCancel();
    }
}
