/*
 * Reads one table cell on a worker thread. It crops the cell out of a page image using a grid of
 * corner points, picks a detector by the column's data type, and posts the result as a 1001
 * Message through CustomThreadPoolManager. setUp and the detector setters must all be called
 * before the task is submitted. A text cell that yields nothing but still shows character contours
 * is retried with a higher iteration, up to MAX_ITR. When the pending count drops to zero, a 1002
 * Message follows to mark the end of the batch.
 */
package com.solrania.snapnload.ocr.manager;

import android.os.Message;
import android.util.Log;

import com.solrania.snapnload.ocr.core.IDetector;
import com.solrania.snapnload.ocr.image.CharacterBound;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.PageSchemaModel;
import com.solrania.snapnload.ocr.util.FormsUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class ProcessCellCallable implements Callable {
    private static final String TAG = "ProcessCellCallable";
    public static final String DEFAULT_DATE_DISPLAY_FORMAT = "yyyy-MM-dd";
    /**
     * Highest iteration that may still trigger a retry, so a text cell is read at most six times
     * (iterations 0 to 5).
     */
    private static final int MAX_ITR = 5;
    private IDetector textDetector;
    private IDetector numberDetector;
    /**
     * One list of corner points per grid line; a cell at column c spans lists c and c + 1.
     */
    private List<LinkedList<Point>> pointsMatrix;
    private WeakReference<CustomThreadPoolManager> mCustomThreadPoolManagerWeakReference;
    private PageSchemaModel tableSchemaModel;
    /**
     * The page images are shared by the caller and never released here; only the crops taken from
     * them are.
     */
    private Mat mainMat;
    private Mat originalMat;
    private int column;
    private int row;

    @Override
    public Object call() {
        // Any failure inside processCell is logged and turns into an empty string, so a message is
        // still sent for every cell.
        String s = processCell(0);

        Message message = new Message();
        message.what = 1001;
        CellDataModel cellData = new CellDataModel();
        cellData.column = column;
        cellData.row = row;
        cellData.value = s;
        message.obj = cellData;
        // arg1 is the pending count before this task decrements it; arg2 is the progress after it.
        // For the last of 4 tasks, arg1 is 1 and arg2 is 100.
        message.arg1 = mCustomThreadPoolManagerWeakReference.get().getQueueSize();
        int size = mCustomThreadPoolManagerWeakReference.get().getDecrementedQueueSize();
        message.arg2 = mCustomThreadPoolManagerWeakReference.get().getProgressPerCent();
        mCustomThreadPoolManagerWeakReference.get().sendMessageToUiThread(message);
        if (size == 0) {
            // last cell processed: notify completion of all tasks
            final Message message1 = new Message();
            message1.what = 1002;
            mCustomThreadPoolManagerWeakReference.get().sendMessageToUiThread(message1);
        }
        return null;
    }

    /**
     * Stores everything call needs; detectors come through their own setters. DATE and NUMBER
     * columns use numberDetector, TEXT columns use textDetector.
     */
    public void setUp(CustomThreadPoolManager customThreadPoolManager, List<LinkedList<Point>> pointsMatrix, Mat mainMat,
                      Mat originalMat, PageSchemaModel tableSchemaModel, int column, int row) {
        this.mCustomThreadPoolManagerWeakReference = new WeakReference<>(customThreadPoolManager);
        this.pointsMatrix = pointsMatrix;
        this.mainMat = mainMat;
        this.originalMat = originalMat;
        this.tableSchemaModel = tableSchemaModel;
        this.column = column;
        this.row = row;
    }

    private String processCell(int itr) {
        String result = "";
        try {
            // Cropped again on every call, so a retry starts from an unmodified crop of mainMat.
            Mat cellMat = getCellMat(pointsMatrix, mainMat, column, row);

            switch (tableSchemaModel.getDataTypeForColumn(column)) {
                case "DATE":
                    result = processDateCell(itr, result, cellMat);
                    break;
                case "NUMBER":
                    result = processNumberCell(itr, result, cellMat);
                    break;
                case "TEXT":
                    result = processTextCell(itr, result, cellMat);
                    break;
                // Columns of any other type yield an empty string.
                default:
                    break;

            }
            if (cellMat != null) {
                cellMat.release();
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception in processCell", e);
        }

        return result;
    }

    private String processDateCell(int itr, String result, Mat cellMat) {
        drawPaddingAroundCell(cellMat);
        // The first and last cell columns get an extra 48-pixel black band on their outer edge;
        // the last cell column is size - 2, because each cell needs lists c and c + 1.
        if (column == 0) {
            Imgproc.line(cellMat, new Point(0, 0), new Point(0, cellMat.height() - 1), new Scalar(0), 48);
        } else if (column == pointsMatrix.size() - 2) {
            Imgproc.line(cellMat, new Point(cellMat.width() - 1, 0), new Point(cellMat.width() - 1, cellMat.height() - 1), new Scalar(0), 48);
        }

        String detectedDate = numberDetector.detect(cellMat, itr);
        // A null date leaves result as the empty string passed in.
        Date date = interpretDate(detectedDate);
        if (date != null) {
            result = new SimpleDateFormat(DEFAULT_DATE_DISPLAY_FORMAT).format(date);
        }
        return result;
    }

    /**
     * Same edge masking as dates; the detector output is returned as is.
     */
    private String processNumberCell(int itr, String result, Mat cellMat) {
        drawPaddingAroundCell(cellMat);
        if (column == 0) {
            Imgproc.line(cellMat, new Point(0, 0), new Point(0, cellMat.height() - 1), new Scalar(0), 48);
        } else if (column == pointsMatrix.size() - 2) {
            Imgproc.line(cellMat, new Point(cellMat.width() - 1, 0), new Point(cellMat.width() - 1, cellMat.height() - 1), new Scalar(0), 48);
        }

        result = numberDetector.detect(cellMat, itr);
        return result;
    }

    /**
     * Six characters are parsed as ddMMyy; four are treated as ddMM. Any other length gives null.
     */
    private Date interpretDate(String detectedDate) {
        Date date = null;
        try {
            if (detectedDate.length() == 6) {
                date = new SimpleDateFormat("ddMMyy").parse(detectedDate);
            } else if (detectedDate.length() == 4) {
                // ddMM: day and month only, year taken from the current date
                Calendar calendar = Calendar.getInstance();
                // A non-numeric substring throws NumberFormatException, which this method does not
                // catch; processCell catches it and the cell becomes empty.
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(detectedDate.substring(0, 2)));
                calendar.set(Calendar.MONTH, Integer.parseInt(detectedDate.substring(2)) - 1);
                // The current year and time of day are kept. For example, "0503" becomes 5 March
                // of the current year.
                date = calendar.getTime();
            }
        } catch (ParseException e) {
            // unparseable date yields null
        }
        return date;
    }

    private String processTextCell(int itr, String result, Mat cellMat) {
        // Text is read from the unprocessed image, while cellMat from mainMat is used only to
        // decide whether a retry is worthwhile.
        Mat matOriginal = getCellMat(pointsMatrix, originalMat, column, row);
        if (itr > 0) {
            // On retries, pixels above 128 become 0 and the rest become 255 before the contours
            // are searched.
            Imgproc.threshold(cellMat, cellMat, 128, 255, Imgproc.THRESH_BINARY_INV);
        }

        result = textDetector.detect(matOriginal, itr);
        matOriginal.release();
        // An empty reading at iteration 5 or higher is returned as is, with no further retry.
        if (itr < MAX_ITR && StringUtils.isEmpty(result)) {
            List<MatOfPoint> contoursData = new ArrayList<>();

            drawPaddingAroundCell(cellMat);
            Mat mOutput = new Mat();
            // Only outer contours are kept; FormsUtil turns them into character bounds for this
            // cell size.
            Imgproc.findContours(cellMat, contoursData, mOutput, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
            List<CharacterBound> chars = FormsUtil.getCharInfoList(cellMat.height(), cellMat.width(), contoursData, true);
            mOutput.release();
            for (MatOfPoint contour : contoursData) {
                contour.release();
            }
            if (chars != null && !chars.isEmpty()) {
                // cell has characters but nothing was detected: retry with another iteration
                result = processCell(itr + 1);
            }
        }
        return result;
    }

    /**
     * Blacks out a border whose thickness is a tenth of the cell size, for example 10 pixels for a
     * 95-pixel-wide cell, since Math.round(9.5f) is 10.
     */
    private void drawPaddingAroundCell(Mat cellMat) {
        int radius1 = Math.round((float) cellMat.width() / 10);
        Imgproc.line(cellMat, new Point(0, 0), new Point(0, cellMat.height() - 1), new Scalar(0), radius1);
        Imgproc.line(cellMat, new Point(cellMat.width() - 1, 0), new Point(cellMat.width() - 1, cellMat.height() - 1), new Scalar(0), radius1);

        int radius2 = Math.round((float) cellMat.height() / 10);

        Imgproc.line(cellMat, new Point(0, 0), new Point(cellMat.width() - 1, 0), new Scalar(0), radius2);
        Imgproc.line(cellMat, new Point(0, cellMat.height() - 1), new Point(cellMat.width() - 1, cellMat.height() - 1), new Scalar(0), radius2);
    }


    public void setTextDetector(IDetector textDetector) {
        this.textDetector = textDetector;
    }

    public void setNumberDetector(IDetector numberDetector) {
        this.numberDetector = numberDetector;
    }

    /**
     * Returns a new Mat that the caller must release, or null when pointsMatrix is null or the
     * points for this cell do not exist.
     */
    public static Mat getCellMat(final List<LinkedList<Point>> pointsMatrix, Mat mat, int column, int row) {
        List<Point> srcPoints = new ArrayList<>(4);
        List<Point> dstPoints = new ArrayList<>(4);
        Mat transform = null;

        if (pointsMatrix != null) {
            try {
                // Rows are counted from the end of each list: row 0 uses indices size - 1 and size
                // - 2, so with 5 points per list row 1 uses 3 and 2.
                srcPoints.add(pointsMatrix.get(column).get(pointsMatrix.get(column).size() - row - 1));
                srcPoints.add(pointsMatrix.get(column + 1).get(pointsMatrix.get(column + 1).size() - row - 1));

                srcPoints.add(pointsMatrix.get(column).get(pointsMatrix.get(column).size() - row - 2));
                srcPoints.add(pointsMatrix.get(column + 1).get(pointsMatrix.get(column + 1).size() - row - 2));

                dstPoints.add(new Point(0, 0));
                // Width comes from the x distance between the two lists, and height from the y
                // distance between the two points of column c.
                double width = srcPoints.get(1).x - srcPoints.get(0).x;
                double height = srcPoints.get(2).y - srcPoints.get(0).y;
                dstPoints.add(new Point(width, 0));
                dstPoints.add(new Point(0, height));
                dstPoints.add(new Point(width, height));

                Mat original = Converters.vector_Point2f_to_Mat(srcPoints);
                Mat dst = Converters.vector_Point2f_to_Mat(dstPoints);
                transform = Imgproc.getPerspectiveTransform(original, dst);

                Mat warpedMatrix = new Mat();
                // Maps the possibly skewed quadrilateral onto an upright width-by-height
                // rectangle.
                Imgproc.warpPerspective(mat, warpedMatrix, transform, new Size(width, height));
                original.release();
                dst.release();
                transform.release();
                return warpedMatrix;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

}
