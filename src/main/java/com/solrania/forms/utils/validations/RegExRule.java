/*
 * Regex match against the first parameter, ignoring target; the pattern must cover the whole text.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class RegExRule extends BaseRule {
  RegExRule(TargetType target) {
    super(target);
  }

  @Override
  boolean validate(String value, List<String> parameters) {
    // String.matches needs a full match: "abc" passes "a.*" but not "b".
    return value.matches(parameters.get(0));
  }

  @Override
  boolean validate(Number value, List<String> parameters) {
    // Matches the number's text, so 3.0 is tested as "3.0".
    return validate(String.valueOf(value), parameters);
  }

  @Override
  boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    throw new UnsupportedOperationException("Regex validation not supported on dates");
  }
}
