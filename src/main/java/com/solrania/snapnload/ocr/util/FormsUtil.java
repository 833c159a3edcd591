/*
 * OpenCV image helpers that filter contours into character bounds with convex hulls, pick a target
 * height for resizing a captured image, and measure a bitmap's average brightness as a percentage.
 * The methods share no state and can be called in any order.
 */
package com.solrania.snapnload.ocr.util;

import android.graphics.Bitmap;

import com.solrania.snapnload.ocr.image.CharacterBound;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class FormsUtil {
    private FormsUtil() {
    }

    /**
     * Wraps each contour that passes the size checks in a CharacterBound holding its bounding
     * rect, the contour and its convex hull points. Rejected contours are removed from the
     * caller's list, so on return contours and the result hold the same contours in the same
     * order.
     */
    public static List<CharacterBound> getCharInfoList(int height, int width,
                                                       List<MatOfPoint> contours, boolean isPrint) {
        List<CharacterBound> updatedCharacterBounds = new ArrayList<>(5);

        Iterator<MatOfPoint> iterator = contours.iterator();
        while (iterator.hasNext()) {
            CharacterBound tempCharInfo = new CharacterBound();
            MatOfPoint contour = iterator.next();
            Rect candidateBound = Imgproc.boundingRect(contour);
            //check for length and breadth
            double contourArea = Imgproc.contourArea(contour);
            // A contour passes when its area exceeds 120, its box is taller than 26 or wider than
            // 20, and its height exceeds 18% of the given height. Unless isPrint is set, it must
            // also be less than three times wider than tall and narrower than 75% of the given
            // width, so a large enough box 30 high and 95 wide passes only in print mode.
            if (contourArea > 120 &&
                    (candidateBound.height > 26 || candidateBound.width > 20) &&
                    candidateBound.height > height * 0.18f &&
                    (isPrint || (candidateBound.width / (float) candidateBound.height < 3f &&
                            candidateBound.width < width * 0.75f))) {
                //if contour is valid add to the updated list
                tempCharInfo.rect = candidateBound;
                tempCharInfo.contour = contour;

                MatOfInt hull = new MatOfInt();
                Imgproc.convexHull(contour, hull);
                int[] hullIndex = hull.toArray();
                List<Point> correctedHullPoints = new ArrayList<>();
                //recreate points list from indexes
                correctedHullPoints.clear();
                // convexHull yields indices into the contour, so each index is mapped back to the
                // contour point it names.
                for (int k = 0; k < hullIndex.length; k++) {
                    int index = (int) hull.toList().get(k);
                    correctedHullPoints.add(contour.toList().get(index));
                }
                hull.release();
                MatOfPoint correctedNeededHullPoints = new MatOfPoint();
                correctedNeededHullPoints.fromList(correctedHullPoints);
                tempCharInfo.hull = correctedNeededHullPoints;
                updatedCharacterBounds.add(tempCharInfo);
            } else {
                // invalid contours are removed
                iterator.remove();
            }
        }
        return updatedCharacterBounds;
    }


    /**
     * Picks the target height for resizing. The factor becomes 1.33 when the slot width exceeds
     * 30. Landscape input aims for 2700 times the factor, and anything else gets 3600 times the
     * factor, which is 4788 with the larger factor.
     */
    public static double getScaledHeightForMat(int OUTPUT_SLOT_WIDTH_PORTRAIT, double width, double height) {
        float factor = 1f;
        if(OUTPUT_SLOT_WIDTH_PORTRAIT > 30) factor = 1.33f;
        if (width > height) {
            double maxWidth = (int)(3600*factor);
            double resizedHeight = (int)(2700*factor);
            // keep the aspect ratio when the scaled width would exceed the maximum
            if(maxWidth < resizedHeight / height * width){
                return height * (maxWidth / width);
            }
            return resizedHeight;
        }
        return (int)(3600*factor);
    }

    public static int getImageBrightnessBasic(Bitmap bitmap){
        int retLevel;
        // Matrix forms the basis for every OpenCV operation
        // It is a n-dimensional array that can be used to store vectors,
        // matrices, grayscale or color images, histograms, point clouds
        Mat initialMat = new Mat();
        Mat hsv = new Mat();
        try {
            // Deep map bitmap RGB values
            // to OpenCV based matrix representation
            Utils.bitmapToMat(bitmap, initialMat);
            Imgproc.cvtColor(initialMat, hsv, Imgproc.COLOR_RGBA2GRAY, 1);
            Scalar sc = Core.mean(hsv);
            hsv.release();
            // The mean grey level on 0 to 255 becomes a truncated percentage, so a mean of 127.5
            // gives 50. Any exception yields 0, and the finally block releases both mats either
            // way.
            double a = (double) sc.val[0] / 255;
            double origCoe = 100;
            retLevel =  (int) (a * origCoe);
        }catch (Exception e){
            return 0;
        } finally {
            initialMat.release();
            hsv.release();
        }
        return retLevel;
    }
}
