/*
 * Returns the population standard deviation of an array, dividing by its length; an empty array
 * yields NaN.
 */
package com.solrania.snapnload.ocr.util;

public class FormsActionUtil {

    public static double standardDeviation(double[] arr) {
        double temp = 0d;

        for (double a : arr)
            temp += a;
        double mean = temp / (arr.length);

        temp = 0d;
        for (double a : arr)
            temp += Math.pow((a - mean), 2);

        return Math.sqrt(temp / arr.length);
    }
}
