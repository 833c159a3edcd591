/*
 * Classifies how one rectangle's edges fall within another's bounds into a case code, and uses
 * that code to merge the two rectangles or to judge whether a thin rectangle sits next to a larger
 * one. rectIntersect produces the code; closeByRect and joinRects both branch on it, so changing a
 * code number means changing all three methods.
 */
package com.solrania.snapnload.ocr.image;

import org.opencv.core.Rect;

public class RectOperations {

    public static boolean closeByRect(Rect smallRect, Rect otherRect) {
        // True only for codes 1, 2 and 5 when the other rectangle is under 30% of smallRect's
        // height; e.g. heights 20 and 5 pass because 5 < 6. isWidthSmall is not used in any case.
        boolean isHeightSmall = otherRect.height < smallRect.height * 0.3;
        boolean isWidthSmall = otherRect.width < smallRect.width * 0.3;
        int rectIntersect = rectIntersect(smallRect, otherRect);
        if (rectIntersect > 0) {
            switch (rectIntersect) {
                case 1:
                    if (isHeightSmall)
                        return true;
                    break;
                case 2:
                    if (isHeightSmall)
                        return true;
                    break;
                case 5:
                    if (isHeightSmall)
                        return true;
                    break;
            }
        }
        return false;
    }

    /**
     * Classifies how the edges of otherRect fall within the bounds of smallRect.
     * @param smallRect
     * @param otherRect
     * @return -1 when none of the cases match, otherwise a case code from 1 to 8 as used by joinRects
     */
    public static int rectIntersect(Rect smallRect, Rect otherRect) {
        // Each flag tests one edge of otherRect against smallRect's span, inclusive at both ends:
        // bottom and top edges against the vertical span, right and left edges against the
        // horizontal span.
        int bottomNearBy = otherRect.y + otherRect.height >= smallRect.y
                && (otherRect.y + otherRect.height <= smallRect.y + smallRect.height) ? 1 : 0;
        int toNearBy = otherRect.y >= smallRect.y && otherRect.y <= smallRect.y + smallRect.height ? 1 : 0;
        int rightNearBy = otherRect.x + otherRect.width >= smallRect.x
                && otherRect.x + otherRect.width <= smallRect.x + smallRect.width ? 1 : 0;
        int leftNearBy = otherRect.x >= smallRect.x
                && otherRect.x <= smallRect.x + smallRect.width ? 1 : 0;
        // For smallRect (0,0,10,10) and otherRect (5,2,10,5): the bottom edge at 7 and the top
        // edge at 2 are inside, and the left edge at 5 is inside, so the code is 5. Combinations
        // outside the listed branches, such as only the bottom edge inside, fall through to −1.
        if (bottomNearBy == 1) {
            if (toNearBy == 1) {
                if (leftNearBy == 1)
                    return 5;
                else if (rightNearBy == 1) {
                    return 8;
                } else {
                    return 1;
                }
            } else {
                if (leftNearBy == 1) {
                    if (rightNearBy == 1) {
                        return 6;
                    } else {
                        return 2;
                    }
                }
            }
        } else {
            if (rightNearBy == 1) {
                if (toNearBy == 1) {
                    if (leftNearBy == 1) {
                        return 7;
                    } else {
                        return 3;
                    }
                } else {
                    if (leftNearBy == 1) {
                        return 4;
                    }
                }
            }
        }
        return -1;
    }

    // join two small rectangles
    public static Rect joinRects(Rect smallRect, Rect otherRect) {
        // A code of −1 matches no case, so null is returned.
        Rect joinedRect = null;
        switch (rectIntersect(smallRect, otherRect)) {
            case 1:
                // Case 1 keeps smallRect's top-left corner and stretches to otherRect's right and
                // bottom edges.
                joinedRect = new Rect(smallRect.x, smallRect.y, otherRect.x - smallRect.x + otherRect.width, otherRect.y - smallRect.y
                        + otherRect.height);
                break;
            case 2:
                joinedRect = new Rect(smallRect.x, otherRect.y, otherRect.x - smallRect.x + otherRect.width, smallRect.y - otherRect.y
                        + smallRect.height);
                break;
            case 3:
                joinedRect = new Rect(otherRect.x, smallRect.y, smallRect.x - otherRect.x + smallRect.width, otherRect.y - smallRect.y
                        + otherRect.height);
                break;
            case 4:
                joinedRect = new Rect(otherRect.x, otherRect.y, smallRect.x - otherRect.x + smallRect.width, smallRect.y - otherRect.y
                        + smallRect.height);
                break;
            case 5:
                // Using the example above (code 5): x 0, y 0, width 5 − 0 + 10 = 15, height 10,
                // giving (0,0,15,10).
                joinedRect = new Rect(smallRect.x, smallRect.y, otherRect.x - smallRect.x + otherRect.width, smallRect.height);
                break;
            case 6:
                // Case 6 keeps smallRect's x and width and raises the top to otherRect.y.
                joinedRect = new Rect(smallRect.x, otherRect.y, smallRect.width, smallRect.y - otherRect.y + smallRect.height);
                break;
            case 7:
                joinedRect = new Rect(otherRect.x, smallRect.y, smallRect.x - otherRect.x + smallRect.width, smallRect.height);
                break;
            case 8:
                // Case 8 keeps smallRect's x, y and width and extends the height down to
                // otherRect's bottom edge.
                joinedRect = new Rect(smallRect.x, smallRect.y, smallRect.width, otherRect.y - smallRect.y + otherRect.height);
        }
        return joinedRect;
    }
    
}
