/*
 * Checks that a string, number or date lies inside an inclusive range given by exactly two
 * parameters, lower bound first; target picks whether the value or its length is compared.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class BetweenRule extends BaseRule {

  BetweenRule(TargetType target) {
    super(target);
  }

  @Override
  boolean validate(String value, List<String> parameters) {
    checkParameters(2, 2, parameters);
    switch (target) {
      case value:
        // Lexicographic comparison, so "b" lies between "a" and "c", while "10" does not lie
        // between "2" and "3".
        return value.compareTo(parameters.get(0)) >= 0 && value.compareTo(parameters.get(1)) <= 0;
      case length:
        return value.length() >= Integer.parseInt(parameters.get(0)) && value.length() <= Integer.parseInt(parameters.get(1));
    }
    throw new UnsupportedOperationException();
  }

  @Override
  boolean validate(Number value, List<String> parameters) {
    checkParameters(2, 2, parameters);
    switch (target) {
      case value:
        // Both bounds are parsed as Double, so value 5 with ["1", "10"] passes; a bound that isn't
        // numeric throws NumberFormatException.
        return new Double(parameters.get(0)).compareTo(value.doubleValue()) <= 0 && new Double(parameters.get(1)).compareTo(value.doubleValue()) >= 0;
      case length:
        // Uses the length of the number's text, e.g. 12.5 has length 4.
        return value.toString().length() >= Integer.parseInt(parameters.get(0)) && value.toString().length() <= Integer.parseInt(parameters.get(1));
    }
    throw new UnsupportedOperationException();
  }

  @Override
  boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    checkParameters(2, 2, parameters);
    String dateFormat;
    String targetDate;
    switch (temporalUnit) {
      case YEAR:
        SimpleDateFormat format = new SimpleDateFormat(dateFormat = "yyyy");
        format.setTimeZone(timeZone);
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(value);
        // Years compare as integers in the given zone, so YEAR bounds must be plain year numbers.
        return calendar.get(Calendar.YEAR) >= Integer.parseInt(parameters.get(0))
            && calendar.get(Calendar.YEAR) <= Integer.parseInt(parameters.get(1));
      case MONTH:
        dateFormat = "yyyy-MM";
        break;
      case DAY:
        dateFormat = "yyyy-MM-dd";
        break;
      case SECOND:
        dateFormat = "yyyy-MM-dd HH:mm:ss";
        break;
      default:
        return false;
    }
    // Other units compare formatted text, which orders like time for four-digit years since each
    // pattern runs from year down to second; bounds must use the same pattern, such as yyyy-MM for
    // MONTH.
    SimpleDateFormat format = new SimpleDateFormat(dateFormat);
    format.setTimeZone(timeZone);
    targetDate = format.format(value);
    return targetDate.compareTo(parameters.get(0)) >= 0 && targetDate.compareTo(parameters.get(1)) <= 0;
  }
}
