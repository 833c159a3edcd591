/*
 * Less than or equal, computed as the negation of GreaterThanRule with the same target and
 * parameters, so its parameter handling carries over.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class LessThanOrEqualRule extends BaseRule {

  LessThanOrEqualRule(TargetType target) {
    super(target);
  }

  @Override
  boolean validate(String value, List<String> parameters) {
    // Text "abc" against "abc": greater-than is false, so this returns true.
    return !new GreaterThanRule(target).validate(value, parameters);
  }

  @Override
  boolean validate(Number value, List<String> parameters) {
    return !new GreaterThanRule(target).validate(value, parameters);
  }

  @Override
  boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    return !new GreaterThanRule(target).validate(value, temporalUnit, timeZone, parameters);
  }
}
