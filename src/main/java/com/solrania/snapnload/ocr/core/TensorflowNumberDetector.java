/*
 * Reads the digits of a cell with an engine limited to 0-9 and keeps an image of each digit it
 * accepts. detect makes the cell single-channel, enlarges and pads it for the retry iteration, and
 * thresholds it. It then hands an inverted copy to the engine and crops each returned symbol box
 * from the uninverted image. Both methods are synchronized because they share one DigitBytesModel.
 */
package com.solrania.snapnload.ocr.core;

import android.content.Context;

import com.solrania.ocrengine.TesseractEngine;
import com.solrania.snapnload.ocr.model.DigitBytesModel;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Reads the digits of a binary cell (ink 255 on 0) as one line and returns them alone. Each digit
 * read is kept in a DigitBytesModel with its value as label, as a 28x28 image (ink 255, scaled to
 * fit 20x20 and centred, like MNIST).
 */
public class TensorflowNumberDetector implements IDetector {

    /**
     * Used twice: as the engine's character whitelist and as the filter that drops any symbol
     * outside 0-9.
     */
    private static final String DIGITS = "0123456789";
    private static final int SIDE = 28;
    private static final int FIT = 20;

    /**
     * Collects images over every detect call made on this instance.
     */
    private final DigitBytesModel digitBytesModel = new DigitBytesModel();

    public TensorflowNumberDetector(Context context) {
    }

    /**
     * The cell is scaled by 1 + iteration / 2 and padded by 8 * (iteration + 1) pixels of
     * background.
     */
    @Override
    public synchronized String detect(Mat cell, int iteration) {
        if (cell == null || cell.empty()) {
            return "";
        }
        Mat ink = new Mat();
        if (cell.channels() == 1) {
            cell.copyTo(ink);
        } else {
            // A 4-channel cell is read as RGBA, and any other cell with more than one channel as
            // RGB.
            Imgproc.cvtColor(cell, ink, cell.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_RGB2GRAY);
        }
        double scale = 1 + iteration / 2.0;
        // For iteration 2, the scale is 2.0 and the pad 24, so a 40x30 cell becomes 80x60 and then
        // 128x108.
        Imgproc.resize(ink, ink, new Size(), scale, scale, Imgproc.INTER_LINEAR);
        int pad = 8 * (iteration + 1);
        Core.copyMakeBorder(ink, ink, pad, pad, pad, pad, Core.BORDER_CONSTANT, new Scalar(0));
        // Thresholding after the linear resize turns the blurred edges back into pure 0 or 255;
        // values above 127 become ink.
        Imgproc.threshold(ink, ink, 127, 255, Imgproc.THRESH_BINARY);
        // The engine reads dark ink on light paper.
        Mat paper = new Mat();
        Core.bitwise_not(ink, paper);
        // The image is single-channel 8-bit, so total() equals its byte count, copied row by row.
        byte[] gray = new byte[(int) paper.total()];
        paper.get(0, 0, gray);
        paper.release();

        StringBuilder digits = new StringBuilder();
        Rect whole = new Rect(0, 0, ink.cols(), ink.rows());
        // Symbol boxes use the coordinates of the padded image, which is the same size as ink, so
        // they can crop it directly.
        for (TesseractEngine.Symbol symbol : TesseractEngine.readSymbols(gray, ink.cols(), ink.rows(), TesseractEngine.SINGLE_LINE, DIGITS)) {
            // Boxes are clipped to the image; a box lying wholly outside it gets area 0 and is
            // skipped below.
            Rect box = intersect(new Rect(symbol.left, symbol.top, symbol.right - symbol.left, symbol.bottom - symbol.top), whole);
            // Only single-character digit symbols are kept; any other symbol is neither stored nor
            // returned.
            if (symbol.text.length() != 1 || DIGITS.indexOf(symbol.text.charAt(0)) < 0 || box.area() == 0) {
                continue;
            }
            Mat digit = ink.submat(box);
            // The label is the digit's numeric value; for example, '7' - '0' gives 7.
            digitBytesModel.appendDigitData(toDigitImage(digit), symbol.text.charAt(0) - '0');
            digits.append(symbol.text);
        }
        ink.release();
        return digits.toString();
    }

    @Override
    public synchronized byte[] getImageByteArray() {
        return digitBytesModel.getFullByteArray();
    }

    /**
     * Overlap of two rectangles, with width or height clamped to 0 when they do not meet; for
     * example, (0,0,10,10) and (20,0,5,5) give width max(0, 10 - 20) = 0.
     */
    private static Rect intersect(Rect a, Rect b) {
        int x = Math.max(a.x, b.x), y = Math.max(a.y, b.y);
        int right = Math.min(a.x + a.width, b.x + b.width), bottom = Math.min(a.y + a.height, b.y + b.height);
        return new Rect(x, y, Math.max(0, right - x), Math.max(0, bottom - y));
    }

    private static byte[] toDigitImage(Mat digit) {
        // The longer side is scaled to FIT: a 10x40 box gives f = 0.5, is fitted to 5x20 and
        // placed at x 11, y 4 in the 28x28 image. Each side rounds to at least 1 pixel.
        double f = (double) FIT / Math.max(digit.cols(), digit.rows());
        Mat fitted = new Mat();
        Imgproc.resize(digit, fitted, new Size(Math.max(1, Math.round(digit.cols() * f)), Math.max(1, Math.round(digit.rows() * f))), 0, 0, Imgproc.INTER_AREA);
        Mat image = Mat.zeros(SIDE, SIDE, CvType.CV_8UC1);
        fitted.copyTo(image.submat(new Rect((SIDE - fitted.cols()) / 2, (SIDE - fitted.rows()) / 2, fitted.cols(), fitted.rows())));
        byte[] bytes = new byte[SIDE * SIDE];
        image.get(0, 0, bytes);
        fitted.release();
        image.release();
        return bytes;
    }
}
