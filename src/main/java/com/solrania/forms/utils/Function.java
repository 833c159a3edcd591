/*
 * Single-method mapping from a T to an R; dependency graph edges are these.
 */
package com.solrania.forms.utils;

public interface Function<T, R> {

  R apply(T t);
}
