package com.solrania.forms.utils.dependency;

import java.util.Objects;

/**
 * A graph vertex: a field identified by its key, carrying the value its incoming edges validate.
 * Equality and hash use the key alone.
 */
public class Node {

  private final String key;
  private final Object value;

  public Node(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Node && Objects.equals(key, ((Node) o).key);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(key);
  }
}
