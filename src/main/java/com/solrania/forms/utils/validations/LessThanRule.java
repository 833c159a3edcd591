/*
 * Strict less-than against the first parameter only; an empty list throws
 * IndexOutOfBoundsException, and GreaterThanOrEqualRule is built as its negation.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class LessThanRule extends BaseRule {

  LessThanRule(TargetType target) {
    super(target);
  }

  @Override
  boolean validate(String value, List<String> parameters) {
    switch (target) {
      case length:
        return value.length() < Integer.parseInt(parameters.get(0));
      case value:
        return value.compareTo(parameters.get(0)) < 0;
    }
    return false;
  }

  @Override
  boolean validate(Number value, List<String> parameters) {
    switch (target) {
      case length:
        return String.valueOf(value).length() < Integer.parseInt(parameters.get(0));
      case value:
        // The parameter, parsed as Double, must exceed the value, e.g. 3 against "5" passes.
        return new Double(parameters.get(0)).compareTo(value.doubleValue()) > 0;
    }
    return false;
  }

  @Override
  boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    // The bound may be relative to now through getDateParameter, e.g. ["$now", "0"]; the formatted
    // value must sort before it.
    String dateParameter = getDateParameter(temporalUnit, timeZone, parameters);
    return getFormattedDate(value, temporalUnit, timeZone).compareTo(dateParameter) < 0;
  }
}
