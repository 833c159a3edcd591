/*
 * Tests for a value outside an inclusive range as the negation of BetweenRule, so exactly two
 * parameters are still required and its exceptions propagate.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class NotBetweenRule extends BaseRule {

  NotBetweenRule(TargetType target) {
    super(target);
  }

  @Override
  boolean validate(String value, List<String> parameters) {
    return !new BetweenRule(target).validate(value, parameters);
  }

  @Override
  boolean validate(Number value, List<String> parameters) {
    // Value 0 with ["1", "10"] is outside, so it passes; 1 is a bound and fails.
    return !new BetweenRule(target).validate(value, parameters);
  }

  @Override
  boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    return !new BetweenRule(target).validate(value, temporalUnit, timeZone, parameters);
  }
}
