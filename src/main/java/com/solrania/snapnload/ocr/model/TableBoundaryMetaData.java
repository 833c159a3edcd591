/*
 * Carries the candidate boundary lines found on each side of a form and the candidate table
 * corners found in each form quadrant, as OpenCV points. Both maps are stored as passed to the
 * constructor and returned as the same objects, so a change made through a getter is seen by every
 * holder of this object.
 */
package com.solrania.snapnload.ocr.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opencv.core.Point;

public class TableBoundaryMetaData {

    private Map<Side, List<double[]>> probableFormBoundaryLines;
    private Map<FormQuadrant, Set<Point>> probableTableCornerPoints;

    public TableBoundaryMetaData(final Map<Side, List<double[]>> probableFormBoundaryLines, final Map<FormQuadrant, Set<Point>> probableTableCornerPoints) {
        this.probableFormBoundaryLines = probableFormBoundaryLines;
        this.probableTableCornerPoints = probableTableCornerPoints;
    }

    public Map<Side, List<double[]>> getProbableFormBoundaryLines() {
        return probableFormBoundaryLines;
    }

    public Map<FormQuadrant, Set<Point>> getProbableTableCornerPoints() {
        return probableTableCornerPoints;
    }
}
