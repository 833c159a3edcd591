/*
 * Stand-in engine behind the form library's OCR detectors, whose own engines (Play services' text
 * recognizer, a TensorFlow digit graph downloaded at run time) can't run here: reads 8-bit gray
 * pixels with Tesseract, Debian's libtesseract (packages tesseract-ocr, tesseract-ocr-eng, and
 * libtesseract-dev for the libtesseract.so link) loaded through tess4j's JNA binding. Plain Java,
 * so it runs without Android too.
 */
package com.solrania.ocrengine;

import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI.TessBaseAPI;
import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.ITessAPI.TessResultIterator;
import net.sourceforge.tess4j.TessAPI;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public final class TesseractEngine {

    /** Tesseract's page segmentation modes used here. */
    public static final int SINGLE_BLOCK = 6, SINGLE_LINE = 7;
    /** Least confidence, in per cent, of a word readText keeps. */
    public static final int MIN_CONFIDENCE = 50;

    /** One recognised character and its box, in pixels of the image read. */
    public static final class Symbol {
        public final String text;
        public final int left, top, right, bottom;

        Symbol(String text, int left, int top, int right, int bottom) {
            this.text = text;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    // One engine for the process: the English model takes tens of MB, and callers read one
    // cell at a time.
    private static TessAPI api;
    private static TessBaseAPI handle;

    private TesseractEngine() {
    }

    /**
     * The words of a gray image (one byte a pixel, rows top down) that Tesseract is at least
     * MIN_CONFIDENCE per cent sure of, joined by ' ' within a line and by '\n' between lines; ""
     * when there are none (noise on an empty cell reads as words of low confidence). whitelist
     * limits the characters (null: any).
     */
    public static synchronized String readText(byte[] gray, int width, int height, int pageSegMode, String whitelist) {
        StringBuilder text = new StringBuilder();
        TessResultIterator it = recognize(gray, width, height, pageSegMode, whitelist);
        if (it == null) {
            return "";
        }
        int level = TessPageIteratorLevel.RIL_WORD;
        do {
            String word = take(api.TessResultIteratorGetUTF8Text(it, level));
            if (!word.isEmpty() && api.TessResultIteratorConfidence(it, level) >= MIN_CONFIDENCE) {
                if (text.length() > 0) {
                    boolean newLine = api.TessPageIteratorIsAtBeginningOf(api.TessResultIteratorGetPageIterator(it), TessPageIteratorLevel.RIL_TEXTLINE) != 0;
                    text.append(newLine ? '\n' : ' ');
                }
                text.append(word);
            }
        } while (api.TessResultIteratorNext(it, level) != 0);
        api.TessResultIteratorDelete(it);
        return text.toString();
    }

    /** Each character read, in reading order, with its box. */
    public static synchronized List<Symbol> readSymbols(byte[] gray, int width, int height, int pageSegMode, String whitelist) {
        List<Symbol> symbols = new ArrayList<>();
        TessResultIterator it = recognize(gray, width, height, pageSegMode, whitelist);
        if (it == null) {
            return symbols;
        }
        int level = TessPageIteratorLevel.RIL_SYMBOL;
        IntBuffer l = IntBuffer.allocate(1), t = IntBuffer.allocate(1), r = IntBuffer.allocate(1), b = IntBuffer.allocate(1);
        do {
            String text = take(api.TessResultIteratorGetUTF8Text(it, level));
            if (!text.isEmpty() && api.TessPageIteratorBoundingBox(api.TessResultIteratorGetPageIterator(it), level, l, t, r, b) != 0) {
                symbols.add(new Symbol(text, l.get(0), t.get(0), r.get(0), b.get(0)));
            }
        } while (api.TessResultIteratorNext(it, level) != 0);
        api.TessResultIteratorDelete(it);
        return symbols;
    }

    /** Reads the image; null when nothing was read. */
    private static TessResultIterator recognize(byte[] gray, int width, int height, int pageSegMode, String whitelist) {
        load(gray, width, height, pageSegMode, whitelist);
        return api.TessBaseAPIRecognize(handle, null) == 0 ? api.TessBaseAPIGetIterator(handle) : null;
    }

    private static void load(byte[] gray, int width, int height, int pageSegMode, String whitelist) {
        if (gray.length < width * height) {
            throw new IllegalArgumentException(gray.length + " bytes for " + width + "x" + height);
        }
        if (api == null) {
            TessAPI a = TessAPI.INSTANCE;
            TessBaseAPI h = a.TessBaseAPICreate();
            // A null data path is the package's own tessdata folder (or TESSDATA_PREFIX).
            if (a.TessBaseAPIInit3(h, null, "eng") != 0) {
                a.TessBaseAPIDelete(h);
                throw new IllegalStateException("Tesseract has no English data (package tesseract-ocr-eng)");
            }
            // Tesseract's own diagnostics would go to stdout.
            a.TessBaseAPISetVariable(h, "debug_file", "/dev/null");
            api = a;
            handle = h;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                synchronized (TesseractEngine.class) {
                    a.TessBaseAPIDelete(h);
                }
            }));
        }
        api.TessBaseAPISetPageSegMode(handle, pageSegMode);
        api.TessBaseAPISetVariable(handle, "tessedit_char_whitelist", whitelist == null ? "" : whitelist);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height).put(gray, 0, width * height);
        pixels.flip();
        api.TessBaseAPISetImage(handle, pixels, width, height, 1, width);
        api.TessBaseAPISetSourceResolution(handle, 300);
    }

    private static String take(Pointer text) {
        if (text == null) {
            return "";
        }
        String s = text.getString(0, "UTF-8");
        api.TessDeleteText(text);
        return s;
    }
}
