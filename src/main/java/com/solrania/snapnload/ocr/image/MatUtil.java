/*
 * Loads template images from app assets as grayscale Mats and finds small bright blobs in a
 * grayscale Mat, returning their centres shifted by a caller-given offset. Corner lookups
 * threshold once at 100, keep contours whose bounding box is under 160 px, order them with a
 * comparator from PointsComparatorUtil and take the first expectedCount. Cell lookups retry each
 * threshold in Constants.TEMPLATE_MATCH_THRESHOLD until enough points survive, then trim to that
 * count. The drawing helpers paint points and segments onto a Mat.
 */
package com.solrania.snapnload.ocr.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.solrania.snapnload.ocr.Constants;
import com.solrania.snapnload.ocr.model.FormQuadrant;
import com.solrania.snapnload.ocr.model.PageSchemaModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class MatUtil {

    /**
     * The helper caches each comparator on first use, so the Mat or schema passed on the first
     * call fixes the sizes used for every later call on this instance.
     */
    private PointsComparatorUtil pointsComparatorUtil = new PointsComparatorUtil();

    /**
     * Decodes the asset into a Bitmap, converts it to a Mat and then to one gray channel. If
     * opening fails, the stack trace is printed and the still-empty Mat is returned, so
     * mat.empty() is true for the caller.
     */
    public static Mat getMatFromAsset(Context context, String templateName) {
        final AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        Mat mat = new Mat();

        try {
            istr = assetManager.open(templateName);
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            Utils.bitmapToMat(bitmap, mat);
            // Utils.bitmapToMat fills a four-channel RGBA Mat, which is why the RGBA-to-gray
            // conversion code is used.
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2GRAY, 1);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mat;
    }

    /**
     * A quadrant outside the four listed values leaves fileName null before it is passed to the
     * asset loader.
     */
    public static Mat getMatTemplateForCornerDetection(Context context, FormQuadrant quadrant) {
        String fileName = null;
        if (quadrant == FormQuadrant.TOP_LEFT) {
            fileName = "form_start.png";
        } else if (quadrant == FormQuadrant.TOP_RIGHT) {
            fileName = "form_top_right.png";
        } else if (quadrant == FormQuadrant.BOTTOM_LEFT) {
            fileName = "form_bottom_left.png";
        } else if (quadrant == FormQuadrant.BOTTOM_RIGHT) {
            fileName = "form_end.png";
        }
        return getMatFromAsset(context, fileName);
    }

    /**
     * The four table-point methods have the same body: the same points comparator and the same
     * limit of 30 points.
     */
    public Set<Point> getTableStartPoints(Mat mat, int startX, int startY) {
        return getCornerPoints(mat, startX, startY, pointsComparatorUtil.getPointsComparator(mat), 30);
    }

    public Set<Point> getTableEndPoints(Mat mat, int startX, int startY) {
        return getCornerPoints(mat, startX, startY, pointsComparatorUtil.getPointsComparator(mat), 30);
    }

    public Set<Point> getTableBottomLeftPoints(Mat mat, int startX, int startY) {
        return getCornerPoints(mat, startX, startY, pointsComparatorUtil.getPointsComparator(mat), 30);
    }

    public Set<Point> getTableTopRightPoints(Mat mat, int startX, int startY) {
        return getCornerPoints(mat, startX, startY, pointsComparatorUtil.getPointsComparator(mat), 30);
    }

    /**
     * startY is passed after the comparator to match the parameter order of getCellPoints.
     */
    public Set<Pair<Point, Integer>> getTableCrossPoints(Mat mat, int startX, int startY, PageSchemaModel pageSchema) {
        return getCellPoints(mat, startX, pointsComparatorUtil.getCellPointsComparator(pageSchema), startY, pageSchema);
    }

    /**
     * Locates cell cross points by trying each threshold until enough small blobs are found.
     */
    private Set<Pair<Point, Integer>> getCellPoints(Mat srcMat, int xOffset, Comparator<Pair<Point, Integer>> pointsComparator, int yOffset, PageSchemaModel pageSchema) {
        // orders by mean intensity; equal intensities are kept as distinct entries
        Set<Pair<Point, Integer>> cellPointsSet = new TreeSet<>((first, second) -> !second.second.equals(first.second)
                ? Integer.compare(first.second, second.second) : 1);
        // Thresholds are tried in list order; the set is cleared at the start of each pass, so
        // only the current threshold's points are counted.
        List<Integer> thresholds = Constants.TEMPLATE_MATCH_THRESHOLD;
        Mat thresholdedMat = new Mat();
        for (int i = 0; i < thresholds.size(); i++) {
            int threshold = thresholds.get(i);
            cellPointsSet.clear();
            Imgproc.threshold(srcMat, thresholdedMat, threshold, 255, Imgproc.THRESH_BINARY);

            List<MatOfPoint> contours = new ArrayList<>();
            Mat temp = new Mat();
            // RETR_EXTERNAL keeps only outer contours, so a blob with a hole yields one bounding
            // box.
            Imgproc.findContours(thresholdedMat, contours, temp, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
            temp.release();
            for (int index = 0; index < contours.size(); index++) {
                Rect boundRect = Imgproc.boundingRect(contours.get(index));
                // Only small blobs count: a 12×12 box (area 144) passes, a 13×13 box (area 169)
                // does not.
                if (boundRect.area() < 160) {
                    Mat cellMat = new Mat(srcMat, boundRect);
                    Scalar mean = Core.mean(cellMat);
                    cellMat.release();
                    // The centre uses integer halves, e.g. x 40 and width 9 give 44 before xOffset
                    // is added; the mean of the first channel over the box is truncated to an int
                    // and used as the sort key.
                    Pair<Point, Integer> cellPoint = Pair.create(new Point(xOffset + boundRect.x + boundRect.width / 2, yOffset + boundRect.y + boundRect.height / 2), Double.valueOf(mean.val[0]).intValue());
                    // Rejects points within 20 px of either side. The x here has xOffset removed,
                    // so both bounds use srcMat's own coordinates.
                    if (cellPoint.first.x - xOffset > 20 && cellPoint.first.x - xOffset < srcMat.width() - 20) {
                        cellPointsSet.add(cellPoint);
                    }
                }
            }
            for (MatOfPoint contour : contours) {
                contour.release();
            }
            // The limit is columns × 0.8 × rows as a double: 5 columns and 10 rows give 40.0, so
            // 41 or more points end the search; 3 × 3 gives 7.2, so 8 points are enough.
            if (cellPointsSet.size() > pageSchema.getNumColumns() * 0.8 * pageSchema.getNumRows()) {
                Iterator<Pair<Point, Integer>> iterator = cellPointsSet.iterator();
                while (cellPointsSet.size() > pageSchema.getNumColumns() * 0.8 * pageSchema.getNumRows()) {
                    iterator.next();
                    // The set is ordered by ascending mean intensity, so the darkest entries are
                    // removed first until the size reaches the limit (40 or 7 in the examples
                    // above).
                    iterator.remove();
                }
                return cellPointsSet;
            }
        }
        // If no threshold gives enough points, the points from the last threshold are returned,
        // possibly fewer than the limit; an empty threshold list returns an empty set.
        return cellPointsSet;
    }

    public Set<Point> getCornerPoints(Mat mat, int xOffset, int yOffset, Comparator comparator, Integer expectedCount) {
        // A TreeSet drops any entry its comparator rates equal (0) to one already present, so such
        // points collapse into one.
        Set<Pair<Point, Integer>> endPoints = new TreeSet<>(comparator);

        Mat threshold = new Mat();
        Imgproc.threshold(mat, threshold, 100, 255, Imgproc.THRESH_BINARY);

        List<MatOfPoint> contours = new ArrayList<>();
        Mat temp = new Mat();
        Imgproc.findContours(threshold, contours, temp, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

        for (int index = 0; index < contours.size(); index++) {
            Rect boundRect = Imgproc.boundingRect(contours.get(index));
            if (boundRect.area() < 160) {
                Scalar mean = Core.mean(new Mat(mat, boundRect));
                Pair<Point, Integer> startPoint = Pair.create(new Point(xOffset + boundRect.x + boundRect.width / 2, yOffset + boundRect.y + boundRect.height / 2), Double.valueOf(mean.val[0]).intValue());
                endPoints.add(startPoint);
            }
        }

        Set<Point> points = new HashSet<>();
        // A null or negative expectedCount returns an empty set; otherwise at most expectedCount
        // points are taken in comparator order, but the HashSet does not keep that order.
        if (expectedCount != null && expectedCount >= 0) {
            Iterator<Pair<Point, Integer>> iterator = endPoints.iterator();
            for (int count = 0; count < expectedCount; count++) {
                if (iterator.hasNext())
                    points.add(iterator.next().first);
            }
        }
        return points;
    }

    /**
     * Draws each point as a filled circle (thickness -1) with the second channel at 255; null or
     * empty input draws nothing.
     */
    public static void drawPoints(Set<Pair<Point, Integer>> points, Mat mat, int radius) {
        if (points == null || points.isEmpty())
            return;

        for (Pair<Point, Integer> point : points) {
            Imgproc.circle(mat, point.first, radius, new Scalar(0, 255, 0), -1);
        }
    }

    /**
     * Draws one filled circle with the first channel at 255 and returns the same Mat it was given.
     */
    public static Mat drawPoints(Point point, Mat mat, int radius) {
        Imgproc.circle(mat, point, radius, new Scalar(255, 0, 0), -1);
        return mat;
    }

    /**
     * Reads column 0 of each row as four values x1, y1, x2, y2 and draws that segment 10 px thick.
     */
    public static void drawLines(Mat mat, Mat lines) {
        for (int i = 0; i < lines.rows(); i++) {
            double[] val = lines.get(i, 0);

            Imgproc.line(mat, new Point(val[0], val[1]), new Point(val[2], val[3]), new Scalar(255, 0, 0), 10);

        }
    }

    /**
     * Same as above for segments held in a list, drawn 3 px thick in the given colour.
     */
    public static void drawLines(Mat mat, List<double[]> lines, Scalar color) {
        for (double[] line : lines) {
            Imgproc.line(mat, new Point(line[0], line[1]), new Point(line[2], line[3]), color, 3);
        }
    }
}
