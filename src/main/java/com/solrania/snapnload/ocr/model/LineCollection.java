/*
 * Groups line segments, each an {x1, y1, x2, y2} array found along one side of an image, into at
 * most num groups by rho, then merges each group into one segment. addLine drops a segment whose
 * midpoint lies outside the image. It gets rho and theta from PointsUtil for this side and image
 * size. It then folds the segment into every group within DELTA_RHO, or starts a new group.
 * getInterpolatedLines is read after the adding and gives one spanning segment per group.
 */
package com.solrania.snapnload.ocr.model;

import com.solrania.snapnload.ocr.image.PointsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Point;

public class LineCollection {

    /**
     * Strict tolerance for joining a group: with mean rho 100, rho 119.9 joins and 120 does not.
     */
    public static final double DELTA_RHO = 20;

    private Side side;
    private int num;
    /**
     * Held in ascending mean-rho order as of the last group creation; later mean updates do not
     * re-sort it.
     */
    private List<SubLines> subLinesList;
    private int imageHeight;
    private int imageWidth;

    public LineCollection(Side side, int num, int imageWidth, int imageHeight) {
        this.side = side;
        this.num = num;
        this.subLinesList = new LinkedList<>();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void addLine(double[] line) {
        boolean alreadyAdded = false;
        // Only the midpoint is tested: (10,5,50,15) has midpoint (30,10) and stays if 30 lies in
        // [0, imageWidth] and 10 in [0, imageHeight]; its endpoints may still lie outside.
        if (((line[0] + line[2]) / 2 > imageWidth) || ((line[0] + line[2]) / 2 < 0)) {
            return;
        }
        if (((line[1] + line[3]) / 2 > imageHeight) || ((line[1] + line[3]) / 2 < 0)) {
            return;
        }
        double[] lineShiftedWrtTopLeft = PointsUtil.getShiftedLineWrtPoint(line, this.side, this.imageWidth, this.imageHeight);
        double rho = PointsUtil.getRhoOfLine(lineShiftedWrtTopLeft);
        double theta = PointsUtil.getThetaOfLine(lineShiftedWrtTopLeft);
        // A segment can join several groups; a group that refuses it for a negative coordinate
        // still counts as a match, so no new group starts.
        for (SubLines subLines : subLinesList) {
            if (subLines.isSameLine(rho, DELTA_RHO)) {
                subLines.addLine(line, rho, theta);
                alreadyAdded = true;
            }
        }
        if (!alreadyAdded) {
            createNewSubLines(line, rho, theta);
        }
    }

    public List<double[]> getInterpolatedLines() {
        List<double[]> interpolatedLinesList = new ArrayList<>();
        for (SubLines subLines : this.subLinesList) {
            double[] interpolatedLines = subLines.getInterpolatedLine();
            if (interpolatedLines != null) {
                interpolatedLinesList.add(interpolatedLines);
            }
        }
        return interpolatedLinesList;
    }

    /**
     * Seeds the group without the non-negative check of SubLines.addLine, then sorts and, when
     * over num, removes index num, the largest mean. With num 2 and means 10 and 50, adding 30
     * removes 50, while adding 60 removes the new group itself.
     */
    private void createNewSubLines(double[] line, double rho, double theta) {
        SubLines subLines = new SubLines();
        subLines.lines.add(line);
        subLines.meanRho = rho;
        subLines.meanTheta = theta;
        this.subLinesList.add(subLines);
        Collections.sort(this.subLinesList, (sl1, sl2) -> Double.compare(sl1.meanRho, sl2.meanRho));
        if (this.subLinesList.size() > this.num) {
            this.subLinesList.remove(this.num);
        }
    }

    private class SubLines {
        private double meanRho;
        private double meanTheta;
        private List<double[]> lines;

        SubLines() {
            this.lines = new ArrayList<>();
        }

        private boolean isSameLine(double rho, double deltaRho) {
            return Math.abs(rho - this.meanRho) < deltaRho;
        }

        private boolean isExtending(double[] line) {
            if ((side == Side.BOTTOM) || (side == Side.TOP)) {
                for (double[] l : this.lines) {
                    double p1 = l[0];
                    double p2 = line[0];
                    double p3 = l[2];
                    double p4 = line[2];
                    if (((p1 < p2) && (p1 < p4) && (p3 < p2) && (p3 < p4))
                            || ((p1 > p2) && (p1 > p4) && (p3 > p2) && (p3 > p4))) {
                        continue;
                    }
                    return false;
                }
            } else {
                for (double[] l : this.lines) {
                    double p1 = l[1];
                    double p2 = line[1];
                    double p3 = l[3];
                    double p4 = line[3];
                    if (((p1 < p2) && (p1 < p4) && (p3 < p2) && (p3 < p4))
                            || ((p1 > p2) && (p1 > p4) && (p3 > p2) && (p3 > p4))) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Running mean over n lines: one line at mean 100 plus rho 110 gives (100*1 + 110)/2 =
         * 105; theta follows the same formula.
         */
        private void addLine(double[] line, double rho, double theta) {
            if ((line[0] >= 0) && (line[1] >= 0) && (line[2] >= 0) && (line[3] >= 0)) {
                if (this.lines.add(line)) {
                    this.meanRho = (this.meanRho * (this.lines.size() - 1) + rho) / this.lines.size();
                    this.meanTheta = (this.meanTheta * (this.lines.size() - 1) + theta) / this.lines.size();
                }
            }
        }

        /**
         * For TOP or BOTTOM each segment is ordered by x, and the result runs from the smallest
         * start x to the largest end x; other sides do the same by y. On TOP, (10,5,40,6) and
         * (60,7,30,6) give {10, 5, 60, 7}.
         */
        private double[] getInterpolatedLine() {
            if ((this.lines == null) || (this.lines.isEmpty())) {
                return null;
            }
            Point minPoint = new Point(Double.MAX_VALUE, Double.MAX_VALUE);
            Point maxPoint = new Point(-1, -1);
            for (double[] line : lines) {
                double startX, startY, endX, endY;
                if ((side == Side.TOP) || (side == Side.BOTTOM)) {
                    if (line[0] < line[2]) {
                        startX = line[0];
                        startY = line[1];
                        endX = line[2];
                        endY = line[3];
                    } else {
                        startX = line[2];
                        startY = line[3];
                        endX = line[0];
                        endY = line[1];
                    }
                    if (startX < minPoint.x) {
                        minPoint.x = startX;
                        minPoint.y = startY;
                    }

                    if (endX > maxPoint.x) {
                        maxPoint.x = endX;
                        maxPoint.y = endY;
                    }
                } else {
                    if (line[1] < line[3]) {
                        startX = line[0];
                        startY = line[1];
                        endX = line[2];
                        endY = line[3];
                    } else {
                        startX = line[2];
                        startY = line[3];
                        endX = line[0];
                        endY = line[1];
                    }
                    if (startY < minPoint.y) {
                        minPoint.x = startX;
                        minPoint.y = startY;
                    }

                    if (endY > maxPoint.y) {
                        maxPoint.x = endX;
                        maxPoint.y = endY;
                    }
                }
            }
            // Returns null unless both start coordinates lie below Double.MAX_VALUE and both end
            // coordinates lie above -1.
            if ((minPoint.x < Double.MAX_VALUE) && (minPoint.y < Double.MAX_VALUE) && (maxPoint.x > -1) && (maxPoint.y > -1)) {
                return new double[]{minPoint.x, minPoint.y, maxPoint.x, maxPoint.y};
            } else {
                return null;
            }
        }
    }
}
