/*
 * Inequality as the negation of EqualsRule, which still demands exactly one parameter.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class NotEqualRule extends BaseRule {

  NotEqualRule(TargetType target) {
    super(target);
  }

  @Override
  boolean validate(String value, List<String> parameters) {
    return !new EqualsRule(target).validate(value, parameters);
  }

  @Override
  boolean validate(Number value, List<String> parameters) {
    // Double comparison, so integer 5 against "5.0" counts as equal and fails here.
    return !new EqualsRule(target).validate(value, parameters);
  }

  @Override
  boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    return !new EqualsRule(target).validate(value, temporalUnit, timeZone, parameters);
  }
}
