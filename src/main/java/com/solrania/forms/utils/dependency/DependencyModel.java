/*
 * Collects directed edges, each pairing a source and target vertex with a function, for
 * DependencyResolver to build a graph from.
 */
package com.solrania.forms.utils.dependency;

import com.solrania.forms.utils.Function;

import java.util.HashSet;
import java.util.Set;

public class DependencyModel<V, I, O> {

  /**
   * Held in a HashSet, so insertion order isn't kept.
   */
  private Set<Edge<V, I, O>> edges = new HashSet<>();

  public void addEdge(V source, V target, Function<I, O> function) {
    Edge<V, I, O> edge = new Edge<>(source, target, function);
    edges.add(edge);
  }

  public Set<Edge<V, I, O>> getEdges() {
    return edges;
  }
}
