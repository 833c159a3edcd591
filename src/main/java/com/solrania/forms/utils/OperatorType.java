/*
 * Names the comparison operators that rules can use, each tied to a short code that serves as its
 * JSON form and that fromValue maps back to the constant.
 */
package com.solrania.forms.utils;

import com.fasterxml.jackson.annotation.JsonValue;

public enum OperatorType {
  BETWEEN("btw"),
  NOT_BETWEEN("nbtw"),
  EQUAL("eq"),
  NOT_EQUAL("neq"),
  GREATER_THAN("gt"),
  GREATER_THAN_EQUAL("gte"),
  LESS_THAN("lt"),
  LESS_THAN_EQUAL("lte"),
  REG_EX("regex");

  private final String value;

  private OperatorType(String value) {
    this.value = value;
  }

  /**
   * Jackson writes the constant as this code, so GREATER_THAN becomes "gt".
   */
  @JsonValue
  public String getOperatorType() {
    return value;
  }

  public static OperatorType fromValue(String text) {
    switch (text) {
      case "btw":
        return BETWEEN;
      case "nbtw":
        return NOT_BETWEEN;
      case "eq":
        return EQUAL;
      case "neq":
        return NOT_EQUAL;
      case "gt":
        return GREATER_THAN;
      case "gte":
        return GREATER_THAN_EQUAL;
      case "lt":
        return LESS_THAN;
      case "lte":
        return LESS_THAN_EQUAL;
      case "regex":
          return REG_EX;
    }
    // Unknown codes give null; a null text fails earlier, since switching on null throws
    // NullPointerException.
    return null;
  }
}
