package com.solrania.forms.utils.dependency;

import com.solrania.forms.utils.Function;

/**
 * A directed edge from source to target; the function is the edge object itself in the graph.
 */
public class Edge<V, I, O> {

  private final V source;
  private final V target;
  private final Function<I, O> edge;

  public Edge(V source, V target, Function<I, O> edge) {
    this.source = source;
    this.target = target;
    this.edge = edge;
  }

  public V getSource() {
    return source;
  }

  public V getTarget() {
    return target;
  }

  public Function<I, O> getEdge() {
    return edge;
  }
}
