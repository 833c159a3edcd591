package com.solrania.forms.utils.validations;

import com.solrania.forms.utils.Function;
import com.solrania.forms.utils.OperatorType;
import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds a validation function for an operator; the value's runtime type picks the rule overload:
 * Date, Number, or else its string form.
 */
public class Validators {

  /**
   * Date patterns per unit; both parsing of field values and date rule comparisons use them.
   */
  public static final Map<TemporalUnit, String> dateFormats = new EnumMap<>(TemporalUnit.class);

  static {
    dateFormats.put(TemporalUnit.YEAR, "yyyy");
    dateFormats.put(TemporalUnit.MONTH, "yyyy-MM");
    dateFormats.put(TemporalUnit.DAY, "yyyy-MM-dd");
    dateFormats.put(TemporalUnit.SECOND, "yyyy-MM-dd HH:mm:ss");
  }

  private Validators() {
  }

  /**
   * Dates, if any reach it, are compared by day in the default zone.
   */
  public static Function<Object, Boolean> build(OperatorType operator, TargetType target, List<?> params) {
    return build(operator, target, TemporalUnit.DAY, TimeZone.getDefault(), params);
  }

  /**
   * Params are read as strings; null params count as none, so a date rule compares with now. An
   * unknown (null) operator throws NullPointerException.
   */
  public static Function<Object, Boolean> build(OperatorType operator, TargetType target, TemporalUnit temporalUnit,
      TimeZone timeZone, List<?> params) {
    final BaseRule rule = getRule(operator, target);
    final List<String> parameters = new ArrayList<>();
    if (params != null) {
      for (Object param : params) {
        parameters.add(String.valueOf(param));
      }
    }
    return value -> {
      if (value instanceof Date)
        return rule.validate((Date) value, temporalUnit, timeZone, parameters);
      // A Float is widened through its text, so 0.1f compares as 0.1 and not 0.100000001.
      if (value instanceof Float)
        return rule.validate(Double.valueOf(value.toString()), parameters);
      if (value instanceof Number)
        return rule.validate((Number) value, parameters);
      return rule.validate(String.valueOf(value), parameters);
    };
  }

  private static BaseRule getRule(OperatorType operator, TargetType target) {
    switch (operator) {
      case BETWEEN:
        return new BetweenRule(target);
      case NOT_BETWEEN:
        return new NotBetweenRule(target);
      case EQUAL:
        return new EqualsRule(target);
      case NOT_EQUAL:
        return new NotEqualRule(target);
      case GREATER_THAN:
        return new GreaterThanRule(target);
      case GREATER_THAN_EQUAL:
        return new GreaterThanOrEqualRule(target);
      case LESS_THAN:
        return new LessThanRule(target);
      case LESS_THAN_EQUAL:
        return new LessThanOrEqualRule(target);
      case REG_EX:
        return new RegExRule(target);
    }
    throw new UnsupportedOperationException();
  }
}
