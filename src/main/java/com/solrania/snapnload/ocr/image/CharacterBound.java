/*
 * Plain holder grouping one contour, its hull points and a bounding rectangle.
 */
package com.solrania.snapnload.ocr.image;

import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;

public class CharacterBound {
    public MatOfPoint contour;
    public MatOfPoint hull;
    public Rect rect;
}
