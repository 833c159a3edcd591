/*
 * Names the four sides of a form, used as keys for boundary lines.
 */
package com.solrania.snapnload.ocr.model;

public enum Side {
    TOP, LEFT, RIGHT, BOTTOM;
}
