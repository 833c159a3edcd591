/*
 * Launch mode sent to FormsActivity under the mode_key extra.
 */
package com.solrania.snapnload.integration;

public enum Mode {
    OCR,
    WITHOUT_OCR;
}
