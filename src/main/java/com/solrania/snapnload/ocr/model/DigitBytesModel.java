package com.solrania.snapnload.ocr.model;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects 28x28 digit images with one-byte labels and packs them into a single byte array.
 */
public class DigitBytesModel {

    private List<byte[]> labels;
    private List<byte[]> images;
    private int number_of_images = 0;
    private static final int NUMBER_OF_ROWS = 28;
    private static final int NUMBER_OF_COLUMNS = 28;

    public DigitBytesModel() {
        images = new ArrayList();
        labels = new ArrayList<byte[]>();
    }

    /**
     * The parameter holds one image and needs at least 784 bytes, or getFullByteArray throws. Only
     * the low 8 bits of the label are kept, so 300 becomes 44.
     */
    public void appendDigitData(byte[] images, int label) {
        this.number_of_images++;
        this.images.add(images);
        labels.add(new byte[]{(byte) label});
    }

    private ByteBuffer getMagicNumber() {
        ByteBuffer bb = ByteBuffer.allocate(4);
        // ByteBuffer is big-endian by default, so the bytes are 00 00 08 03.
        bb.putInt(0x00000803); // big endian
        return bb;
    }

    // Header (magic number, image count, rows, columns), then each label byte followed by its image bytes
    public byte[] getFullByteArray() {
        // 16 header bytes, plus 1 label byte and 784 pixel bytes per image. For example, 3 images
        // take 16 + 3 * 785 = 2371 bytes.
        ByteBuffer bb = ByteBuffer.allocate(16 + (number_of_images + number_of_images * NUMBER_OF_ROWS * NUMBER_OF_COLUMNS));
        bb.put(getMagicNumber().array(), 0, getMagicNumber().array().length);
        bb.put(toBytes(number_of_images), 0, 4);
        bb.put(toBytes(NUMBER_OF_ROWS), 0, 4);
        bb.put(toBytes(NUMBER_OF_COLUMNS), 0, 4);
        for (int i = 0; i < number_of_images; i++) {
            bb.put(labels.get(i), 0, 1);
            bb.put(images.get(i), 0, NUMBER_OF_ROWS * NUMBER_OF_COLUMNS);
        }
        return bb.array();
    }

    // All the integers in the files are stored in the MSB first (high endian) format used by
    // most non-Intel processors
    private static byte[] toBytes(int i)
    {
        byte[] result = new byte[4];

        result[0] = (byte) (i >> 24);
        result[1] = (byte) (i >> 16);
        result[2] = (byte) (i >> 8);
        result[3] = (byte) (i);

        return result;
    }

}
