/*
 * Checks equality against exactly one parameter: exact text, length of the text, numeric value, or
 * a date formatted at the given unit and zone.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class EqualsRule extends BaseRule {

  EqualsRule(TargetType target) {
    super(target);
  }

  @Override
  boolean validate(String value, List<String> parameters) {
    checkParameters(1, 1, parameters);
    switch (target) {
      case length:
        return value.length() == Integer.parseInt(parameters.get(0));
      case value:
        return value.equals(parameters.get(0));
    }
    return false;
  }

  @Override
  boolean validate(Number value, List<String> parameters) {
    checkParameters(1, 1, parameters);
    switch (target) {
      case length:
        // Uses the length of the number's text, so 100 with "3" passes.
        return String.valueOf(value).length() == Integer.parseInt(parameters.get(0));
      case value:
        // Compares as Double, so integer 5 equals "5.0"; Double.equals treats 0.0 and -0.0 as
        // different.
        return new Double(parameters.get(0)).equals(value.doubleValue());
    }
    return false;
  }

  @Override
  boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    checkParameters(1, 1, parameters);
    return getFormattedDate(value, temporalUnit, timeZone).equals(parameters.get(0));
  }
}
