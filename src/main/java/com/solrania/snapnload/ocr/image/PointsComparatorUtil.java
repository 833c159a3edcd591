/*
 * Builds comparators that order (point, intensity) pairs, creating each one on first request and
 * caching it on the instance. The points comparator mixes a brightness difference scaled by 255
 * with the difference in distance to the Mat's bottom-right corner, scaled by the diagonal; the
 * cell comparator groups points whose x values lie within a column-dependent tolerance and orders
 * each group by y.
 */
package com.solrania.snapnload.ocr.image;

import android.util.Pair;

import com.solrania.snapnload.ocr.model.PageSchemaModel;

import java.util.Comparator;
import java.util.Objects;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class PointsComparatorUtil {

    Comparator<Pair<Point, Integer>> pointsComparator;
    Comparator<Pair<Point, Integer>> cellPointsComparator;

    /**
     * Brighter points and points farther from the bottom-right corner sort first. For a 100×100
     * Mat, equal intensities, o1 at (0,0) and o2 at (100,100): distanceDiff = (0 − 141.4) / 141.4
     * = −1, so o1 comes first. The lambda keeps the first Mat passed.
     */
    public Comparator getPointsComparator(Mat mat) {
        if (pointsComparator == null)
            pointsComparator = (o1, o2) -> {
                double colorDiff = (o2.second - o1.second) / (double) 255;
                double distanceDiff = getDistanceDiff(o1, o2, mat, true, true);
                double totalDiff = colorDiff + distanceDiff;
                // Returns 0 only when both terms cancel exactly, which makes a TreeSet treat the
                // two points as one.
                return Math.abs(totalDiff) == 0 ? 0 : totalDiff > 0 ? 1 : -1;
            };
        return pointsComparator;
    }

    /**
     * Within the x tolerance a larger y sorts first, then a smaller x, then a lower intensity;
     * points further apart in x sort by ascending x. The first schema passed is kept by the cached
     * lambda.
     */
    public Comparator<Pair<Point, Integer>> getCellPointsComparator(PageSchemaModel pageSchemaModel) {
        if (cellPointsComparator == null)
            cellPointsComparator = (o1, o2) -> {
                if (Objects.equals(o1, o2))
                    return 0;
                else if (Math.abs(o1.first.x - o2.first.x) < getColumnMaxDiff(pageSchemaModel.getNumColumns())) {
                    int c = Double.compare(o2.first.y, o1.first.y);
                    if (c == 0)
                        c = Double.compare(o1.first.x, o2.first.x);
                    return c != 0 ? c : Integer.compare(o1.second, o2.second);
                } else
                    return o1.first.x - o2.first.x > 0 ? 1 : -1;
            };
        return cellPointsComparator;
    }

    /**
     * Positive when o2 lies farther than o1 from the bottom-right corner (or from the right edge,
     * or from the bottom edge, depending on the flags), divided by the diagonal, width or height;
     * with both flags false it returns 0.
     */
    public static double getDistanceDiff(Pair<Point, Integer> o1, Pair<Point, Integer> o2, Mat mat, boolean useX, boolean useY) {
        double distanceDiff = 0;
        if (useX && useY) {
            double dist1 = Math.hypot(o2.first.x - mat.width(), o2.first.y - mat.height());
            double dist2 = Math.hypot(o1.first.x - mat.width(), o1.first.y - mat.height());
            distanceDiff = dist1 - dist2;
            distanceDiff /= Math.hypot(mat.width(), mat.height());
        } else  if (useX)  {
            double xDist1 = Math.abs(o2.first.x - mat.width());
            double xDist2 = Math.abs(o1.first.x - mat.width());
            distanceDiff = xDist1 - xDist2;
            distanceDiff /= mat.width();
        } else if (useY) {
            double yDist1 = Math.abs(o2.first.y - mat.height());
            double yDist2 = Math.abs(o1.first.y - mat.height());
            distanceDiff = yDist1 - yDist2;
            distanceDiff /= mat.height();
        }
        return distanceDiff;
    }



    /**
     * Tolerance shrinks as columns increase: 0 columns give 120, 5 give about 113.3, 15 give 100,
     * 30 give 80. The value is computed in float and then widened.
     */
    public static double getColumnMaxDiff(int numColumns) {
        return ((1.0f - numColumns / 15.0f) * 20.0f) + 100.0;
    }

}
