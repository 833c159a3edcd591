/*
 * Base for the comparison rules: each subclass validates strings, numbers and dates against a list
 * of string parameters, with target choosing value or length. Shared helpers check the parameter
 * count, format a date at a temporal unit in a time zone, and resolve a date parameter that may be
 * relative to now.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

abstract class BaseRule {

  protected final TargetType target;

  BaseRule(TargetType target) {
    this.target = target;
  }

  /**
   * Bounds are inclusive; the exception carries no message.
   */
  void checkParameters(int min, int max, List<String> parameters) {
    if (parameters.size() < min || parameters.size() > max)
      throw new IllegalArgumentException();
  }

  final String getFormattedDate(Date date, TemporalUnit temporalUnit, TimeZone timeZone) {
    // The pattern comes from Validators.dateFormats by unit; formatting in the given zone means
    // one instant can fall on different days in different zones.
    String format = Validators.dateFormats.get(temporalUnit);
    if (format == null)
      throw new UnsupportedOperationException("Unsupported date format");
    SimpleDateFormat dateFormat = new SimpleDateFormat(format);
    dateFormat.setTimeZone(timeZone);
    return dateFormat.format(date);
  }

  abstract boolean validate(String value, List<String> parameters);

  abstract boolean validate(Number value, List<String> parameters);

  abstract boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters);

  protected final String getDateParameter(TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    String dateParameter;
    // With two or more parameters, "$now" followed by an integer offset means now shifted by that
    // many units, e.g. ["$now", "-18"] with YEAR gives the current time minus 18 years, formatted
    // at YEAR; a non-integer offset throws NumberFormatException.
    if (parameters.size() >= 2) {
      if (parameters.get(0).equals("$now")) {
        Date date = new Date();
        switch (temporalUnit) {
          case YEAR:
            date = DateUtils.addYears(date, Integer.parseInt(parameters.get(1)));
            break;
          case MONTH:
            date = DateUtils.addMonths(date, Integer.parseInt(parameters.get(1)));
            break;
          case DAY:
            date = DateUtils.addDays(date, Integer.parseInt(parameters.get(1)));
            break;
          case SECOND:
            date = DateUtils.addSeconds(date, Integer.parseInt(parameters.get(1)));
            break;
        }
        dateParameter = getFormattedDate(date, temporalUnit, timeZone);
      } else {
        dateParameter = parameters.get(0);
      }
    } else {
      // No parameters means now, formatted at the unit; otherwise the first parameter is used as
      // given.
      dateParameter = parameters.size() == 0
          ? getFormattedDate(new java.util.Date(), temporalUnit, timeZone)
          : parameters.get(0);
    }
    return dateParameter;
  }
}
