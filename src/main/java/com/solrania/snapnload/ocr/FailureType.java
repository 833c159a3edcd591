/*
 * Lists the reasons a form read can fail, passed to FormReaderCallback.onFailure.
 */
package com.solrania.snapnload.ocr;

public enum FailureType {
  LOW_BRIGHTNESS_FAILURE,
  FORM_BOUNDARY_DETECTION_FAILURE,
  TABLE_DETECTION_FAILURE,
  PHOTOGRAPH_TILT_FAILURE,
  UNKNOWN,
}
