/*
 * Stand-in for com.google.android.gms.vision.text.TextRecognizer (Play services' on-device text
 * recognizer, which needs Play services), written from the form library's calls: reads the
 * frame's gray plane with Tesseract (com.solrania.ocrengine.TesseractEngine) as one block of
 * text.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.solrania.ocrengine.TesseractEngine;

import java.nio.ByteBuffer;

public class TextRecognizer {

    private TextRecognizer() {
    }

    /** True: the engine is local, nothing to download. */
    public boolean isOperational() {
        return true;
    }

    /** The text found, as one block under key 0; empty when there is none. */
    public SparseArray<TextBlock> detect(Frame frame) {
        if (frame == null)
            throw new IllegalArgumentException("No frame supplied.");
        Frame.Metadata m = frame.getMetadata();
        ByteBuffer y = frame.getGrayscaleImageData();
        byte[] gray = new byte[y.remaining()];
        y.get(gray);
        String text = TesseractEngine.readText(gray, m.getWidth(), m.getHeight(), TesseractEngine.SINGLE_BLOCK, null);
        SparseArray<TextBlock> blocks = new SparseArray<>();
        if (!text.isEmpty()) {
            blocks.append(0, new TextBlock(text));
        }
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
