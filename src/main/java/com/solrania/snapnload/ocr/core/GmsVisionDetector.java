package com.solrania.snapnload.ocr.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Reads the text of a colour (RGBA) cell cut from the warped photo with Play services' text
 * recognizer. Text blocks and their lines are joined by single spaces.
 */
public class GmsVisionDetector implements IDetector {

    private final TextRecognizer textRecognizer;

    public GmsVisionDetector(Context context) {
        textRecognizer = new TextRecognizer.Builder(context).build();
    }

    @Override
    public String detect(Mat cell, int iteration) {
        if (cell == null || cell.empty() || !textRecognizer.isOperational()) {
            return "";
        }
        Mat gray = prepare(cell, iteration);
        int width = gray.cols(), height = gray.rows();
        // NV21: the gray plane, then a V and a U byte for each 2x2 block, here neutral (128).
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        gray.get(0, 0, nv21);
        gray.release();
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        Frame frame = new Frame.Builder().setImageData(ByteBuffer.wrap(nv21), width, height, ImageFormat.NV21).build();
        SparseArray<TextBlock> blocks = textRecognizer.detect(frame);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < blocks.size(); i++) {
            text.append(' ').append(blocks.valueAt(i).getValue());
        }
        return text.toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * A gray copy of the cell without the table's ruling at its edges (a twentieth of each side),
     * scaled by 1 + iteration / 2 and padded by 8 * (iteration + 1) pixels of its mean colour.
     */
    static Mat prepare(Mat cell, int iteration) {
        Mat gray = new Mat();
        if (cell.channels() == 4) {
            Imgproc.cvtColor(cell, gray, Imgproc.COLOR_RGBA2GRAY);
        } else if (cell.channels() == 3) {
            Imgproc.cvtColor(cell, gray, Imgproc.COLOR_RGB2GRAY);
        } else {
            cell.copyTo(gray);
        }
        int dx = gray.cols() / 20, dy = gray.rows() / 20;
        Mat inner = gray.submat(dy, gray.rows() - dy, dx, gray.cols() - dx);
        double scale = 1 + iteration / 2.0;
        Mat scaled = new Mat();
        Imgproc.resize(inner, scaled, new Size(), scale, scale, Imgproc.INTER_CUBIC);
        int pad = 8 * (iteration + 1);
        Mat padded = new Mat();
        Core.copyMakeBorder(scaled, padded, pad, pad, pad, pad, Core.BORDER_CONSTANT, new Scalar(Core.mean(scaled).val[0]));
        gray.release();
        scaled.release();
        return padded;
    }

    /** Text cells keep no images. */
    @Override
    public byte[] getImageByteArray() {
        return new byte[0];
    }
}
