package com.solrania.snapnload.ocr.core;

import org.opencv.core.Mat;

/**
 * Reads one table cell. detect runs on the cell pool's single thread and returns "" rather than
 * null when nothing is read.
 */
public interface IDetector {

    /**
     * iteration is 0 for the first reading; ProcessCellCallable asks again with 1 to 5 while a
     * cell that has ink reads empty, and each iteration prepares the cell differently.
     */
    String detect(Mat cell, int iteration);

    /**
     * The images collected while reading, in DigitBytesModel's format; empty when none are kept.
     */
    byte[] getImageByteArray();
}
