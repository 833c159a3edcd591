/*
 * Geometry helpers for points and for segments stored as {x1, y1, x2, y2}: distances, angles,
 * orientation bands, line intersection, assignment of a segment to an image side, shifting
 * relative to that side's midpoint, interpolation, and a distance between shape moments. Several
 * helpers build on one another: distance from a point reuses the rho computation after a shift,
 * and the region helper reuses the intersection.
 */
package com.solrania.snapnload.ocr.image;

import com.solrania.snapnload.ocr.model.Side;

import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Moments;

public class PointsUtil {

    public static double distance(Point p1, Point p2) {
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }

    public static Point add(Point p1, Point p2) {
        return new Point(p1.x + p2.x, p1.y + p2.y);
    }

    /**
     * Returns the rhoOfLine value for a line of form (x1,y1,x2,y2)
     *
     * @param line
     * @return
     */
    public static double getRhoOfLine(double[] line) {
        // Perpendicular distance from the origin to the infinite line: |p1| times the sine of the
        // angle between the line direction and p1. For (0,5,10,5): |p1| = 5, the angles are π and
        // π/2, sin = 1, so rho = 5.
        double rho = Math.hypot(line[0], line[1]);
        rho *= Math.abs(Math.sin(Math.atan2(line[1] - line[3], line[0] - line[2]) - Math.atan2(line[1], line[0])));
        return rho;
    }


    /**
     * return theta angle in the line
     * pointing towards x axis in clockwise direction
     * @param line
     * @return
     */
    public static double getThetaOfLine(double[] line) {
        // Result is in (−π, π]; in image coordinates y grows downward. A segment with equal
        // endpoints gives 0.
        double alfa1 = Math.atan2(line[3] - line[1], line[2] - line[0]);
        return alfa1;
    }

    public static boolean isLineVertical(double[] line) {
        double theta = Math.abs(getThetaOfLine(line));
        // Uses the absolute angle, so direction does not matter. For (0,0,0,10) the angle is about
        // 1.571, inside the open band, so it counts as vertical.
        return (theta > 1.0471975511965976 && theta < 2.0943951023931953);
    }

    public static boolean isLineHorizontal(double[] line) {
        double theta = Math.abs(getThetaOfLine(line));
        // A right-to-left segment has an absolute angle near π and falls above the upper bound, so
        // it is still horizontal; a zero-length segment (angle 0) also counts as horizontal.
        return theta < 0.5235987755982988 || theta > 2.6179938779914944;
    }

    public static double getDistanceOfPointFromLine(double[] line, Point point) {
        // Moving the point to the origin turns rho into the perpendicular distance from the point
        // to the infinite line, not to the segment.
        double[] shiftedLine = new double[]{line[0] - point.x, line[1] - point.y, line[2] - point.x, line[3] - point.y};
        return getRhoOfLine(shiftedLine);
    }

    /**
     * Intersects the infinite lines, so the point may lie outside both segments; null is returned
     * for nearly parallel lines.
     */
    public static Point getIntersectionOfLines(double[] line1, double[] line2) {
        double theta1 = getThetaOfLine(line1);
        double theta2 = getThetaOfLine(line2);
        double diff = Math.abs(theta1 - theta2);
        // Wraps the difference into [0, π]; anti-parallel lines differ by about π and pass this
        // test, but their determinant is then 0.
        diff = Math.min(diff, 2 * Math.PI - diff);
        if (diff < 0.1) {
             return null;
        } else {
            double a1 = line1[3] - line1[1];
            double b1 = line1[0] - line1[2];
            //c1
            double d1 = a1 * line1[0] + b1 * line1[1];

            double a2 = line2[3] - line2[1];
            double b2 = line2[0] - line2[2];
            //c2
            double d2 = a2 * line2[0] + b2 * line2[1];

            // Solves a·x + b·y = d for both lines with Cramer's rule. For (0,0,10,0) and
            // (5,−5,5,5): det = 100, x = 500/100 = 5, y = 0/100 = 0, giving (5, 0).
            double det = a1 * b2 - a2 * b1;
            if (det == 0)
                return null;
            double x = (b2 * d1 - b1 * d2) / det;
            double y = (a1 * d2 - a2 * d1) / det;
            return new Point(x, y);
        }
    }


    public static Side getSideOfLine(double[] line, int width, int height) {
        double theta = Math.abs(Math.atan2(line[3] - line[1], line[2] - line[0]));
        // Steep segments become LEFT only when both x values are below width/2 (integer division),
        // otherwise RIGHT; flat ones become TOP only when both y values are below height/2,
        // otherwise BOTTOM, so a segment crossing the middle goes to RIGHT or BOTTOM.
        if (theta > Math.PI / 4 && theta <= (3 * Math.PI) / 4) {
            if (line[0] < width / 2 && line[2] < width / 2) {
                return Side.LEFT;
            }
            return Side.RIGHT;
        } else {
            if (line[1] < height / 2 && line[3] < height / 2) {
                return Side.TOP;
            }
            return Side.BOTTOM;
        }
    }

    /**
     * Shifts the segment so the midpoint of the chosen image edge becomes the origin; if no side
     * point is set, null is returned.
     */
    public static double[] getShiftedLineWrtPoint(double line[], Side side, int width, int height) {
        Point sidePoint = null;
        double[] shiftedLine = null;
        switch (side) {
            case TOP:
                sidePoint = new Point(width / 2, 0);
                break;
            case BOTTOM:
                sidePoint = new Point(width / 2, height);
                break;
            case LEFT:
                sidePoint = new Point(0, height / 2);
                break;
            case RIGHT:
                sidePoint = new Point(width, height / 2);
                break;
            default:
                break;
        }
        if (sidePoint != null) {
            shiftedLine = new double[]{line[0] - sidePoint.x, line[1] - sidePoint.y, line[2] - sidePoint.x, line[3] - sidePoint.y};
        }
        return shiftedLine;
    }

    public static Point getMidPoint(Point firstPoint, Point secondPoint) {
        if (firstPoint == null || secondPoint == null)
            return null;
        return new Point((firstPoint.x + secondPoint.x) / 2, (firstPoint.y + secondPoint.y) / 2);
    }

    /**
     * Ratio 0 gives the start, 1 the end and 0.5 the midpoint; values outside 0..1 extrapolate
     * along the line.
     */
    public static Point getPointAlongTheLine(Point startPoint, Point endPoint, float ratio) {
        double diffX = endPoint.x - startPoint.x;
        double diffY = endPoint.y - startPoint.y;
        return new Point(startPoint.x + (ratio * diffX), startPoint.y + (ratio * diffY));
    }

    public static boolean areSameEndPoints(double[] line, double[] otherLine) {
        // Each coordinate must differ by less than 5 px in the same order, so the same segment
        // stored in reverse direction does not match.
        return Math.abs(line[0] - otherLine[0]) < 5
                && Math.abs(line[1] - otherLine[1]) < 5
                && Math.abs(line[2] - otherLine[2]) < 5
                && Math.abs(line[3] - otherLine[3]) < 5;
    }

    public static Rect getRegionAroundPoint(double[] line1, double[] line2, int size) {
        // Nearly parallel lines give a null intersection, and the field accesses below then throw
        // NullPointerException.
        Point intersectionPoint = getIntersectionOfLines(line1, line2);
        Rect roi = new Rect();
        // Integer halving: size 11 puts the corner 5 px before the intersection. The rectangle is
        // not clipped, so it may extend past the image.
        roi.x = (int) (intersectionPoint.x - size / 2);
        roi.y = (int) (intersectionPoint.y - size / 2);
        roi.height = size;
        roi.width = size;
        return roi;
    }

    public static double getMomentDistance(Moments moments, Moments moments1) {
        // Euclidean distance over the seven normalized central moments, scaled by 100000.
        return 100000 * Math.sqrt(Math.pow(moments.nu20 - moments1.nu20, 2) + Math.pow(moments.nu11 - moments1.nu11, 2)
        + Math.pow(moments.nu02 - moments1.nu02, 2) + Math.pow(moments.nu30 - moments1.nu30, 2)
        + Math.pow(moments.nu21 - moments1.nu21, 2) + Math.pow(moments.nu12 - moments1.nu12, 2)
        + Math.pow(moments.nu03 - moments1.nu03, 2));
    }
}
