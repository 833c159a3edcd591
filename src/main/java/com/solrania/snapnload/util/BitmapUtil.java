/*
 * Loads images as Bitmaps, either from bundled assets or from files on disk. getBitmapToOperate
 * chooses the asset or the file source by whether a path is given, and it records any file path in
 * shared preferences. decodeFile reads a file twice: first to measure it, then to decode it
 * downsampled so its larger side ends up at most about 1024 pixels.
 */
package com.solrania.snapnload.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

/**
 * Utility methods used for processing images
 *
 */
public class BitmapUtil {

    private static final String LOG_TAG = "BitmapUtilTag";

    private BitmapUtil() {
    }

    /**
     * Get bitmap of the image to be operated
     *
     * @param context
     * @param fileName asset file name, used when path is empty
     * @param path     image file path
     * @return
     */
    public static Bitmap getBitmapToOperate(Context context, String fileName, String path) {
        InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            // A null or empty path selects the asset branch. Only the file branch stores the path,
            // under the key "image".
            if (StringUtils.isEmpty(path)) {
                if (StringUtils.isEmpty(fileName)) {
                    fileName = "new_form14.jpg"; // Default file name if empty
                }
                // Only this branch opens a stream, which the finally block closes. A missing asset
                // throws IOException, which is logged, and the method then returns null.
                inputStream = assetManager.open(fileName);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;
            } else {
                String filePath = new File(path).getPath();
                Log.e("DEBUG", "File path = " + filePath);
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared
                // with the default ARGB_8888.
                bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                // The path is saved before decoding, so it is stored even when decodeFile returns
                // null for an unreadable file.
                SharedPrefUtil.setStringValue(context, "image", path);
                return BitmapFactory.decodeFile(filePath, bmpFactoryOptions);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Exception while getting bitmap to operate", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Exception while getting bitmap to operate", e);
                }
            }
        }
        return null;
    }

    public static Bitmap decodeFile(File f) {
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // With this flag the first pass reads only the image dimensions into outWidth and
        // outHeight, without allocating pixels.
        factoryOptions.inJustDecodeBounds = true;
        Bitmap b = null;
        try {
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, factoryOptions);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        int scale = 1;
        // Example: a 3000x2000 image gives max_ic = 1024/3000 ≈ 0.341. The log base 0.5 of that is
        // ≈ 1.55, which rounds up to 2, so scale is 4 and the decode is about 750x500. If the
        // first pass fails, neither dimension exceeds 1024 and scale stays 1.
        if (factoryOptions.outHeight > 1024 || factoryOptions.outWidth > 1024) {
            double max_image_size = 1024;//Max image size
            double max_ic = max_image_size / Math.max(factoryOptions.outHeight, factoryOptions.outWidth);
            int power = (int) Math
                    .ceil(Math.log(max_ic) / Math.log(0.5)); // calculation of sample size must be
            // power of 2
            scale = (int) Math.pow(2, power);
        }

        // Only inSampleSize is set here, so the full decode uses the decoder's default pixel
        // config rather than RGB_565.
        BitmapFactory.Options factoryOuptions1 = new BitmapFactory.Options();
        factoryOuptions1.inSampleSize = scale;
        try {
            FileInputStream fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, factoryOuptions1);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        if (b != null) {
            Log.d("DEBUG", "Width :" + b.getWidth() + " Height :" + b.getHeight());
        }
        // Returns null when the file is missing or cannot be decoded; exceptions are only printed.
        return b;
    }
}
