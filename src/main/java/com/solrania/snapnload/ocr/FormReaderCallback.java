/*
 * Receives progress from FormReader: a count increment for each queued cell, the detected grid of
 * cell corner points, and failures tagged with a FailureType.
 */
package com.solrania.snapnload.ocr;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Point;

@SuppressWarnings("unused")
public interface FormReaderCallback {

    void compressedBitmapForDisplay(Bitmap bitmap);

    void onCellsToScanCountIncrement();

    void onBorderScanningComplete();

    void onTableCropped();

    void onUpdateTableStructurePoints(List<LinkedList<Point>> pointsSortList);

    void onUpdateLoadingMessage(String msg);

    void onFailure(FailureType failureType);
}
