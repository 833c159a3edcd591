/*
 * Precision at which rules format, shift and compare dates.
 */
package com.solrania.forms.utils;

public enum TemporalUnit {
  YEAR,
  MONTH,
  DAY,
  SECOND
}
