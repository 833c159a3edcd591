/*
 * Greater than or equal, computed as the negation of LessThanRule with the same target and
 * parameters, so its parameter handling and exceptions carry over.
 */
package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class GreaterThanOrEqualRule extends BaseRule {

  GreaterThanOrEqualRule(TargetType target) {
    super(target);
  }

  @Override
  boolean validate(String value, List<String> parameters) {
    // Length 5 against "5": less-than is false, so this returns true.
    return !new LessThanRule(target).validate(value, parameters);
  }

  @Override
  boolean validate(Number value, List<String> parameters) {
    return !new LessThanRule(target).validate(value, parameters);
  }

  @Override
  boolean validate(Date value, TemporalUnit temporalUnit, TimeZone timeZone, List<String> parameters) {
    return !new LessThanRule(target).validate(value, temporalUnit, timeZone, parameters);
  }
}
