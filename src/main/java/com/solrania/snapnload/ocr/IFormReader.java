/*
 * Entry point for form reading: start on a bitmap and set the progress callback.
 */
package com.solrania.snapnload.ocr;

import android.graphics.Bitmap;

@SuppressWarnings({"unused"})
public interface IFormReader {

    void begin(Bitmap originalBitmap);

    void setUiThreadCallback(FormReaderCallback callback);
}
