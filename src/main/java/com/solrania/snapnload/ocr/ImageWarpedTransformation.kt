/*
 * Straightens a detected table into an upright rectangle, then crops the processed and original
 * images the same way for FormReader. onPreExecute shows a loading message. doInBackground maps
 * the four table corners onto a rectangle whose height comes from FormsUtil.getScaledHeightForMat
 * and whose width keeps the table's aspect ratio. It warps both Mats in place, trims the fractions
 * the schema ignores, and stores the crops on formReader. onPostExecute then starts structure
 * detection, which relies on those stored crops. The companion functions save a Mat or Bitmap as a
 * PNG in the app's files directory.
 */
package com.solrania.snapnload.ocr

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import com.solrania.snapnload.ocr.image.TableBound
import com.solrania.snapnload.ocr.model.PageSchemaModel
import com.solrania.snapnload.ocr.util.FormsUtil
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.opencv.utils.Converters
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.ref.WeakReference

/**
 * async task to warp image to get aligned image. Also crops original and processed images leaving
 * out the ignored area of form.Checkout {PageSchemaModel}
 */
class ImageWarpedTransformation(
    private val contextWeakRef: WeakReference<Context>,
    private val tableBound: TableBound,
    private val pageSchemaModel: PageSchemaModel,
    private val processedMat: Mat,
    private val originalMat: Mat,
    private val formReader: FormReader
) : AsyncTask<Void, Void, Any>() {

    override fun onPreExecute() {
        super.onPreExecute()
        formReader.uiThreadCallback.onUpdateLoadingMessage(contextWeakRef.get()?.getString(R.string.cropping_image))
    }

    override fun doInBackground(vararg voids: Void?): Any {
        // The corners go in the order top-left, top-right, bottom-left, bottom-right, and the
        // output points below are added in that same order, so the pairs match.
        val input = ArrayList<Point>(4)
        val output = ArrayList<Point>(4)
        with(input) {
            add(tableBound.topLeftPoint)
            add(tableBound.topRightPoint)
            add(tableBound.bottomLeftPoint)
            add(tableBound.bottomRightPoint)
        }
        output.add(Point(0.0, 0.0))
        val scaledHeightForMat = FormsUtil.getScaledHeightForMat(
            pageSchemaModel.numColumns,
            tableBound.topRightPoint.x - tableBound.topLeftPoint.x,
            tableBound.bottomLeftPoint.y - tableBound.topLeftPoint.y
        )
        val tableWidth = tableBound.topRightPoint.x - tableBound.topLeftPoint.x
        val tableHeight = tableBound.bottomLeftPoint.y - tableBound.topLeftPoint.y
        // The width is scaled by the same factor as the height; for example, a table 400 wide and
        // 200 high with a scaled height of 1000 gives a width of 2000.
        val outputTableWidth = tableWidth * (scaledHeightForMat / tableHeight)
        output.add(Point(outputTableWidth, 0.0))
        output.add(Point(0.0, scaledHeightForMat))
        output.add(Point(outputTableWidth, scaledHeightForMat))
        //get geometric perspective transform matrix
        val perspectiveTransform = Imgproc.getPerspectiveTransform(
            Converters.vector_Point2f_to_Mat(input),
            Converters.vector_Point2f_to_Mat(output)
        )
        //warp processed mat
        Imgproc.warpPerspective(
            processedMat,
            processedMat,
            perspectiveTransform,
            Size(outputTableWidth, scaledHeightForMat)
        )
        // Applying the same transform to the original keeps its pixels aligned with the processed
        // image.
        Imgproc.warpPerspective(
            originalMat,
            originalMat,
            perspectiveTransform,
            Size(outputTableWidth, scaledHeightForMat)
        )

        // With a width of 2000 and a right fraction of 0.1 the crop is 1800 wide, and with a
        // height of 1000 and a bottom fraction of 0.2 it is 800 high.
        val maskImageRect = Rect(
            0,
            0,
            (outputTableWidth.toInt() * (1f - pageSchemaModel.fractionOfFormToIgnoreFromRight)).toInt(),
            (scaledHeightForMat * (1f - pageSchemaModel.fractionOfFormToIgnoreFromBottom)).toInt()
        )
        // The Mat(Mat, Rect) constructor makes a region view that shares data with the warped Mat
        // rather than copying it.
        val processedTableMat = Mat(processedMat, maskImageRect)
        val originalTableMat = Mat(originalMat, maskImageRect)
        formReader.originalTableMat = originalTableMat
        formReader.processedTableMat = processedTableMat
        // The result carries nothing; it only completes the AsyncTask.
        return Any()
    }

    /**
     * This runs on the UI thread after doInBackground, so the table Mats are already set on
     * formReader.
     */
    override fun onPostExecute(result: Any) {
        super.onPostExecute(result)
        formReader.uiThreadCallback.onTableCropped()
        formReader.triggerStructureDetection()
    }

    companion object {

        fun saveCroppedBitmap(context: Context?, mat: Mat) {
            // Utils.matToBitmap needs a bitmap of the same size as the Mat, and RGB_565 keeps no
            // alpha.
            val bmp = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.RGB_565)
            Utils.matToBitmap(mat, bmp)
            // Each call writes to the same "form.png", replacing the previous one.
            saveCroppedBitmap(context, bmp, "form.png")
        }

        fun saveCroppedBitmap(context: Context?, b: Bitmap, fileName: String) {
            var out: OutputStream? = null
            // A null context or files directory returns without writing anything.
            val path = context?.filesDir?.path ?: return
            try {
                val file = File(path, fileName)
                out = FileOutputStream(file)
                // PNG is lossless, so the quality value of 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, out)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
