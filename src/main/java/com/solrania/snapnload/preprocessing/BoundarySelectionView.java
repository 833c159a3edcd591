/*
 * Shows one half of a form photo with the table's bounding quadrilateral drawn over it, and lets
 * the user drag that half's two corners. On first draw, the main bitmap is cropped to the view's
 * aspect ratio at full height, anchored at the side chosen by setFormSideToShow, and stretched
 * over the view. Table-bound points are mapped to view pixels by subtracting a cached offset and
 * multiplying by scaleWrtOriginalBitmap, and touches take the inverse path. Touch handling relies
 * on the crop, scale and corner map that onDraw sets up, and reports moves and releases to the
 * CanvasInterface, which is also told when to turn paging off and on.
 */
package com.solrania.snapnload.preprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.solrania.snapnload.R;
import com.solrania.snapnload.ocr.image.PointsUtil;
import com.solrania.snapnload.ocr.image.TableBound;
import com.solrania.snapnload.ocr.model.FormQuadrant;
import com.solrania.snapnload.ocr.model.Side;

import java.util.Map;

import org.opencv.core.Point;

/** View for showing overlay on form photos
 * */
public class BoundarySelectionView extends View {
    private Bitmap bitmap;
    /**
     * Paint for the bitmap itself: dithering is on and antialiasing off, while the overlay paints
     * below all antialias.
     */
    private Paint paint = new Paint();
    /**
     * The full photo as supplied; bitmap holds the crop of it that is actually drawn.
     */
    private Bitmap mainBitmap;
    private RectF rectF = null;
    private Paint boundingLinePaint = new Paint();
    private Paint selectedLinePaint = new Paint();
    private Paint midPointPaint1 = new Paint();
    private Paint midPointPaint2 = new Paint();
    /**
     * Copied from tableBound on each draw of a complete bound; the ACTION_DOWN hit test reads this
     * copy, so it stays null until such a draw.
     */
    private Map<FormQuadrant, Point> cornerPoints;
    /**
     * View pixels per table-bound unit, set from view height over tableBound.height whenever the
     * crop is rebuilt.
     */
    private float scaleWrtOriginalBitmap;
    private Rect rectS = null;
    private final int lineStrokeWidth = getResources().getDimensionPixelSize(R.dimen.line_stroke_width);
    private final int pointStrokeWidth = getResources().getDimensionPixelSize(R.dimen.point_stroke_width);
    /**
     * Grab radius for a corner; it is compared with distances in table-bound units, after the
     * touch has been divided by the scale.
     */
    private final int maxDistanceForPointSelection = getResources().getDimensionPixelSize(R.dimen.point_selection_max_distance);
    private final int pointRadius = getResources().getDimensionPixelSize(R.dimen.point_radius);
    private TableBound tableBound;
    private Side formSideHalfToShow;
    private CanvasInterface canvasInterface;
    /**
     * The corner held by the current gesture, or null; it decides which edges are highlighted and
     * is passed to the listener.
     */
    private FormQuadrant cornerSelectedToDrag = null;
    /**
     * Passed back unchanged with every touch callback.
     */
    private int position;
    private Point offset;

    /**
     * Paints are set up here, but the crop, scale and offset wait for the first onDraw, when the
     * view size is known.
     */
    public BoundarySelectionView(Context context, CanvasInterface canvasInterface, Bitmap image, TableBound tableBound, int position) {
        super(context);
        mainBitmap = image;
        paint.setAntiAlias(false);
        this.canvasInterface = canvasInterface;
        paint.setDither(true);
        this.tableBound = tableBound;
        setPaintParameters(boundingLinePaint, ContextCompat.getColor(context, R.color.snBoundaryLineColor), Paint.Style.STROKE);
        setPaintParameters(selectedLinePaint, ContextCompat.getColor(context, R.color.snSelectedBoundaryLineColor), Paint.Style.STROKE);
        setMidPointsPaintParameters(context);
        this.position = position;
        setLayoutParamsForView();
    }

    private void setMidPointsPaintParameters(Context context) {
        setPaintParameters(midPointPaint1, ContextCompat.getColor(context, R.color.snBoundaryLineColor), Paint.Style.STROKE);
        midPointPaint1.setStrokeWidth(pointStrokeWidth);
        setPaintParameters(midPointPaint2, ContextCompat.getColor(context, android.R.color.white), Paint.Style.FILL);
        midPointPaint2.setStrokeWidth(pointStrokeWidth);
    }

    private void setPaintParameters(Paint paintValue, int color, Paint.Style style) {
        setPaintParameters(paintValue, color, false, style);
    }

    /**
     * Every overlay paint gets round joins, antialiasing and the line stroke width; the blur mask
     * is added only when blur is true, which the three-argument overload never passes.
     */
    private void setPaintParameters(Paint paint, int color, boolean blur, Paint.Style style) {
        paint.setStyle(style);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(lineStrokeWidth);
        if (blur)
            paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
    }

    private void setLayoutParamsForView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilding the crop needs a nonzero view size and a non-null mainBitmap, since the crop
        // width divides by the view height.
        if (bitmap == null || bitmap.isRecycled())
            setupBitmapToDisplay();
        // Source and destination rectangles are computed once per bitmap, so the crop is stretched
        // over the whole view.
        if (rectF == null || rectS == null) {
            rectS = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            rectF = new RectF(0, 0, getWidth(), getHeight());
        }
        // The overlay is drawn after the bitmap so the lines sit on top, and the corner handles
        // are drawn over the lines.
        canvas.drawBitmap(bitmap, rectS, rectF, paint);
        drawBoundingRect(canvas);
        drawCornerPoints(canvas);
    }

    /**
     * Recycles the previous main bitmap, so callers must not use it afterwards. The new bitmap is
     * cropped for display on the next draw.
     */
    public void setMainBitmap(Bitmap bitmap) {
        if (mainBitmap != null) {
            mainBitmap.recycle();
        }
        this.mainBitmap = bitmap;
        this.bitmap = null;
        rectS = null;
        rectF = null;
        // The offset depends on the crop size, so it is cleared here to be recomputed from the new
        // crop.
        offset = null;
    }

    private void setupBitmapToDisplay() {
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        int cropHeight = mainBitmap.getHeight();
        // Width of a full-height crop that matches the view's aspect ratio, capped at the image
        // width. For a 4000x3000 photo in a 1080x1920 view: 4000 * (1080/1920 * 3000/4000) = 1687
        // pixels.
        int cropWidth = Math.min(mainBitmap.getWidth(), (int) (mainBitmap.getWidth() * ((double) viewWidth / viewHeight * ((double) mainBitmap.getHeight() / mainBitmap.getWidth()))));
        int x = 0;
        int y = 0;
        // Taken from heights because the crop spans the full image height and is stretched over
        // the full view height.
        scaleWrtOriginalBitmap = (float) viewHeight / tableBound.height;
        // With no side set, the crop starts at the left edge.
        if (formSideHalfToShow != null)
        switch (formSideHalfToShow) {
            case LEFT:
                x = 0;
                y = 0;
                break;
            case RIGHT:
                // Anchors the crop at the right edge; with the numbers above, x = 4000 - 1687 =
                // 2313.
                x = mainBitmap.getWidth() - cropWidth;
                y = 0;
                break;
            case TOP:
                x = 0;
                y = 0;
                break;
            case BOTTOM:
                x = 0;
                // cropHeight is the full image height, so this comes to zero and the crop starts
                // at the top.
                y = mainBitmap.getHeight() - cropHeight;
                break;
        }
        bitmap = Bitmap.createBitmap(mainBitmap, x, y, cropWidth, cropHeight);

    }

    /**
     * Only stores the side; nothing is recropped or redrawn until bitmap is rebuilt, for instance
     * after setMainBitmap.
     */
    public void setFormSideToShow(Side formSideHalfToShow) {
        this.formSideHalfToShow = formSideHalfToShow;
    }

    /**
     * With render false, the bound is swapped without a redraw, so the screen shows the old bound
     * until the next invalidate.
     */
    public void setImageMetaData(TableBound tableBound, boolean render) {
        this.tableBound = tableBound;
        if (render) {
            invalidate();
        }
    }

    public TableBound getTableBound() {
        return tableBound;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        // Maps the touch back into table-bound units, the inverse of the drawing transform: divide
        // by the scale, then add the crop offset.
        float x = (float) (eventX / scaleWrtOriginalBitmap + getOffset().x);
        float y = (float) (eventY / scaleWrtOriginalBitmap + getOffset().y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (cornerPoints != null) {
                    // Every shown corner within reach is tested, so if two qualify, the one
                    // iterated last becomes the dragged corner.
                    for (Map.Entry<FormQuadrant, Point> entry : cornerPoints.entrySet()) {
                        if (showCornerPoint(entry.getKey()) && PointsUtil.distance(entry.getValue(), new Point(x, y)) < maxDistanceForPointSelection) {
                            // Paging is turned off for as long as a corner is held, so the drag is
                            // not also taken as a page swipe.
                            canvasInterface.setPagingEnabled(false);
                            cornerSelectedToDrag = entry.getKey();
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are forwarded whether or not a corner is held, but only while the mapped
                // point is below the bound's width and height.
                if (canvasInterface != null && x < tableBound.width && y < tableBound.height) {
                    canvasInterface.canvasTouchEvent(new Point(x, y), event, cornerSelectedToDrag, position);
                }
                break;
            case MotionEvent.ACTION_UP:
                canvasInterface.setPagingEnabled(true);
                // The release point is forwarded without the bounds check used for moves, before
                // the held corner is cleared.
                canvasInterface.canvasTouchEvent(new Point(x, y), event, cornerSelectedToDrag, position);
                cornerSelectedToDrag = null;
                // Redraws so the highlighted edges go back to the normal colour.
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores paging and drops the held corner without reporting
                // a final point.
                canvasInterface.setPagingEnabled(true);
                cornerSelectedToDrag = null;
                invalidate();
                break;
        }
        // Consuming every event, including an ACTION_DOWN away from any corner, keeps the later
        // moves of the gesture coming to this view.
        return true;
    }

    private void drawCornerPoints(Canvas canvas) {
        // Only a complete bound is drawn, and corners hidden for the current side are neither
        // drawn nor selectable.
        if (tableBound != null && tableBound.isComplete()) {
            cornerPoints = tableBound.getCornerPoints();
            for (Map.Entry<FormQuadrant, Point> entry : cornerPoints.entrySet()) {
                if (showCornerPoint(entry.getKey())) {
                    canvas.drawCircle((float) ((entry.getValue().x - getOffset().x) * scaleWrtOriginalBitmap),
                            (float) ((entry.getValue().y - getOffset().y) * scaleWrtOriginalBitmap), pointRadius, midPointPaint1);
                    // The white fill of the same radius is drawn over the outlined circle, so it
                    // covers the inside of the ring and leaves the outer half of the stroke as a
                    // border.
                    canvas.drawCircle((float) ((entry.getValue().x - getOffset().x) * scaleWrtOriginalBitmap),
                            (float) ((entry.getValue().y - getOffset().y) * scaleWrtOriginalBitmap), pointRadius, midPointPaint2);
                }
            }
        }
    }

    /**
     * Shows the two corners on the chosen side, for example TOP_RIGHT and BOTTOM_RIGHT for RIGHT;
     * with no side set, no corner is shown, so none can be grabbed.
     */
    private boolean showCornerPoint(FormQuadrant corner) {
        boolean show = false;
        if (formSideHalfToShow == Side.LEFT) {
            if (corner == FormQuadrant.TOP_LEFT || corner == FormQuadrant.BOTTOM_LEFT) {
                show = true;
            }
        } else if (formSideHalfToShow == Side.RIGHT) {
            if (corner == FormQuadrant.TOP_RIGHT || corner == FormQuadrant.BOTTOM_RIGHT) {
                show = true;
            }
        } else if (formSideHalfToShow == Side.TOP) {
            if (corner == FormQuadrant.TOP_LEFT || corner == FormQuadrant.TOP_RIGHT) {
                show = true;
            }
        } else if (formSideHalfToShow == Side.BOTTOM) {
            if (corner == FormQuadrant.BOTTOM_LEFT || corner == FormQuadrant.BOTTOM_RIGHT) {
                show = true;
            }
        }

        return show;
    }

    private void drawBoundingRect(Canvas canvas) {
        if (tableBound != null && tableBound.isComplete()) {
            // Each edge uses the selected paint when either of its end corners is being dragged,
            // so dragging TOP_LEFT highlights the top and left edges.
            drawLineWithPaints(canvas, tableBound.getTopLeftPoint(), tableBound.getTopRightPoint(), cornerSelectedToDrag == FormQuadrant.TOP_LEFT || cornerSelectedToDrag == FormQuadrant.TOP_RIGHT ? selectedLinePaint : boundingLinePaint);
            drawLineWithPaints(canvas, tableBound.getTopLeftPoint(), tableBound.getBottomLeftPoint(), cornerSelectedToDrag == FormQuadrant.TOP_LEFT || cornerSelectedToDrag == FormQuadrant.BOTTOM_LEFT ? selectedLinePaint : boundingLinePaint);
            drawLineWithPaints(canvas, tableBound.getBottomLeftPoint(), tableBound.getBottomRightPoint(), cornerSelectedToDrag == FormQuadrant.BOTTOM_LEFT || cornerSelectedToDrag == FormQuadrant.BOTTOM_RIGHT ? selectedLinePaint : boundingLinePaint);
            drawLineWithPaints(canvas, tableBound.getTopRightPoint(), tableBound.getBottomRightPoint(), cornerSelectedToDrag == FormQuadrant.BOTTOM_RIGHT || cornerSelectedToDrag == FormQuadrant.TOP_RIGHT ? selectedLinePaint : boundingLinePaint);
        }
    }

    /**
     * Each paint draws the same line in turn, with both ends mapped by subtracting the offset and
     * scaling to view pixels.
     */
    private void drawLineWithPaints(Canvas canvas, Point point1, Point point2, Paint... paints) {
        if (paints != null) {
            Point offset= getOffset();
            for (Paint paint : paints) {
                canvas.drawLine(scaleWrtOriginalBitmap * (float) ((point1.x - offset.x)),
                        scaleWrtOriginalBitmap * (float) ((point1.y - offset.y)),
                        scaleWrtOriginalBitmap * (float) ((point2.x - offset.x)),
                        scaleWrtOriginalBitmap * (float) ((point2.y - offset.y)), paint);
            }
        }
    }

    private Point getOffset(){
        // Computed on first use and then cached until setMainBitmap clears it. Later changes to the
        // side do not update it. The RIGHT case reads bitmap, so it needs the crop built in onDraw.
        if(offset == null) {
            if (formSideHalfToShow != null) {
                switch (formSideHalfToShow) {
                    case LEFT:
                        offset = new Point(0, 0);
                        break;
                    case RIGHT:

                        // Crop width as a fraction of the image width; the height ratio is one
                        // because the crop is full height. With 1687 of 4000 pixels this is about
                        // 0.42.
                        float scaleWrtOriginalWidth = (float) bitmap.getWidth() / (float) bitmap.getHeight() * ((float) mainBitmap.getHeight() / (float) mainBitmap.getWidth());
                        // Left edge of the crop in table-bound units: with tableBound.width 4000,
                        // 4000 * (1 - 0.42175) = 2313, matching the crop's x.
                        double xOffset = tableBound.width * (1 - scaleWrtOriginalWidth);
                        offset = new Point(xOffset, 0);
                        break;
                    case TOP:
                        offset = new Point(0, 0);
                        break;
                    case BOTTOM:
                        // The crop is full height, so this vertical offset is zero.
                        offset = new Point(0, mainBitmap.getHeight() - bitmap.getHeight());
                        break;
                    default:
                        offset = new Point(0, 0);

                }
            } else {
                offset = new Point(0, 0);
            }
        }
        return offset;
    }

    /**
     * Interface for Canvas touch interaction
     *
     */
    public interface CanvasInterface {
        /**
         * Called with false when a corner is grabbed and with true on release or cancel.
         */
        void setPagingEnabled(boolean pagingEnabled);

        /**
         * Receives the touch in table-bound units, the raw event, the held corner (null when none
         * is held) and the view's position.
         */
        void canvasTouchEvent(Point touchPoint, MotionEvent event, FormQuadrant nearestPoint, int position);
    }

}
