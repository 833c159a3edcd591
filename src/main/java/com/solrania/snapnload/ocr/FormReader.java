/*
 * Runs a form photo through table detection, cropping and structure detection. It then queues OCR
 * of each table cell on a thread pool and reports progress through a FormReaderCallback. begin,
 * onCropTable and triggerStructureDetection each start a task that receives this reader.
 * onTableStructureScanned stores the grid of cell corner points and queues one ProcessCellCallable
 * per selected cell. The Mat fields, the point grid and pageSchema hold state shared between
 * stages. pageSchema is assigned only in getPageSchema, so that method must run before the crop,
 * structure and scan stages read it.
 */
package com.solrania.snapnload.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import com.solrania.snapnload.ocr.core.GmsVisionDetector;
import com.solrania.snapnload.ocr.core.IDetector;
import com.solrania.snapnload.ocr.core.TensorflowNumberDetector;
import com.solrania.snapnload.ocr.image.TableBound;
import com.solrania.snapnload.ocr.manager.CustomThreadPoolManager;
import com.solrania.snapnload.ocr.manager.ProcessCellCallable;
import com.solrania.snapnload.ocr.manager.UiThreadCallback;
import com.solrania.snapnload.ocr.model.FormQuadrant;
import com.solrania.snapnload.ocr.model.FormSchemaModel;
import com.solrania.snapnload.ocr.model.PageSchemaModel;
import com.solrania.snapnload.ocr.model.Side;
import com.solrania.snapnload.ocr.util.FormsUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;

@SuppressWarnings("unused")
public class FormReader implements IFormReader {

    /**
     * Holds the context weakly so this reader does not keep it alive; the background tasks receive
     * the same weak reference.
     */
    private WeakReference<Context> contextWeakRef;

    /**
     * Rows of cell corner points. It stays null until onTableStructureScanned, and scan,
     * getCellBitmap and getCellBoundaryLines all index into it.
     */
    private List<LinkedList<Point>> pointsMatrix;

    private Map<Side, List<double[]>> probableFormBoundary;

    private Map<FormQuadrant, Set<Point>> probableFormCornerPoints;

    private IDetector textDetector;

    private IDetector numberDetector;

    private Mat originalMat;

    private Mat processedMat;

    private Mat originalTableMat;

    private Mat processedTableMat;

    private FormSchemaModel formModel;

    private PageSchemaModel pageSchema;

    private FormReaderCallback formReaderCallback;

    private CustomThreadPoolManager mCustomThreadPoolManager;

    /**
     * Set to true only by invalidate and never cleared.
     */
    private boolean invalidated;

    private Bitmap originalBitmap;

    public FormReader(Context context, FormReaderCallback
            formReaderCallback, FormSchemaModel formModel) {
        this.contextWeakRef = new WeakReference<>(context);
        this.textDetector = new GmsVisionDetector(context);
        this.numberDetector = new TensorflowNumberDetector(context);
        this.formReaderCallback = formReaderCallback;
        // Starts as an empty Mat rather than null, so width and height can be read before a
        // detection stage runs.
        this.originalMat = new Mat();
        this.formModel = formModel;
        mCustomThreadPoolManager = CustomThreadPoolManager.getsInstance();
        invalidated = false;
    }

    @Override
    public void begin(Bitmap bitmap) {
        // Returns at once; the TableDetectionTask does the detection work.
        new TableDetectionTask(contextWeakRef, bitmap, this).execute();
    }

    @Override
    public void setUiThreadCallback(FormReaderCallback formReaderCallback) {
        this.formReaderCallback = formReaderCallback;
        // The callback is registered with the pool manager only when it also implements
        // UiThreadCallback. Other callbacks receive only the notifications this class sends
        // directly.
        if (formReaderCallback instanceof UiThreadCallback) {
            mCustomThreadPoolManager.setUiThreadCallback((UiThreadCallback) formReaderCallback);
        }
    }

    private void removeUiThreadCallBack() {
        this.formReaderCallback = null;
        mCustomThreadPoolManager.removeUiThreadCallback();
    }

    FormReaderCallback getUiThreadCallback() {
        return formReaderCallback;
    }

    /**
     * Walks columns in the outer loop and rows in the inner one, queuing one callable for each
     * cell whose column and row are both selected, and bumping the callback's count for each. For
     * example, with 3 columns and 4 rows, and column 1 and row 0 excluded, it queues 2 × 3 = 6
     * cells.
     */
    private void scan() {
        for (int x = 0; x < pageSchema.getNumColumns(); x++) {
            if (!pageSchema.shouldScanColumn(x)) {
                continue;
            }
            for (int y = 0; y < pageSchema.getNumRows(); y++) {

                if (!pageSchema.shouldScanRow(y)) {
                    continue;
                }

                ProcessCellCallable processCellTask = new ProcessCellCallable();
                processCellTask.setUp(mCustomThreadPoolManager, pointsMatrix,
                        processedTableMat, originalTableMat, pageSchema, x, y);
                processCellTask.setNumberDetector(numberDetector);
                processCellTask.setTextDetector(textDetector);
                mCustomThreadPoolManager.addCallable(processCellTask);
                if (formReaderCallback != null) {
                    formReaderCallback.onCellsToScanCountIncrement();
                }
            }
        }
    }

    /**
     * Passes the current pageSchema, processedMat and originalMat to the warp task, so those must
     * already be set.
     */
    public void onCropTable(TableBound tableBounds) {
        new ImageWarpedTransformation(contextWeakRef, tableBounds, pageSchema, processedMat,
                originalMat, this).execute();
    }

    public Mat getOriginalMat() {
        return originalMat;
    }

    void setOriginalMat(Mat originalMat) {
        this.originalMat = originalMat;
    }

    void setProcessedMat(Mat processedMat) {
        this.processedMat = processedMat;
    }

    Mat getProcessedMat() {
        return processedMat;
    }

    public FormSchemaModel getFormModel() {
        return formModel;
    }

    public PageSchemaModel getPageSchema() {
        // This getter has a side effect: it caches the first page schema in the field that
        // onCropTable, triggerStructureDetection and scan read.
        pageSchema = formModel.getFirstPageSchema();
        return pageSchema;
    }

    void setProbableFormBoundMetaData(Map<Side, List<double[]>> lines,
                                      Map<FormQuadrant, Set<Point>> points) {
        probableFormBoundary = lines;
        probableFormCornerPoints = points;
    }

    public Map<Side, List<double[]>> getProbableFormBoundary() {
        return probableFormBoundary;
    }

    public void setOriginalTableMat(Mat originalTableMat) {
        this.originalTableMat = originalTableMat;
    }

    void setProcessedTableMat(Mat processedTableMat) {
        this.processedTableMat = processedTableMat;
    }

    public int getOriginalMatWidth() {
        return originalMat.width();
    }

    public int getOriginalMatHeight() {
        if (originalMat != null) {
            return originalMat.height();
        }
        // Returns 0 when no original Mat is set.
        return 0;
    }

    public Mat getOriginalTableMat() {
        return originalTableMat;
    }

    void triggerStructureDetection() {
        new StructureDetectionTask(contextWeakRef, pageSchema, this).execute();
    }

    Mat getProcessedTableMat() {
        return processedTableMat;
    }

    /**
     * The grid is stored before scan runs, because every queued cell task is set up with this
     * matrix.
     */
    void onTableStructureScanned(List<LinkedList<Point>> pointsMatrix) {

        this.pointsMatrix = pointsMatrix;
        if (this.formReaderCallback != null) {
            formReaderCallback.onUpdateTableStructurePoints(pointsMatrix);
        }
        startTextDetection();
    }

    private void startTextDetection() {
        scan();
    }

    public void cancelTasks() {
        if (mCustomThreadPoolManager != null) {
            mCustomThreadPoolManager.cancelAllTasks();
        }
    }

    /**
     * Returns an empty array when no number detector exists.
     */
    public byte[] getDigitImagesBytes() {
        if (numberDetector != null) {
            return numberDetector.getImageByteArray();
        }
        return new byte[0];
    }

    /**
     * The callback is detached only when it is the same instance now registered, so a different
     * caller's callback stays in place. Tasks are cancelled in either case.
     */
    public void stop(FormReaderCallback formReaderCallback) {
        if (getUiThreadCallback() == formReaderCallback) {
            removeUiThreadCallBack();
        }
        cancelTasks();
    }

    /**
     * Cancels queued work and resets the pool manager before releasing the Mats the cell tasks
     * read. The reader is unusable afterwards.
     */
    public void invalidate() {
        cancelTasks();
        removeUiThreadCallBack();
        mCustomThreadPoolManager.reset();
        invalidated = true;
        if (originalMat != null) {
            originalMat.release();
        }
        if (processedMat != null) {
            processedMat.release();
        }
        if (originalTableMat != null) {
            originalTableMat.release();
        }
        if (processedTableMat != null) {
            processedTableMat.release();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
    }

    public static int getBrightnessLevelOfBitmap(Bitmap bitmap) {
        return FormsUtil.getImageBrightnessBasic(bitmap);
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    public Bitmap getCellBitmap(int x, int y, boolean processed) {

        Mat tableMat;
        if (processed) {
            tableMat = processedTableMat;
        } else {
            tableMat = originalTableMat;
        }
        // getCellMat takes the row before the column, so y and x are swapped here. The bitmap is
        // created with the cell Mat's own size because matToBitmap needs matching dimensions.
        Mat cellMat = ProcessCellCallable.getCellMat(pointsMatrix, tableMat, y, x);
        Bitmap bitmap = Bitmap.createBitmap(cellMat.width(), cellMat.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(cellMat, bitmap);
        return bitmap;
    }

    void onFailure(FailureType failureType) {

        // The failure is dropped when no callback is registered.
        if (getUiThreadCallback() != null) {
            getUiThreadCallback().onFailure(failureType);
        }
    }

    public Map<FormQuadrant, Set<Point>> getProbableFormCornerPoints() {
        return probableFormCornerPoints;
    }

    // Gives all the four boundary lines of (x,y) cell based upon pixel coordinates.
    public List<double[]> getCellBoundaryLines(int x, int y) {
        List<double[]> lines = new ArrayList<>();
        // Columns count from the end of each row, so column x uses index rowPoints - x - 1 and its
        // left neighbour uses rowPoints - x - 2. For example, with 5 points per row and x = 0, the
        // indices are 4 and 3. Row y+1 is indexed with row y's length, so rows must be the same
        // length. x can be at most rowPoints - 2, and row y+1 must exist.
        int rowPoints = pointsMatrix.get(y).size();
        Point currentPoint = pointsMatrix.get(y).get(rowPoints - x - 1);
        Point bottomPoint = pointsMatrix.get(y + 1).get(rowPoints - x - 1);
        double[] currPointPos = new double[]{currentPoint.x, currentPoint.y, bottomPoint.x, bottomPoint.y};
        Point leftPoint = pointsMatrix.get(y).get(rowPoints - x - 2);
        Point bottomLeftPoint = pointsMatrix.get(y + 1).get(rowPoints - x - 2);
        double[] leftPointPos = new double[]{leftPoint.x, leftPoint.y, bottomLeftPoint.x, bottomLeftPoint.y};
        double[] topPointPos = new double[]{currentPoint.x, currentPoint.y, leftPoint.x, leftPoint.y};
        double[] bottomPointPos = new double[]{bottomPoint.x, bottomPoint.y, bottomLeftPoint.x, bottomLeftPoint.y};
        // Each line is [x1, y1, x2, y2]. They are added in this order: the edge through the
        // current points, the edge through the left points, then top, then bottom.
        lines.add(currPointPos);
        lines.add(leftPointPos);
        lines.add(topPointPos);
        lines.add(bottomPointPos);
        return lines;
    }
}
