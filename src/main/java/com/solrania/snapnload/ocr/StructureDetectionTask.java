/*
 * Finds table cross points in the reader's processed table image and then starts their
 * arrangement. The background step matches a cross template from the app assets against the image,
 * then turns the normalised scores into 8-bit values for MatUtil to extract points. It also sends
 * a thresholded, downscaled copy of the image to the reader's callback. onPostExecute, back on the
 * UI thread, passes the points kept in tableCrossPoints to a new PointsArrangementTask.
 */
package com.solrania.snapnload.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.solrania.snapnload.ocr.image.MatUtil;
import com.solrania.snapnload.ocr.model.PageSchemaModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

class StructureDetectionTask extends AsyncTask<Void, Void, Void> {
    private final MatUtil matUtil = new MatUtil();
    private final WeakReference<Context> context;
    private final FormReader formReader;
    private final PageSchemaModel formModel;
    private Set<Pair<Point, Integer>> tableCrossPoints;
    private List<List<Integer>> tableLinesMeta;

    StructureDetectionTask(WeakReference<Context> context, PageSchemaModel formModel, FormReader formReader){
        this.context = context;
        this.formModel = formModel;
        this.formReader = formReader;
    }

    @Override
    protected void onPreExecute() {
        if(formReader.getUiThreadCallback() != null)
            formReader.getUiThreadCallback().onUpdateLoadingMessage(context.get().getString(R.string.scanning_borders));
    }


    @Override
    protected Void doInBackground(Void... params) {
        tableCrossPoints = getPointsMatrix(formReader.getProcessedTableMat());
        // The display bitmap goes to the callback from this background thread, not the UI thread.
        if(formReader.getUiThreadCallback() != null)
            formReader.getUiThreadCallback().compressedBitmapForDisplay(getTableImage());
        return null;
    }


    @Override
    protected void onPostExecute(final Void unused) {
        //Arrange the detected cross points into columns and rows
        (new PointsArrangementTask()).setMetaData(context, formModel, formReader, tableCrossPoints).execute();
    }

    private Set<Pair<Point, Integer>> getPointsMatrix(Mat processedTableMat){
        Mat template    =   MatUtil.getMatFromAsset(context.get(), "form_cross2.png");
        Mat outputCross =   new Mat();
        int match_method =  Imgproc.TM_CCOEFF_NORMED;
        Imgproc.matchTemplate(processedTableMat, template, outputCross, match_method);
        Mat cross       =   new Mat();
        // TM_CCOEFF_NORMED scores lie in -1 to 1; scaling by 255 into unsigned bytes maps a
        // perfect match to 255 and clamps negative scores to 0.
        outputCross.convertTo(cross, CvType.CV_8UC1, 255);
        // The offsets are half the template size less one, e.g. 9 for a 21-pixel side.
        Set<Pair<Point, Integer>> points = matUtil.getTableCrossPoints(cross, (int)(template.width() / 2 - 1), (int)(template.height() / 2 - 1), formModel);
        template.release();
        outputCross.release();
        cross.release();
        return points;
    }

    private Bitmap getTableImage(){
        if(formReader.getProcessedTableMat() != null) {
            Bitmap bmp =    Bitmap.createBitmap(formReader.getProcessedTableMat().width(), formReader.getProcessedTableMat().height(), Bitmap.Config.RGB_565);
            Mat convertedTable = new Mat();
            // Inverted binary: pixels above 128 become 0 and the rest 255.
            Imgproc.threshold(formReader.getProcessedTableMat(), convertedTable, 128.0, 255.0, Imgproc.THRESH_BINARY_INV);
            Utils.matToBitmap(convertedTable, bmp);
            // Scales to 1000 pixels high, keeping the aspect ratio: 2000 by 3000 becomes 666 by
            // 1000.
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, (int) (((float) bmp.getWidth()  / bmp.getHeight()) * 1000.0F) , 1000 , true);
            bmp.recycle();
            convertedTable.release();
            return scaledBmp;
        }
        return null;
    }
}
