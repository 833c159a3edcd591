/*
 * Chooses four document corners by local search over ranked candidate lists. The search starts
 * from the first candidate for each corner. For up to ten rounds it tries moving each corner one
 * step down its list while holding the others, and scores every trial quad with getObjective. Each
 * candidate carries an integer score, which getObjective adds to geometric terms for edge balance,
 * right angles and edge lengths.
 */
package com.solrania.snapnload.ocr.util;

import android.util.Pair;

import com.solrania.snapnload.ocr.image.PointsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.opencv.core.Point;

public class LocalSearchUtil {

    /**
     * Returns the chosen corners in tl, tr, br, bl order, or null when the map is null or lacks
     * any of those keys. Each list keeps its sorted set's order, and an empty set makes get(0)
     * throw.
     */
    public static List<Pair<Point, Integer>> searchBoundingPoints(
            Map<String, SortedSet<Pair<Point, Integer>>> bestFourPointsSets,
            double perimeter, double width) {
        if (bestFourPointsSets == null
                || !bestFourPointsSets.containsKey("tl") || !bestFourPointsSets.containsKey("tr") ||
                !bestFourPointsSets.containsKey("br") || !bestFourPointsSets.containsKey("bl")) {
            return null;
        }
        List<Pair<Point, Integer>> topLeftCorners = new ArrayList<>(bestFourPointsSets.get("tl"));
        List<Pair<Point, Integer>> topRightCorners = new ArrayList<>(bestFourPointsSets.get("tr"));
        List<Pair<Point, Integer>> bottomRightCorners = new ArrayList<>(bestFourPointsSets.get("br"));
        List<Pair<Point, Integer>> bottomLeftCorners = new ArrayList<>(bestFourPointsSets.get("bl"));
        List<Pair<Point, Integer>> curBestCorners = new ArrayList<>(Arrays.asList(topLeftCorners.get(0), topRightCorners.get(0), bottomRightCorners.get(0), bottomLeftCorners.get(0)));

        double curBestEval = getObjective(curBestCorners.get(0), curBestCorners.get(1), curBestCorners.get(2), curBestCorners.get(3), perimeter, width);
        // Positions in each candidate list of the currently chosen corner; all start at the first
        // candidate.
        int[] curBestCornerIndexes = new int[]{0, 0, 0, 0};

        int maxIteration = 10;
        // Each round probes index + 1 for every corner, so every list needs an entry beyond its
        // current index, or get throws IndexOutOfBoundsException.
        for(int i = 0 ; i < maxIteration ; i++){
            boolean[] isSwitched = new boolean[]{false, false, false, false};
            double evalAt0 = getObjective(topLeftCorners.get(curBestCornerIndexes[0] + 1), topRightCorners.get(curBestCornerIndexes[1]),
                    bottomRightCorners.get(curBestCornerIndexes[2]), bottomLeftCorners.get(curBestCornerIndexes[3]),
                    perimeter, width);
            // A corner is flagged when its single-step move beats the current best. From here on,
            // evalAt0 is reused as the running maximum of the four trial scores.
            if(evalAt0 > curBestEval){
                isSwitched[0] = true;
            }

            double evalAt1 = getObjective(topLeftCorners.get(curBestCornerIndexes[0]), topRightCorners.get(curBestCornerIndexes[1] + 1),
                    bottomRightCorners.get(curBestCornerIndexes[2]), bottomLeftCorners.get(curBestCornerIndexes[3]),
                    perimeter, width);
            if(evalAt1 > curBestEval){
                isSwitched[1] = true;
            }
            if(evalAt1 > evalAt0){
                evalAt0 = evalAt1;
            }

            double evalAt2 = getObjective(topLeftCorners.get(curBestCornerIndexes[0]), topRightCorners.get(curBestCornerIndexes[1]),
                    bottomRightCorners.get(curBestCornerIndexes[2] + 1), bottomLeftCorners.get(curBestCornerIndexes[3]),
                    perimeter, width);
            if(evalAt2 > curBestEval){
                isSwitched[2] = true;
            }
            if(evalAt2 > evalAt0){
                evalAt0 = evalAt2;
            }


            double evalAt3 = getObjective(topLeftCorners.get(curBestCornerIndexes[0]), topRightCorners.get(curBestCornerIndexes[1]),
                    bottomRightCorners.get(curBestCornerIndexes[2]), bottomLeftCorners.get(curBestCornerIndexes[3] + 1),
                    perimeter, width);
            if(evalAt3 > curBestEval){
                isSwitched[3] = true;
            }
            if(evalAt3 > evalAt0){
                evalAt0 = evalAt3;
            }

            // evalAt0 now holds the best evaluation of this iteration
            boolean flag = false;
            // All flagged corners advance together, and curBestEval takes the best single-move
            // score rather than a score of the combined quad. If moving tl scores 310 and moving
            // br scores 320 against a best of 300, both advance and the best becomes 320. With no
            // flag set the search stops early.
            for(int j = 0 ; j < 4 ; j++){
                if(isSwitched[j]){
                    flag = true;
                    curBestCornerIndexes[j] += 1;
                    Pair<Point, Integer> corner = getBestCornerForIndex(j, curBestCornerIndexes[j], topLeftCorners, topRightCorners,
                            bottomRightCorners, bottomLeftCorners, curBestCorners);
                    curBestCorners.set(j, corner);
                    curBestEval = evalAt0;
                }
            }
            if(!flag){
                break;
            }
        }
        return curBestCorners;
    }

    /**
     * Maps corner position 0 to 3 (tl, tr, br, bl) to its list and returns the entry at index; any
     * other position returns the current corner unchanged.
     */
    private static Pair<Point, Integer> getBestCornerForIndex(int i, int index, List<Pair<Point, Integer>> topLeftCorners,
                                                              List<Pair<Point, Integer>> topRightCorners,
                                                              List<Pair<Point, Integer>> bottomRightCorners, List<Pair<Point,
                                                             Integer>> bottomLeftCorners, List<Pair<Point, Integer>> curBestCorners) {
        if(i == 0) return topLeftCorners.get(index);
        else if(i == 1) return topRightCorners.get(index);
        else if(i == 2) return bottomRightCorners.get(index);
        else if(i == 3) return bottomLeftCorners.get(index);
        return curBestCorners.get(i);
    }

    /**
     * Higher is better. widthTheoretical serves as the expected side length, and
     * perimeterTheoretical serves as the reference for the top and bottom edges.
     */
    private static double getObjective(Pair<Point, Integer> topLeft, Pair<Point, Integer> topRight,
                                      Pair<Point, Integer> bottomRight, Pair<Point, Integer> bottomLeft,
                                      double perimeterTheoretical, double widthTheoretical) {
        double criteria_sum = 0;

        double ratio = perimeterTheoretical / widthTheoretical;

        Point tLPoint = topLeft.first;

        criteria_sum += (double) topLeft.second;
        criteria_sum += (double) 0;

        Point tRPoint = topRight.first;
        criteria_sum += (double) topRight.second;

        Point bRPoint = bottomRight.first;
        criteria_sum += (double) bottomRight.second;

        Point bLPoint = bottomLeft.first;
        criteria_sum += (double) bottomLeft.second;


        double maxHeight = widthTheoretical;

        // Gives up to 60 points when the left and right edges are equally long. The score falls
        // with their difference as a fraction of widthTheoretical, and goes negative once the
        // difference exceeds it.
        double heightDiff = Math.abs(PointsUtil.distance(tLPoint, bLPoint) - PointsUtil.distance(tRPoint, bRPoint));
        criteria_sum += (1 - (heightDiff / maxHeight)) * 60;

        //put appropriate weights
        criteria_sum += 40 * Math.abs(
                Math.sin(
                        Math.pow(
                                1 - Math.abs(1 - (Math.atan2((bLPoint.y - tLPoint.y), bLPoint.x - tLPoint.x)
                                        - Math.atan2((tRPoint.y - tLPoint.y), (tRPoint.x - tLPoint.x)))
                                        / (Math.PI / 2)
                                ), 2
                        ) * (Math.PI / 2)
                )
        );
        criteria_sum += 40 * Math.abs(
                Math.sin(
                        Math.pow(
                                1 - Math.abs(1 - (Math.atan2((tLPoint.y - tRPoint.y), tLPoint.x - tRPoint.x)
                                        - Math.atan2((bRPoint.y - tRPoint.y), (bRPoint.x - tRPoint.x)))
                                        / (Math.PI / 2)
                                ), 2
                        ) * (Math.PI / 2)
                )
        );
        criteria_sum += 40 * Math.abs(
                Math.sin(
                        Math.pow(
                                1 - Math.abs(1 - (Math.atan2((tRPoint.y - bRPoint.y), tRPoint.x - bRPoint.x)
                                        - Math.atan2((bLPoint.y - bRPoint.y), (bLPoint.x - bRPoint.x)))
                                        / (Math.PI / 2)
                                ), 2
                        ) * (Math.PI / 2)
                )
        );
        criteria_sum += 40 * Math.abs(
                Math.sin(
                        Math.pow(
                                1 - Math.abs(1 - (Math.atan2((tLPoint.y - bLPoint.y), tLPoint.x - bLPoint.x)
                                        - Math.atan2((bRPoint.y - bLPoint.y), (bRPoint.x - bLPoint.x)))
                                        / (Math.PI / 2)
                                ), 2
                        ) * (Math.PI / 2)
                )
        );

        // Length terms peak at 0.8 of their reference. Because ratio * widthTheoretical equals
        // perimeterTheoretical, top and bottom edges are measured against the perimeter for up to
        // 20 points each, and side edges against widthTheoretical for up to 40 each. A side of 400
        // against 1000 gives (1 - 0.5) * 40 = 20.
        double widthIdeal = 0.8;

        criteria_sum += (1.0 - Math.abs((widthIdeal - PointsUtil.distance(tLPoint, tRPoint) / (ratio * widthTheoretical)) / widthIdeal)) * 20;
        criteria_sum += (1.0 - Math.abs((widthIdeal - PointsUtil.distance(bLPoint, bRPoint) / (ratio * widthTheoretical)) / widthIdeal)) * 20;

        criteria_sum += (1.0 - Math.abs((widthIdeal - PointsUtil.distance(tLPoint, bLPoint) / widthTheoretical) / widthIdeal)) * 40;
        criteria_sum += (1.0 - Math.abs((widthIdeal - PointsUtil.distance(tRPoint, bRPoint) / widthTheoretical) / widthIdeal)) * 40;

        return criteria_sum;
    }
}
