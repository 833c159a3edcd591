/*
 * Groups detected table cross points into columns and turns each column into a fixed ladder of row
 * boundaries, off the UI thread. setMetaData must fill the fields before execute, because the
 * background step reads the points, the form model and the reader's processed table image.
 * Clustering splits the points by k-means into numColumns - 1 groups ordered left to right.
 * arrangePoints then drops, fills and trims each group to numRows + 1 points from bottom to top,
 * using a row height estimated from the best-filled column, and adds left and right border
 * columns. onPostExecute hands the result to the reader, and any failure while arranging yields an
 * empty list.
 */
package com.solrania.snapnload.ocr;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.solrania.snapnload.ocr.image.PointsUtil;
import com.solrania.snapnload.ocr.model.MutablePair;
import com.solrania.snapnload.ocr.model.PageSchemaModel;
import com.solrania.snapnload.ocr.util.FormsActionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.TermCriteria;

public class PointsArrangementTask extends AsyncTask<Void, Void, List<LinkedList<Point>>> {

    /**
     * Only the Point half of each pair is read in this class.
     */
    private Set<Pair<Point, Integer>> points;
    private WeakReference <Context> context;
    private PageSchemaModel formModel;
    private FormReader formReader;

    /**
     * Returns this so that construction, setup and execute can chain in one expression; it must
     * run before execute.
     */
    public PointsArrangementTask setMetaData(WeakReference<Context> context, PageSchemaModel formModel, FormReader formReader, Set<Pair<Point, Integer>> points) {
        this.context = context;
        this.points = points;
        this.formModel = formModel;
        this.formReader = formReader;
        return this;
    }

    private List<LinkedList<Point>> cluster(){
        List<LinkedList<Point>> pointsList = new ArrayList<>();
        try {
            // One row per point and one float column, so k-means works on a single number, x * 100
            // + y, where each unit of x weighs as much as 100 of y: (12, 40) becomes 1240 and (13,
            // 40) becomes 1340.
            Mat dataMat = new Mat(points.size(), 1, CvType.CV_32F);
            int cursor = 0;
            for (Pair<Point, Integer> point1 : points) {
                dataMat.put(cursor++, 0, (point1.first.x * 100) + point1.first.y);
            }
            Mat labels = new Mat();
            Mat centers = new Mat();        // labels and output matrix
            TermCriteria criteria = new TermCriteria(TermCriteria.EPS + TermCriteria.MAX_ITER, 500, 1);//500 iterations
            // k is numColumns - 1 because arrangePoints adds the two outer borders itself; one
            // attempt with k-means++ seeding, stopping after 500 iterations or once centres move
            // less than 1.
            Core.kmeans(dataMat, formModel.getNumColumns() - 1, labels, criteria, 1, Core.KMEANS_PP_CENTERS, centers);
            for (int i = 0; i < formModel.getNumColumns() - 1; i++) {
                pointsList.add(new LinkedList<>());
            }
            cursor = 0;
            // Walks the unchanged set in the same order used to fill dataMat, so label row cursor
            // belongs to the same point.
            for (Pair<Point, Integer> point1 : points) {
                pointsList.get( (int)labels.get(cursor++, 0)[0]).add(point1.first);
            }
            dataMat.release();
            labels.release();
            centers.release();
            // Orders clusters left to right by mean x, using int sums and integer division; an
            // empty cluster makes the division throw, which ends sorting and returns the clusters
            // in label order.
            Collections.sort(pointsList, (o1, o2) -> {
                int sum1 = 0, sum2 = 0;
                for(Point point : o1){
                    sum1 += point.x;
                }
                for(Point point : o2){
                    sum2 += point.x;
                }
                return Integer.compare(sum1 / o1.size(), sum2 / o2.size());
            });
            for(LinkedList<Point> list : pointsList){
                // Largest y first, so each column runs from the bottom of the table upward.
                Collections.sort(list, (o1, o2) -> Double.compare(o2.y, o1.y));
            }
        }catch (Exception e){

        }
        return pointsList;
    }


    @Override
    protected List<LinkedList<Point>> doInBackground(Void... voids) {
        // Both steps swallow exceptions. Clustering returns whatever list it has at that point,
        // and arranging returns an empty list, so no cell is read.
        return arrangePoints(cluster(),
                formReader.getProcessedTableMat(), formModel);
    }

    /**
     * True when the column holds at least 40% of numRows points, e.g. 4 points for 10 rows.
     */
    private boolean hasEnoughPointsForColumn(Set<Point> points){
        return points.size() >= formModel.getNumRows() * 0.4;
    }

    /**
     * Ranks non-empty columns by the standard deviation of their x values, highest first, and
     * removes the most scattered from pointsList; with 6 columns and numColumns 5, discardTimes is
     * 6 + 1 - 5 = 2. Columns with equal deviation share one map key, so only the last of them is
     * ranked.
     */
    private void discardByStandardDeviation(List<LinkedList<Point>> pointsList, PageSchemaModel formModel){
        Map<Double, LinkedList<Point>> stdDevs = new TreeMap<>((o1, o2) -> -Double.compare(o1, o2));
        for(int i = 0; i < pointsList.size(); i++){
            LinkedList<Point> points = pointsList.get(i);
            if(points != null && points.isEmpty() == false) {
                double[] distances = new double[points.size()];
                int k = 0;
                for (Point point : points) {
                    distances[k++] = point.x;
                }
                stdDevs.put(FormsActionUtil.standardDeviation(distances), points);
            }
        }
        //discard the columns with the highest standard deviation until numColumns - 1 remain
        int counter = 0, discardTimes = pointsList.size() + 1  - formModel.getNumColumns();
        for(Map.Entry<Double, LinkedList<Point>> entry : stdDevs.entrySet()){
            if(counter >= discardTimes){
                break;
            }
            counter++;
            pointsList.remove(entry.getValue());
        }
    }

    @Override
    protected void onPostExecute(List<LinkedList<Point>> points){
        // arrangePoints returns an empty list rather than null on failure, so the reader is still
        // called then.
        if(points != null)
            formReader.onTableStructureScanned(points);
    }

    @Override
    protected void onPreExecute() {
        if(formReader.getUiThreadCallback() != null)
            formReader.getUiThreadCallback().onUpdateLoadingMessage(context.get().getString(R.string.arranging_cells));
    }

    /**
     * Turns each column into exactly numRows + 1 boundary points, from bottom to top. Adds a left
     * border at x = 0 and a right border at width - 1, giving numColumns + 1 columns in all.
     * Returns an empty list when a column cannot be arranged.
     */
    private static List<LinkedList<Point>> arrangePoints(List<LinkedList<Point>> pointsList, Mat table, PageSchemaModel formModel){
        try {
            // Estimated once for the whole table; 0.8 and 1.2 times it bound what counts as a
            // single row step below.
            Double rowHeight = getRowHeightFromTable(pointsList, formModel, table.height());
            for(int index = 0; index < pointsList.size(); index++) {
                LinkedList<Point> points = pointsList.get(index);
                ListIterator<Point> iterator = points.listIterator();                   //through iterator for efficient deletion and addition
                double prioritizedX = getMedianXForColumn(points);
                // Sorts bottom first; points within the row tolerance of each other go by nearness
                // to the median x, so the point most in line with the column comes first.
                prioritizeColumnPoints(points, prioritizedX, table.height());
                if (iterator.hasNext()) {
                    // Inserted at the front as a bottom border at the median x, and counted among
                    // the numRows + 1 points.
                    iterator.add(new Point(prioritizedX, table.height() - 1));      //dummy point
                    // previous then next leave point1 on the dummy and the cursor just after it.
                    Point point1 = iterator.previous();                             //start from the bottom of the table
                    iterator.next();
                    Double previousAngle = null;
                    while (iterator.hasNext()) {
                        Point point2 = iterator.next();
                        double distance = PointsUtil.distance(point1, point2);
                        // A point too close to the last kept one, or bending more than 20 degrees
                        // from the previous step, is dropped and point1 stays.
                        if (distance < rowHeight * 0.8 || !isAngleCriterionSatisfied(point1, point2, previousAngle)) {
                            iterator.remove();
                        } else if (iterator.previousIndex() <= formModel.getNumRows() && distance > rowHeight * 1.2) {
                            //fill a missing row with a point one row height above the previous one
                            iterator.previous();
                            // previous steps back before point2, add puts the filler before it,
                            // and previous/next make the filler point1 so point2 is compared
                            // again. With rowHeight 100, point1 at y 900 and point2 at y 650,
                            // fillers land at 800 and 700, then point2, 50 from 700, is removed.
                            // previousIndex <= numRows limits filling to the first numRows + 1
                            // positions.
                            iterator.add(new Point(point1.x, point1.y - rowHeight.intValue()));
                            point1 = iterator.previous();
                            iterator.next();
                        } else {
                            if (point1 != null)
                                previousAngle = Math.atan2(Math.abs(point1.y - point2.y), Math.abs(point1.x - point2.x));
                            // Only accepted steps update previousAngle; fillers and removals leave
                            // it as it was.
                            point1 = point2;
                        }
                    }
                    //Backfill the extra points if the last points are missing;
                    while (points.size() < formModel.getNumRows() + 1) {
                        // The iterator is at the end here, so each add appends a point one row
                        // height above the last, e.g. up to 11 points for numRows 10.
                        Point lastPoint = points.getLast();
                        iterator.add(new Point(lastPoint.x, lastPoint.y - rowHeight.intValue()));
                    }
                    //Remove the extra backfilled points if any
                    while (points.size() > formModel.getNumRows() + 1) {
                        // Removes from the end until exactly numRows + 1 points remain.
                        iterator.previous();
                        iterator.remove();
                    }
                    // The left border copies the first column's y values at x = 0; this increment
                    // plus the loop's own skips both the border and the column just arranged.
                    if (index == 0) {
                        //Generate a 0th column that spans the table height
                        pointsList.add(0, new LinkedList<>());
                        for (Point point : pointsList.get(1)) {
                            pointsList.get(0).add(new Point(0, point.y));
                        }
                        //skip to the next index beyond 0,1
                        index++;
                    }
                    // Also true right after the left border when only one column exists; the right
                    // border copies this column's y values at x = width - 1, and the increment
                    // ends the loop before the border is arranged.
                    if (index == pointsList.size() - 1) {
                        //Generate a numCols - 1 column that spans the table height
                        pointsList.add(new LinkedList<>());
                        for (Point point : points) {
                            pointsList.get(pointsList.size() - 1).add(new Point(table.width() - 1, point.y));
                        }
                        //skip to the next index beyond sizeOfList - 2, sizeOfList - 1
                        index++;
                    }
                }
            }
        }
        catch (Exception ignored){
            // Columns left half arranged would be read as cells, so none are handed on.
            return new ArrayList<>();
        }
        return pointsList;
    }

    /**
     * Measures each step's angle from horizontal, 0 to pi/2 via absolute deltas, and accepts it
     * within 20 degrees of the previous step, or of vertical for the first. A step of dx 30, dy
     * 100 is about 73 degrees, 17 from vertical, so it passes.
     */
    private static boolean isAngleCriterionSatisfied(Point point1, Point point2, Double previousAngle){
        double allowedAngleDifference = Math.PI / 9;       //20 degrees
        if(null == previousAngle)
            previousAngle = Math.PI / 2;
        double angle = Math.atan2(Math.abs(point1.y - point2.y), Math.abs(point1.x - point2.x));
        return Math.abs(angle - previousAngle) < allowedAngleDifference;
    }

    private static void prioritizeColumnPoints(LinkedList<Point> points, double prioritizedX, double tableHeight){
        Collections.sort(points, (o1, o2) -> {
            if(Math.abs(o1.y - o2.y) < getAllowedRowHeightDeviation(tableHeight))
                return Double.compare(Math.abs(prioritizedX - o1.x), Math.abs(prioritizedX - o2.x));
            else
                return Double.compare(o2.y, o1.y);
        });
    }

    /**
     * An empty column indexes -1 and throws, which arrangePoints turns into an empty result. For x
     * values 10, 14, 20, 30 the median is (14 + 20) / 2 = 17.
     */
    private static double getMedianXForColumn(LinkedList<Point> points){
        double prioritizedX;
        int size = points.size();
        double[] xValues = new double[size];
        Iterator<Point> iterator = points.iterator();
        for(int i = 0; i < size; i++){
            xValues[i] = iterator.next().x;
        }
        Arrays.sort(xValues);
        if(size % 2 == 0)
            prioritizedX = (xValues[size/2 - 1] + xValues[size/2]) / 2;
        else
            prioritizedX = xValues[size/2];
        return prioritizedX;
    }

    /**
     * Picks the column whose size is nearest numRows, the first on a tie, sorts it in place and
     * groups the gaps between neighbours. A gap joins the first group whose running mean is within
     * the row tolerance, otherwise it starts a new group; group (100, 2) taking a gap of 106
     * becomes (102, 3). The largest group's mean is returned, ties going by set iteration order.
     * Returns 0.0 for fewer than two points or on any exception.
     */
    private static Double getRowHeightFromTable(List<LinkedList<Point>> points, PageSchemaModel formModel, double tableHeight){
        try {
            int min = Integer.MAX_VALUE, minIndex = 0;
            for(int i = 0; i < points.size(); i++){
                if(Math.abs(points.get(i).size() - formModel.getNumRows()) < min) {
                    min = Math.abs(points.get(i).size() - formModel.getNumRows());
                    minIndex = i;
                }
            }
            double prioritizedX = getMedianXForColumn(points.get(minIndex));
            prioritizeColumnPoints(points.get(minIndex), prioritizedX, tableHeight);
            ListIterator<Point> iterator = points.get(minIndex).listIterator();
            if(iterator.hasNext()){
                Set<MutablePair<Double, Integer>> heightSet = new HashSet<>();
                Point point1 = iterator.next();
                while (iterator.hasNext()){
                    Point point2 = iterator.next();
                    if(heightSet.size() > 0){
                        boolean added = false;
                        for(MutablePair<Double, Integer> e : heightSet){
                            if(Math.abs(e.getLeft() - PointsUtil.distance(point1, point2)) < getAllowedRowHeightDeviation(tableHeight)){
                                e.setLeft((e.getLeft() * e.getRight() + PointsUtil.distance(point1, point2)) / ((e.getRight() + 1)* 1.0));
                                e.setRight(e.getRight() + 1);
                                added = true;
                                break;
                            }
                        }
                        if(added == false){
                            heightSet.add(new MutablePair<>(PointsUtil.distance(point1, point2), 1));
                        }
                    }
                    else{
                        heightSet.add(new MutablePair<>(PointsUtil.distance(point1, point2), 1));
                    }
                    point1 = point2;
                }
                MutablePair<Double, Integer> mutablePair = new MutablePair<>((double)0, 0);
                for(MutablePair<Double, Integer> e : heightSet){
                    if(mutablePair.getRight() < e.getRight()) {
                        mutablePair.setLeft(e.getLeft());
                        mutablePair.setRight( e.getRight());
                    }
                }
                return mutablePair.getLeft();
            }
            return 0.0;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Scales with table height at 16 pixels per 2700, e.g. 8 for a 1350-pixel table.
     */
    public static double getAllowedRowHeightDeviation(double tableHeight){
        return ((tableHeight / 2700) * 16);
    }
}
