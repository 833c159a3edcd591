/*
 * Stand-in for org.opencv.android.Utils from OpenCV's Android SDK (not served by Maven), written
 * from the app's calls: copies pixels between a Bitmap and an 8-bit Mat (RGBA byte order).
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Makes mat a CV_8UC4 (R, G, B, A) copy of the bitmap's pixels. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        if (bmp == null || mat == null)
            throw new IllegalArgumentException("bitmap and mat must not be null");
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, toRgba(argb));
    }

    /** Writes an 8UC1 (gray), 8UC3 (RGB) or 8UC4 (RGBA) mat into a mutable bitmap of its size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (bmp == null || mat == null)
            throw new IllegalArgumentException("bitmap and mat must not be null");
        int w = bmp.getWidth(), h = bmp.getHeight(), ch = mat.channels();
        if (mat.rows() != h || mat.cols() != w)
            throw new CvException("mat is " + mat.cols() + "x" + mat.rows() + ", bitmap " + w + "x" + h);
        if (mat.depth() != CvType.CV_8U || (ch != 1 && ch != 3 && ch != 4))
            throw new CvException("mat must be 8UC1, 8UC3 or 8UC4, is type " + mat.type());
        byte[] data = new byte[w * h * ch];
        (mat.isContinuous() ? mat : mat.clone()).get(0, 0, data);
        bmp.setPixels(toArgb(data, ch), 0, w, 0, 0, w, h);
    }

    static byte[] toRgba(int[] argb) {
        byte[] out = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            out[4 * i] = (byte) (p >> 16);
            out[4 * i + 1] = (byte) (p >> 8);
            out[4 * i + 2] = (byte) p;
            out[4 * i + 3] = (byte) (p >>> 24);
        }
        return out;
    }

    /** Pixels of 1 (gray), 3 (RGB) or 4 (RGBA) bytes each as ARGB ints; alpha is opaque unless given. */
    static int[] toArgb(byte[] data, int channels) {
        int[] out = new int[data.length / channels];
        for (int i = 0, j = 0; i < out.length; i++, j += channels) {
            int r = data[j] & 0xff;
            int g = channels == 1 ? r : data[j + 1] & 0xff;
            int b = channels == 1 ? r : data[j + 2] & 0xff;
            int a = channels == 4 ? data[j + 3] & 0xff : 0xff;
            out[i] = a << 24 | r << 16 | g << 8 | b;
        }
        return out;
    }
}
