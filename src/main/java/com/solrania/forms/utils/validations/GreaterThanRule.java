/*
 * Strict greater-than against the first parameter; further parameters are ignored, and an empty
 * list throws IndexOutOfBoundsException.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class GreaterThanRule extends BaseRule {

  GreaterThanRule(TargetType target) {
    super(target);
  }

  @Override
  boolean validate(String value, List<String> parameters) {
    switch (target) {
      case length:
        return value.length() > Integer.parseInt(parameters.get(0));
      case value:
        return value.compareTo(parameters.get(0)) > 0;
    }
    return false;
  }

  @Override
  boolean validate(Number value, List<String> parameters) {
    switch (target) {
      case length:
        return String.valueOf(value).length() > Integer.parseInt(parameters.get(0));
      case value:
        // The parameter, parsed as Double, must be below the value, e.g. 7 against "5" passes.
        return new Double(parameters.get(0)).compareTo(value.doubleValue()) < 0;
    }
    return false;
  }

  @Override
  boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    // Resolves the bound through getDateParameter, so it may be now plus an offset; the formatted
    // strings then compare lexicographically, so the bound must match the unit's format.
    String dateParameter = getDateParameter(temporalUnit, timeZone, parameters);
    return getFormattedDate(value, temporalUnit, timeZone).compareTo(dateParameter) > 0;
  }
}
