/*
 * Shared constants for the OCR code: string tokens for separators, arithmetic operators and corner
 * keys, plus numeric limits for image and cell geometry and brightness. It also holds two message
 * codes and a descending list of template-match thresholds.
 */
package com.solrania.snapnload.ocr;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class Constants {

    // The private constructor means the class is never instantiated and is used only for its
    // static fields.
    private Constants() {

    }

    public static final String COMMA = ",";

    public static final double ALLOWED_ROW_HEIGHT_DEVIATION = 16;

    public static final int UPDATE_CELL_MESSAGE = 1001;

    public static final int OCR_PROCESS_COMPLETE_MESSAGE = 1002;

    public static final char DOLLAR = '$';

    public static final int POINTS_SORTED_SET_SIZE = 30;

    public static final int MINX_CELL_POINT = 20;

    public static final int POINTS_RADIUS = 35;

    public static final int POINT_MAX_RECT_AREA = 160;

    public static final int BITMAP_HEIGHT_DISPLAY = 1000;

    public static final int TABLE_HEIGHT = 2700;

    // Together with TABLE_HEIGHT this gives a 3600 by 2700 size, which is a 4:3 width-to-height
    // ratio.
    public static final int TABLE_WIDTH = 3600;

    public static final int MIN_WIDTH_RECT = 20;

    public static final int MIN_HEIGHT_RECT = 26;

    public static final double WH_RATIO = 1.8;

    public static final float MIN_HEIGHT_CELL_FRACTION = 0.18f;

    public static final float MAX_WIDTH_CELL_FRACTION = 0.75f;

    public static final float MAX_WIDTH_HEIGHT_FRACTION = 3.0f;

    public static final int MIN_AREA = 120;

    // 255 is the largest value an 8-bit channel can hold.
    public static final int MAX_PIXEL = 255;

    public static final String OPEN_BRACKET = "(";

    public static final String CLOSE_BRACKET = ")";

    public static final String PIPE = "|";

    public static final String ADD = "+";

    public static final String SUBTRACT = "-";

    public static final String MULTIPLY = "*";

    public static final String DIVIDE = "/";

    public static final String SPACE = " ";

    public static final String BOTTOM_LEFT = "bl";

    public static final String BOTTOM_RIGHT = "br";

    public static final String TOP_RIGHT = "tr";

    public static final String TOP_LEFT = "tl";

    public static final double SAME_COLUMN_MAX_DIFF = 100.00;

    public static final double ALLOWED_ROW_DEVIATION_FRACTION = 0.2;

    // Converts 20 degrees to radians: 20 × π / 180 ≈ 0.349.
    public static final double ALLOWED_ANGLE_DEVIATION_FOR_COLUMN_POINTS = 20 * Math.PI / 180;

    // A fixed-size list from Arrays.asList, running from 180 down to 130 in steps of 10. Calling
    // add or remove throws UnsupportedOperationException, but set still changes the shared values.
    public static final List<Integer> TEMPLATE_MATCH_THRESHOLD = Arrays.asList(180, 170, 160, 150, 140, 130);

    public static final int MIN_BRIGHTNESS_IMG = 70;

    public static final String CORRECTION_FEEDBACK = "CORRECTION_FEEDBACK";

    public static final String EXTRACTED_FORM_DATA = "EXTRACTED_FORM_DATA";

    public static final String EMPTY = "";

    public static final int CORNER_POINTS_THRESHOLD = 100;
}
