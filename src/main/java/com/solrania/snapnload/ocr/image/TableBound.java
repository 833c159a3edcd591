/*
 * Holds a detected table's boundary as four corner points and, on the line-detection path, as four
 * boundary lines chosen from candidate lines per side, with candidate corner points per quadrant.
 * getInitialTableBoundV2 fills the corners from sorted region points, while getInitialTableBoundV3
 * picks the first candidate line on each side and intersects them into corners. Later edits
 * (dragging, snapping to the nearest candidate, cycling to the next line, setCornerPoint) replace
 * lines or corners one at a time. Changing a line leaves the corners as they were until
 * resetIntersectionPoints recomputes them. getStandardDeviationOfAngles scores how far the
 * quadrilateral is from having equal angles.
 */
package com.solrania.snapnload.ocr.image;

import android.util.ArrayMap;
import android.util.Pair;

import com.solrania.snapnload.ocr.model.FormQuadrant;
import com.solrania.snapnload.ocr.model.Side;
import com.solrania.snapnload.ocr.util.LocalSearchUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.opencv.core.Point;

/**
 * Represents boundary of the table
 */
public class TableBound {

    /**Dimensions*/
    public int width, height;

    /**
     * Corners stay null until set; isComplete reports whether all four are present.
     */
    private Point topLeftPoint;
    private Point topRightPoint;
    private Point bottomLeftPoint;
    private Point bottomRightPoint;

    /**
     * Each line is read as endpoints x1, y1, x2, y2 in indices 0 to 3, as getDraggedLine shifts
     * indices 0 and 2 by x and 1 and 3 by y.
     */
    private double[] topLine;
    private double[] bottomLine;
    private double[] leftLine;
    private double[] rightLine;

    /**
     * List order matters: index 0 is the initial choice per side, and selectNextBoundingLine walks
     * forward through the list.
     */
    private Map<Side,List<double[]>> probableBoundaryLines;
    private Map<FormQuadrant,Set<Point>> probableCornerPoints;

    public TableBound(int width,int height) {
        this.width = width;
        this.height =height;
    }

    public Point getTopLeftPoint() {
        return topLeftPoint;
    }

    public void setTopLeftPoint(Point topLeftPoint) {
        this.topLeftPoint = topLeftPoint;
    }

    public Point getTopRightPoint() {
        return topRightPoint;
    }

    public void setTopRightPoint(Point topRightPoint) {
        this.topRightPoint = topRightPoint;
    }

    public Point getBottomLeftPoint() {
        return bottomLeftPoint;
    }

    public void setBottomLeftPoint(Point bottomLeftPoint) {
        this.bottomLeftPoint = bottomLeftPoint;
    }

    public Point getBottomRightPoint() {
        return bottomRightPoint;
    }

    public void setBottomRightPoint(Point bottomRightPoint) {
        this.bottomRightPoint = bottomRightPoint;
    }

    public boolean isComplete() {
        return topLeftPoint != null && topRightPoint != null && bottomLeftPoint != null && bottomRightPoint != null;
    }

    /**
     * Measures the interior angle at each corner between its two adjacent edges, folds it into
     * 0..180 with toDegrees, and returns the population standard deviation of the four. A true
     * rectangle gives four 90s, mean 90, result 0. A missing corner throws NullPointerException,
     * which is caught and turned into null.
     */
    public Double getStandardDeviationOfAngles() {
        try {
            // At top-left, the direction to top-right minus the direction to bottom-left: with
            // TL(0,0), TR(10,0), BL(0,10) that is 0 minus pi/2, which is -90 degrees, folded to
            // 90.
            double angle1 = toDegrees(Math.atan2(topRightPoint.y - topLeftPoint.y, topRightPoint.x - topLeftPoint.x)
                    - Math.atan2(bottomLeftPoint.y - topLeftPoint.y, bottomLeftPoint.x - topLeftPoint.x));
            double angle2 = toDegrees(Math.atan2(topLeftPoint.y - topRightPoint.y, topLeftPoint.x - topRightPoint.x)
                    - Math.atan2(bottomRightPoint.y - topRightPoint.y, bottomRightPoint.x - topRightPoint.x));
            double angle3 = toDegrees(Math.atan2(topRightPoint.y - bottomRightPoint.y, topRightPoint.x - bottomRightPoint.x)
                    - Math.atan2(bottomLeftPoint.y - bottomRightPoint.y, bottomLeftPoint.x - bottomRightPoint.x));
            double angle4 = toDegrees(Math.atan2(topLeftPoint.y - bottomLeftPoint.y, topLeftPoint.x - bottomLeftPoint.x)
                    - Math.atan2(bottomRightPoint.y - bottomLeftPoint.y, bottomRightPoint.x - bottomLeftPoint.x));

            double avgAngle = (angle1 + angle2 + angle3 + angle4) / 4;

            // Dividing by 4 rather than 3 makes this the population variance.
            double variance = (Math.pow(Math.abs(angle1 - avgAngle), 2) +
                    Math.pow(Math.abs(angle2 - avgAngle), 2) +
                    Math.pow(Math.abs(angle3 - avgAngle), 2) +
                    Math.pow(Math.abs(angle4 - avgAngle), 2)) / 4;
            return Math.sqrt(variance);
        } catch (Exception e) {
            //Unable to get points properly
            return null;
        }
    }

    /**
     * Brings a difference of two atan2 results, which lies in (-360, 360), into 0..180: -300
     * becomes 60, and 200 becomes 160.
     */
    private double toDegrees(double theta) {
        double degrees = Math.toDegrees(theta);
        if(degrees < 0) {
            degrees = 360 + degrees;
        }
        if(degrees > 180) {
            degrees = 360 - degrees;
        }
        return degrees;
    }

    /**
     * Initial Table Bound
     * @param regions
     * @param maxX
     * @param maxY
     */
    public static TableBound getInitialTableBoundV2(Map<String, SortedSet<Pair<Point, Integer>>> regions, int maxX, int maxY) {
        // Returns null only when regions is null; width and height are set from maxX and maxY.
        TableBound tableBound = null;
        try {
            if (regions != null) {
                tableBound = new TableBound(maxX,maxY);
                /**Get Initial Bounding Rectangle Points*/
                List<Pair<Point,Integer>> boundingBoxVector = LocalSearchUtil.searchBoundingPoints(regions,(double)maxX,(double)maxY);
                // The search result is read in the order top-left, top-right, bottom-right,
                // bottom-left, so index 2 is bottom-right, not bottom-left.
                if(boundingBoxVector != null) {
                    tableBound.setTopLeftPoint(boundingBoxVector.get(0).first);
                    tableBound.setTopRightPoint(boundingBoxVector.get(1).first);
                    tableBound.setBottomRightPoint(boundingBoxVector.get(2).first);
                    tableBound.setBottomLeftPoint(boundingBoxVector.get(3).first);
                } else {
                    /**Fall back to top most corner points received if points between given set boundary points not received*/
                    tableBound.setTopLeftPoint(regions.get("tl").first().first);
                    tableBound.setTopRightPoint(regions.get("tr").first().first);
                    tableBound.setBottomRightPoint(regions.get("br").first().first);
                    tableBound.setBottomLeftPoint(regions.get("bl").first().first);
                }
            }
        } catch (Exception e) {
            // A missing key or empty set in the fallback throws here; the bound is still returned,
            // holding whichever corners were set before the failure.
            e.printStackTrace();
        }
        return tableBound;
    }

    /**
     * Initial Table Bound
     * Line detection based approach
     * @param probableBoundaryLines
     * @param probableCornerPoints
     */
    public static TableBound getInitialTableBoundV3(Map<Side,List<double[]>> probableBoundaryLines,
                                                    Map<FormQuadrant,Set<Point>> probableCornerPoints,
                                                    int maxX, int maxY) {
        // Returns null only when the line map is null. If any side lacks candidates, the bound
        // keeps the candidates but has no lines or corners, so isComplete is false.
        TableBound tableBound = null;
        if(probableBoundaryLines != null) {
            tableBound = new TableBound(maxX,maxY);
            tableBound.setProbableBoundaryLines(probableBoundaryLines);
            tableBound.setProbableCornerPoints(probableCornerPoints);
            if(tableBound.isDetectedBoundaryComplete() ) {
                tableBound.setTopLine(probableBoundaryLines.get(Side.TOP).get(0));
                tableBound.setBottomLine(probableBoundaryLines.get(Side.BOTTOM).get(0));
                tableBound.setRightLine(probableBoundaryLines.get(Side.RIGHT).get(0));
                tableBound.setLeftLine(probableBoundaryLines.get(Side.LEFT).get(0));
                // Runs only after all four lines are set, because each corner needs two of them.
                tableBound.resetIntersectionPoints();
            }
        }
        return tableBound;
    }

    /**
     * Rebuilds every corner from the current lines; call it after setLine or
     * selectNextBoundingLine, which change a line without touching corners.
     */
    public void resetIntersectionPoints() {
        this.setTopLeftPoint(PointsUtil.getIntersectionOfLines(this.getTopLine(), this.getLeftLine()));
        this.setTopRightPoint(PointsUtil.getIntersectionOfLines(this.getTopLine(), this.getRightLine()));
        this.setBottomLeftPoint(PointsUtil.getIntersectionOfLines(this.getBottomLine(), this.getLeftLine()));
        this.setBottomRightPoint(PointsUtil.getIntersectionOfLines(this.getBottomLine(),  this.getRightLine()));
    }

    public double[] getTopLine() {
        return topLine;
    }

    private void setTopLine(double[] topLine) {
        this.topLine = topLine;
    }

    public double[] getBottomLine() {
        return bottomLine;
    }

    private void setBottomLine(double[] bottomLine) {
        this.bottomLine = bottomLine;
    }

    public double[] getLeftLine() {
        return leftLine;
    }

    private void setLeftLine(double[] leftLine) {
        this.leftLine = leftLine;
    }

    public double[] getRightLine() {
        return rightLine;
    }

    private void setRightLine(double[] rightLine) {
        this.rightLine = rightLine;
    }

    public Map<Side, List<double[]>> getProbableBoundaryLines() {
        return probableBoundaryLines;
    }

    private void setProbableBoundaryLines(Map<Side, List<double[]>> probableBoundaryLines) {
        this.probableBoundaryLines = probableBoundaryLines;
    }

    /**
     * True only if every side has a non-null, non-empty candidate list, which is what allows
     * get(0) on each side.
     */
    private boolean isDetectedBoundaryComplete() {
        return (probableBoundaryLines != null &&
                probableBoundaryLines.get(Side.TOP) != null && !probableBoundaryLines.get(Side.TOP).isEmpty() &&
                probableBoundaryLines.get(Side.BOTTOM) != null && !probableBoundaryLines.get(Side.BOTTOM).isEmpty() &&
                probableBoundaryLines.get(Side.RIGHT) != null && !probableBoundaryLines.get(Side.RIGHT).isEmpty() &&
                probableBoundaryLines.get(Side.LEFT) != null && !probableBoundaryLines.get(Side.LEFT).isEmpty());
    }

    /**
     * Builds a new map of edge midpoints from the current corners; getDraggedLine uses them as the
     * reference for a drag.
     */
    public Map<Side,Point> getMidPoints() {
        Map<Side,Point> map = new ArrayMap<>();
        map.put(Side.TOP,PointsUtil.getMidPoint(this.getTopLeftPoint(),this.getTopRightPoint()));
        map.put(Side.BOTTOM,PointsUtil.getMidPoint(this.getBottomLeftPoint(),this.getBottomRightPoint()));
        map.put(Side.LEFT,PointsUtil.getMidPoint(this.getTopLeftPoint(),this.getBottomLeftPoint()));
        map.put(Side.RIGHT,PointsUtil.getMidPoint(this.getTopRightPoint(),this.getBottomRightPoint()));
        return map;
    }

    /**
     * A fresh snapshot of the corners, so later setter calls do not change an already returned
     * map; values may be null.
     */
    public Map<FormQuadrant,Point> getCornerPoints() {
        Map<FormQuadrant,Point> map = new ArrayMap<>();
        map.put(FormQuadrant.TOP_LEFT,this.getTopLeftPoint());
        map.put(FormQuadrant.TOP_RIGHT,this.getTopRightPoint());
        map.put(FormQuadrant.BOTTOM_LEFT,this.getBottomLeftPoint());
        map.put(FormQuadrant.BOTTOM_RIGHT,this.getBottomRightPoint());
        return map;
    }

    /**
     * A side matching none of the four yields null.
     */
    private double[] getLine(Side side) {
        if(side == Side.TOP) {
            return this.getTopLine();
        } else if(side == Side.BOTTOM) {
            return this.getBottomLine();
        } else if(side == Side.LEFT) {
            return this.getLeftLine();
        } else if(side == Side.RIGHT) {
            return this.getRightLine();
        }
        return null;
    }

    /**
     * Only stores the line; corners keep their old values until resetIntersectionPoints runs.
     */
    public void setLine(Side side, double[] line) {
        if(side == Side.TOP) {
            this.setTopLine(line);
        } else if(side == Side.BOTTOM) {
            this.setBottomLine(line);
        } else if(side == Side.LEFT) {
            this.setLeftLine(line);
        } else if(side == Side.RIGHT) {
            this.setRightLine(line);
        }
    }

    /**
     * Translates the side's line so that its edge midpoint lands on the drag position, keeping the
     * line's direction. With midpoint (50,10) and drag (50,30), deltaY is -20, so both y
     * coordinates grow by 20. The stored line is not changed; the caller applies the result with
     * setLine. Corners and that side's line must already be set.
     */
    public double[] getDraggedLine(Side side ,double dragX, double dragY){
        Point midPoint = this.getMidPoints().get(side);
        double deltaX = midPoint.x - dragX;
        double deltaY = midPoint.y - dragY;

        double[] initialLine = this.getLine(side);
        // Cloning keeps any entries after index 3 and leaves the stored array unchanged.
        double[] newLine = initialLine.clone();
        newLine[0] = initialLine[0]-deltaX;
        newLine[1] = initialLine[1]-deltaY;
        newLine[2] = initialLine[2]-deltaX;
        newLine[3] = initialLine[3]-deltaY;
        return newLine;
    }

    /**
     * Returns the candidate corner of that quadrant closest to (x,y) but strictly nearer than
     * lowestDistance, or null when none qualifies. The quadrant must have a candidate set.
     */
    public Point getClosestPointFromMove(FormQuadrant formQuadrant,double x,double y,int lowestDistance) {
        Point inputPoint = new Point(x,y);
        double distance = 0;
        Point closestPoint = null;
        double closestPointDistance = Double.MAX_VALUE;
        for(Point point : probableCornerPoints.get(formQuadrant)) {
            distance = PointsUtil.distance(point,inputPoint);
            // Strict comparisons keep the first of equally close points and reject a point exactly
            // lowestDistance away.
            if(distance < closestPointDistance && distance < lowestDistance) {
                closestPoint = point;
                closestPointDistance = distance;
            }
        }
        return closestPoint;
    }

    /**
     * Same nearest-within-limit search as getClosestPointFromMove, over the side's candidate
     * lines, using PointsUtil's point-to-line distance.
     */
    public double[] getClosestLineFromMove(Side side,double x,double y,int lowestDistance) {
        Point inputPoint = new Point(x,y);
        double distance = 0;
        double[] closestLine = null;
        double closestLineDistance = Double.MAX_VALUE;
        for(double[] line :  this.getProbableBoundaryLines().get(side)) {
            distance = PointsUtil.getDistanceOfPointFromLine(line,inputPoint);
            if(distance < closestLineDistance && distance < lowestDistance) {
                closestLine = line;
                closestLineDistance = distance;
            }
        }
        return closestLine;
    }

    /**
     * Moves the side to the candidate listed after the one whose endpoints match the current line.
     * If the current line is last or matches nothing, the line stays as it is; corners are not
     * recomputed.
     */
    public void selectNextBoundingLine(Side side) {
        double[] selectedLine = this.getLine(side);
        boolean isSelectedLine = false;
        for(double[] line :  this.getProbableBoundaryLines().get(side)) {
            if(isSelectedLine) {
                this.setLine(side,line);
                break;
            } else {
                isSelectedLine = PointsUtil.areSameEndPoints(line,selectedLine);
            }
        }
    }

    public Map<FormQuadrant, Set<Point>> getProbableCornerPoints() {
        return probableCornerPoints;
    }

    public void setProbableCornerPoints(Map<FormQuadrant, Set<Point>> probableCornerPoints) {
        this.probableCornerPoints = probableCornerPoints;
    }

    /**
     * A quadrant matching none of the four is ignored. Lines are untouched, so a corner set here
     * can differ from the line intersections until resetIntersectionPoints.
     */
    public void setCornerPoint(FormQuadrant formQuadrant, Point point) {
        if(formQuadrant == FormQuadrant.TOP_LEFT) {
            setTopLeftPoint(point);
        } else if(formQuadrant == FormQuadrant.TOP_RIGHT) {
            setTopRightPoint(point);
        } else if(formQuadrant == FormQuadrant.BOTTOM_LEFT) {
            setBottomLeftPoint(point);
        } else if(formQuadrant == FormQuadrant.BOTTOM_RIGHT) {
            setBottomRightPoint(point);
        }
    }
}
