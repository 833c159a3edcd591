/*
 * Picks whether a rule tests the value itself or the length of its text.
 */
package com.solrania.forms.utils;

public enum TargetType {
  value,
  length
}
