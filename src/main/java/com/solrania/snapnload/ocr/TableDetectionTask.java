/*
 * Runs in the background to turn a photographed form into a binarized OpenCV Mat and find the
 * form's boundary lines and corner points. convertBitmapToMat stores the original and processed
 * Mats on the shared FormReader, and every later step reads the processed Mat back from it, so
 * that conversion must run first. Near-axis-aligned Hough segments are grouped by image side, and
 * crossings of lines from neighbouring sides are ranked by how well a corner template matches
 * around them. Corners are also located directly by template matching in each image quarter. Both
 * results go back to FormReader, and a 1000-pixel-high copy of the bitmap goes to the UI callback.
 */
package com.solrania.snapnload.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.ArrayMap;

import com.solrania.snapnload.ocr.image.MatUtil;
import com.solrania.snapnload.ocr.image.PointsUtil;
import com.solrania.snapnload.ocr.model.FormQuadrant;
import com.solrania.snapnload.ocr.model.LineCollection;
import com.solrania.snapnload.ocr.model.Side;
import com.solrania.snapnload.ocr.model.TableBoundaryMetaData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Determines the boundary lines of the form and their intersecting corner points
 * from detected lines in conjunction with template matching.
 */
public class TableDetectionTask extends AsyncTask<Void, Void, Object> {

    /**
     * Held weakly so the task does not keep the Context alive; get() can return null once it is
     * collected, and that value is passed straight to the template loaders.
     */
    private final WeakReference<Context> contextWeakRef;
    private MatUtil matUtil;
    private Bitmap bitmap;
    private FormReader formReader;

    TableDetectionTask(final WeakReference<Context> contextWeakRef, Bitmap bitmap, FormReader formReader) {
        this.contextWeakRef = contextWeakRef;
        this.bitmap = bitmap;
        this.formReader = formReader;
        matUtil = new MatUtil();
    }

    /**
     * Order matters: the Mats are built before bitmap is recycled, and getFormBoundary reads the
     * processed Mat that convertBitmapToMat has just stored.
     */
    private Bitmap getPreprocessedImage() {
        convertBitmapToMat();
        TableBoundaryMetaData tableBoundaryMetaData = getFormBoundary(formReader.getProcessedMat());
        formReader.setProbableFormBoundMetaData(tableBoundaryMetaData.getProbableFormBoundaryLines(),
                tableBoundaryMetaData.getProbableTableCornerPoints());
        //Compressed for display
        int width = (int) (bitmap.getWidth() / (float) bitmap.getHeight() * 1000);
        // Keeps the aspect ratio at a fixed height of 1000; for example a 3000x4000 bitmap gives
        // width 3000/4000*1000 = 750, so the display copy is 750x1000.
        Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap, width, 1000, true);
        // The source bitmap cannot be used after this call, so nothing may reach it through this
        // task afterwards.
        bitmap.recycle();
        return compressedBitmap;
    }

    private void convertBitmapToMat() {
        Mat originalMat = new Mat();
        Utils.bitmapToMat(bitmap, originalMat);
        formReader.setOriginalMat(originalMat);
        Mat resultMat = new Mat();
        // Grayscale is needed because adaptiveThreshold only accepts a single-channel 8-bit image.
        Imgproc.cvtColor(originalMat, resultMat, Imgproc.COLOR_RGBA2GRAY, 1);
        // A 7x7 blur smooths pixel noise so the threshold does not break ruled lines into specks.
        Imgproc.GaussianBlur(resultMat, resultMat, new Size(7, 7), 0);
        // Inverted thresholding with a 45-pixel neighbourhood and offset 7 makes ink white (255)
        // on black, which is what HoughLinesP and the corner templates expect.
        Imgproc.adaptiveThreshold(resultMat, resultMat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY_INV, 45, 7);
        formReader.setProcessedMat(resultMat);
    }

    /**
     * finds probable lines in the form & corresponding possible corner points
     */
    private TableBoundaryMetaData getFormBoundary(Mat processedImgMat) {
        Mat lines = new Mat();
        // Each output row holds x1, y1, x2, y2 of one segment; distance resolution is 4 pixels,
        // and only segments at least 400 pixels long are kept, with gaps up to 14 pixels bridged.
        Imgproc.HoughLinesP(processedImgMat, lines, 4,
                Math.PI / 120,// one and a half degrees
                30,//min vote
                400,//min length
                14//max gap
        );

        // 5 is the number of line groups each side may keep.
        TableBoundary boundary = getTableBoundary(lines, 5, processedImgMat.width(), processedImgMat.height());
        // If any side ends up with no lines, this reports a failure to formReader and leaves the
        // interpolated lines unchanged, but corner matching below still runs.
        boundary.sortLinesBasedOnIntersectionPoints(
                FormQuadrant.TOP_LEFT, FormQuadrant.TOP_RIGHT,
                FormQuadrant.BOTTOM_LEFT, FormQuadrant.BOTTOM_RIGHT);
        boundary.setCornerPointsByTemplateMatching();
        return new TableBoundaryMetaData(boundary.getLines(), boundary.getCornerPoints());
    }

    private TableBoundary getTableBoundary(Mat lines, int clipLine, int imgWidth, int imgHeight) {
        TableBoundary tableBoundary = new TableBoundary();
        Map<Side, LineCollection> sideMap = new ArrayMap<>();
        for (int i = 0; i < lines.rows(); i++) {
            double[] line = lines.get(i, 0);
            // A collection is created for every side that receives any segment, so a side whose
            // segments are all slanted ends up with an empty collection rather than none.
            Side side = PointsUtil.getSideOfLine(line, imgWidth, imgHeight);
            if (sideMap.get(side) == null) {
                // Each side keeps at most clipLine line clusters nearest its edge; the bottom side
                // keeps the schema's ignored lines more, which removeExtraLines drops below.
                int startIndex = clipLine;
                if (side == Side.BOTTOM) {
                    startIndex += formReader.getPageSchema().getNumberOfLinesToIgnoreFromBottom();
                }
                sideMap.put(side, new LineCollection(side, startIndex, imgWidth, imgHeight));
            }
            // Slanted segments are dropped here, after their side has already been registered.
            if (PointsUtil.isLineVertical(line) || PointsUtil.isLineHorizontal(line)) {
                sideMap.get(side).addLine(line);//only vertical and horizontal lines added to determine form boundary
            }
        }
        // Only sides seen above get an entry, so a side with no segments at all stays absent from
        // tableBoundary.lines.
        for (Map.Entry<Side, LineCollection> entry : sideMap.entrySet()) {
            //interpolate the lines of each side
            tableBoundary.lines.put(entry.getKey(), entry.getValue().getInterpolatedLines());
        }
        //remove first few lines from bottom
        tableBoundary.removeExtraLines(Side.BOTTOM, formReader.getPageSchema().getNumberOfLinesToIgnoreFromBottom());
        return tableBoundary;
    }

    /**
     * Runs on a worker thread; the returned Bitmap is passed to onPostExecute on the UI thread.
     */
    @Override
    protected Object doInBackground(Void... voids) {
        return getPreprocessedImage();
    }

    /**
     * Nothing is delivered if no UI callback is registered.
     */
    @Override
    protected void onPostExecute(Object result) {
        //Send retrieved bitmap to view
        if (result instanceof Bitmap) {
            if (formReader.getUiThreadCallback() != null) {
                formReader.getUiThreadCallback().compressedBitmapForDisplay((Bitmap) result);
                formReader.getUiThreadCallback().onBorderScanningComplete();
            }
        }
    }

    /**
     * Holds the per-side candidate lines, which sortLinesBasedOnIntersectionPoints replaces with a
     * ranked order, and the per-quadrant corner points found by template matching.
     */
    private class TableBoundary {
        private Map<Side, List<double[]>> lines;
        private Map<FormQuadrant, Set<Point>> cornerPoints;

        TableBoundary() {
            lines = new ArrayMap<>();
        }

        Map<Side, List<double[]>> getLines() {
            return lines;
        }

        /**
         * Removes from the front only when more than nLines remain; for example 7 lines with
         * nLines 2 leaves the last 5, while 2 or fewer lines are all kept.
         */
        void removeExtraLines(Side side, int nLines) {
            List<double[]> elements = lines.get(side);
            if (elements != null && !elements.isEmpty() && elements.size() > nLines) {
                for (int i = 0; i < nLines; i++) {
                    elements.remove(0);
                }
            }
        }

        /**
         * Pairs every top and bottom line with every left and right line to get candidate corners
         * per quadrant; returns null after reporting failure if any side is absent, while an empty
         * side simply yields empty quadrant lists.
         */
        private Map<FormQuadrant, List<LineIntersectionRegion>> getProbableCornerRegionsBasedOnProbableLinesIntersections() {
            Map<FormQuadrant, List<LineIntersectionRegion>> cornerRegionKeepSortedMap = new ArrayMap<>();
            List<double[]> topLines = lines.get(Side.TOP);
            List<double[]> bottomLines = lines.get(Side.BOTTOM);
            List<double[]> leftLines = lines.get(Side.LEFT);
            List<double[]> rightLines = lines.get(Side.RIGHT);

            if (topLines == null || bottomLines == null || leftLines == null || rightLines == null) {
                formReader.onFailure(FailureType.FORM_BOUNDARY_DETECTION_FAILURE);
                return null;
            }

            List<LineIntersectionRegion> topLeftLineIntersectionInfoList = new ArrayList<>(topLines.size() * leftLines.size());
            for (int i = 0; i < topLines.size(); i++) {
                for (int j = 0; j < leftLines.size(); j++) {
                    addRoiMat(topLines.get(i), Side.TOP, leftLines.get(j), Side.LEFT, topLeftLineIntersectionInfoList);
                }
            }
            cornerRegionKeepSortedMap.put(FormQuadrant.TOP_LEFT, topLeftLineIntersectionInfoList);

            List<LineIntersectionRegion> topRitLineIntersectionInfoList = new ArrayList<>(topLines.size() * rightLines.size());
            for (int i = 0; i < topLines.size(); i++) {
                for (int j = 0; j < rightLines.size(); j++) {
                    addRoiMat(topLines.get(i), Side.TOP, rightLines.get(j), Side.RIGHT, topRitLineIntersectionInfoList);
                }
            }
            cornerRegionKeepSortedMap.put(FormQuadrant.TOP_RIGHT, topRitLineIntersectionInfoList);

            List<LineIntersectionRegion> bottomLeftLineIntersectionInfoList = new ArrayList<>(bottomLines.size() * leftLines.size());
            for (int i = 0; i < bottomLines.size(); i++) {
                for (int j = 0; j < leftLines.size(); j++) {
                    addRoiMat(bottomLines.get(i), Side.BOTTOM, leftLines.get(j), Side.LEFT, bottomLeftLineIntersectionInfoList);
                }
            }
            cornerRegionKeepSortedMap.put(FormQuadrant.BOTTOM_LEFT, bottomLeftLineIntersectionInfoList);

            List<LineIntersectionRegion> bottomRitLineIntersectionInfoList = new ArrayList<>(bottomLines.size() * rightLines.size());
            for (int i = 0; i < bottomLines.size(); i++) {
                for (int j = 0; j < rightLines.size(); j++) {
                    addRoiMat(bottomLines.get(i), Side.BOTTOM, rightLines.get(j), Side.RIGHT, bottomRitLineIntersectionInfoList);
                }
            }
            cornerRegionKeepSortedMap.put(FormQuadrant.BOTTOM_RIGHT, bottomRitLineIntersectionInfoList);

            return cornerRegionKeepSortedMap;
        }

        /**
         * The image region around the intersection of line1 and line2 is used as the mat to match with
         * the corner template.
         */
        private void addRoiMat(double[] line1, Side side1, double[] line2, Side side2,
                               List<LineIntersectionRegion> listToAddInfo) {
            Rect region;
            try {
                // A window 61 pixels across centred on where the two lines cross.
                region = PointsUtil.getRegionAroundPoint(line1, line2, 61);
                LineIntersectionRegion info = new LineIntersectionRegion();
                info.lines = new ArrayMap<>(2);
                info.lines.put(side1, line1);
                info.lines.put(side2, line2);
                info.pointOfIntersection = PointsUtil.getIntersectionOfLines(line1, line2);
                // submat is a view into the processed Mat, so the region shares its pixels; it is
                // released after matching in sortLinesBasedOnIntersectionPoints.
                info.mat = formReader.getProcessedMat().submat(region);
                listToAddInfo.add(info);
            } catch (Exception e) {}//NOP we can't make use of this line pair, it doesn't seem useful.
        }

        /**
         * Scores each candidate crossing against its quadrant template, orders the candidates by
         * score, and rebuilds lines so each side lists its lines in the order of the best-scoring
         * crossings they belong to.
         */
        private void sortLinesBasedOnIntersectionPoints(FormQuadrant... quadrants) {
            Map<FormQuadrant, List<LineIntersectionRegion>> cornerRegions = getProbableCornerRegionsBasedOnProbableLinesIntersections();
            if (cornerRegions == null) {
                return;
            }
            Map<Side, Set<double[]>> sideUnsortedLinesMap = new ArrayMap<>(4);
            for (FormQuadrant quadrant : quadrants) {
                List<LineIntersectionRegion> intersectionRegions = cornerRegions.get(quadrant);
                Mat template = MatUtil.getMatTemplateForCornerDetection(contextWeakRef.get(), quadrant);
                // Inverted like the processed image, as in setCornerPointsByTemplateMatching.
                Imgproc.adaptiveThreshold(template, template, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY_INV, 21, 7);
                List<Point> intersectionPoints = new ArrayList<>();
                for (LineIntersectionRegion info : intersectionRegions) {
                    Mat result = new Mat();
                    // TM_CCOEFF_NORMED gives scores from -1 to 1; if the region is smaller than
                    // the template, OpenCV throws and the task fails here.
                    Imgproc.matchTemplate(info.mat, template, result, Imgproc.TM_CCOEFF_NORMED);
                    Core.MinMaxLocResult minMaxLocResult = Core.minMaxLoc(result);
                    result.release();
                    intersectionPoints.add(info.pointOfIntersection);
                    //Consider the intensity of the white pixel to be the likelihood
                    info.likelihood = (int) (minMaxLocResult.maxVal * 10000);

                    // Shifts maxLoc, the top-left of the best match inside the region, to where
                    // the template's centre falls in full-image coordinates; for example with a
                    // 61x61 region, a 21x21 template and a crossing at (500,300), diff is
                    // (480,280), and maxLoc (20,20) maps back to (500,300), a distance of 0.
                    Point diff = new Point(info.pointOfIntersection.x - (info.mat.width() / 2) + (template.width() / 2),
                            info.pointOfIntersection.y - (info.mat.height() / 2) + (template.height() / 2));

                    info.distanceFromMax = (int) PointsUtil.distance(
                            PointsUtil.add(minMaxLocResult.maxLoc, diff),
                            info.pointOfIntersection);
                    // Each region Mat is used once, so it is freed right after scoring.
                    info.mat.release();
                }
                template.release();
                // Highest likelihood first; equal scores go to the crossing nearest the matched
                // template centre.
                Collections.sort(intersectionRegions, (region1, region2) -> {
                    if (region1.likelihood != region2.likelihood) {
                        return Integer.compare(region2.likelihood, region1.likelihood);
                    } else {
                        return Integer.compare(region1.distanceFromMax, region2.distanceFromMax);
                    }
                });
                LineIntersectionRegion region;
                // LinkedHashSet keeps first-insertion order and skips a line array already added,
                // so a line keeps the rank of its best crossing; because quadrants are processed
                // in the order given, TOP lines from TOP_LEFT come before any first seen at
                // TOP_RIGHT.
                for (LineIntersectionRegion info : intersectionRegions) {
                    region = info;
                    for (Map.Entry<Side, double[]> entry : region.lines.entrySet()) {
                        if (!sideUnsortedLinesMap.containsKey(entry.getKey())) {
                            Set<double[]> lines = new LinkedHashSet<>();
                            lines.add(entry.getValue());
                            sideUnsortedLinesMap.put(entry.getKey(), lines);
                        } else {
                            sideUnsortedLinesMap.get(entry.getKey()).add(entry.getValue());
                        }
                    }
                }
            }
            Map<Side, List<double[]>> sideSortedLinesMap = new ArrayMap<>(sideUnsortedLinesMap.size());
            for (Map.Entry<Side, Set<double[]>> entry : sideUnsortedLinesMap.entrySet()) {
                sideSortedLinesMap.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            // Sides that took part in no scored crossing are dropped from lines.
            lines = sideSortedLinesMap;
        }

        /**
         * Matches a dedicated template in each image quarter and stores the candidate points per
         * quadrant; the offsets passed to MatUtil turn positions within each quarter back into
         * full-image coordinates centred on the template.
         */
        private void setCornerPointsByTemplateMatching() {
            Mat tlTemplate, tlResult;
            Mat trTemplate, trResult;
            Mat blTemplate, blResult;
            Mat brTemplate, brResult;
            Mat resultImg = formReader.getProcessedMat();
            Map<FormQuadrant, Set<Point>> cornerPoints = new ArrayMap<>(4);
            tlTemplate = MatUtil.getMatFromAsset(contextWeakRef.get(), "form_start.png");
            Imgproc.adaptiveThreshold(tlTemplate, tlTemplate, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY_INV, 21, 7);
            // submat takes row and column ranges with exclusive ends, so this covers rows 0 to
            // height/2-2 and columns 0 to width/2-2.
            Mat topLeftMat = resultImg.submat(0, resultImg.height() / 2 - 1, 0, resultImg.width() / 2 - 1);
            Mat tmpTl = new Mat();
            Imgproc.matchTemplate(topLeftMat, tlTemplate, tmpTl, Imgproc.TM_CCOEFF_NORMED);
            tlResult = new Mat();
            // Scores are scaled to 0..255 in 8 bits, so a 0.8 match becomes 204 and negative
            // scores saturate to 0.
            tmpTl.convertTo(tlResult, CvType.CV_8UC1, 255);
            cornerPoints.put(FormQuadrant.TOP_LEFT, matUtil.getTableStartPoints(tlResult, tlTemplate.width() / 2 - 1, tlTemplate.height() / 2 - 1));

            trTemplate = MatUtil.getMatFromAsset(contextWeakRef.get(), "form_top_right.png");
            Imgproc.adaptiveThreshold(trTemplate, trTemplate, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY_INV, 21, 7);
            Mat topRightMat = resultImg.submat(0, resultImg.height() / 2 - 1, resultImg.width() / 2 - 1, resultImg.width() - 1);
            Mat tmpTr = new Mat();
            Imgproc.matchTemplate(topRightMat, trTemplate, tmpTr, Imgproc.TM_CCOEFF_NORMED);
            trResult = new Mat();
            tmpTr.convertTo(trResult, CvType.CV_8UC1, 255);
            // The right quarters start at column width/2-1, so about half the image width is added
            // to x; for a 1000-wide image x gains 500 plus half the template width minus 1.
            cornerPoints.put(FormQuadrant.TOP_RIGHT, matUtil.getTableTopRightPoints(trResult, trTemplate.width() / 2 - 1 + resultImg.width() / 2, trTemplate.height() / 2 - 1));

            blTemplate = MatUtil.getMatFromAsset(contextWeakRef.get(), "form_bottom_left.png");
            Imgproc.adaptiveThreshold(blTemplate, blTemplate, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY_INV, 21, 7);
            Mat bottomLeftMat = resultImg.submat(resultImg.height() / 2 - 1, resultImg.height() - 1, 0, resultImg.width() / 2 - 1);
            Mat tmpBl = new Mat();
            Imgproc.matchTemplate(bottomLeftMat, blTemplate, tmpBl, Imgproc.TM_CCOEFF_NORMED);
            blResult = new Mat();
            tmpBl.convertTo(blResult, CvType.CV_8UC1, 255);
            // The bottom quarters start at row height/2-1, so about half the image height is added
            // to y.
            cornerPoints.put(FormQuadrant.BOTTOM_LEFT, matUtil.getTableBottomLeftPoints(blResult, blTemplate.width() / 2 - 1, blTemplate.height() / 2 - 1 + resultImg.height() / 2));

            brTemplate = MatUtil.getMatFromAsset(contextWeakRef.get(), "form_end.png");
            Imgproc.adaptiveThreshold(brTemplate, brTemplate, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY_INV, 21, 7);
            Mat bottomRightMat = resultImg.submat(resultImg.height() / 2 - 1, resultImg.height() - 1, resultImg.width() / 2 - 1, resultImg.width() - 1);
            Mat tmpBr = new Mat();
            Imgproc.matchTemplate(bottomRightMat, brTemplate, tmpBr, Imgproc.TM_CCOEFF_NORMED);
            brResult = new Mat();
            tmpBr.convertTo(brResult, CvType.CV_8UC1, 255);
            cornerPoints.put(FormQuadrant.BOTTOM_RIGHT, matUtil.getTableEndPoints(brResult, brTemplate.width() / 2 - 1 + resultImg.width() / 2, brTemplate.height() / 2 - 1 + resultImg.height() / 2));

            this.cornerPoints = cornerPoints;
        }

        Map<FormQuadrant, Set<Point>> getCornerPoints() {
            return cornerPoints;
        }
    }

    /**
     * One candidate corner: the two lines keyed by side, their crossing point, the image window
     * around it, and its match score and offset used for ranking.
     */
    private class LineIntersectionRegion {
        private Map<Side, double[]> lines;
        private Point pointOfIntersection;
        private Mat mat;
        private int likelihood;
        private int distanceFromMax;
    }
}
