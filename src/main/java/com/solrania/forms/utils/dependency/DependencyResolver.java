/*
 * Turns a DependencyModel into a directed graph whose edge objects are the model's Functions, and
 * rejects cycles during construction. It then answers queries for incoming edges, edge ends and
 * topological order. Callers that mutate the graph returned by getGraph change what later queries
 * see.
 */
package com.solrania.forms.utils.dependency;

import com.solrania.forms.utils.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jgrapht.alg.cycle.CycleDetector;
import org.jgrapht.graph.SimpleDirectedGraph;
import org.jgrapht.graph.builder.GraphBuilder;
import org.jgrapht.traverse.TopologicalOrderIterator;

class DependencyResolver<V, I, O> {

  private SimpleDirectedGraph<V, Function> graph = new SimpleDirectedGraph<>(Function.class);

  DependencyResolver(DependencyModel<V, I, O> model) {
    // The builder writes straight into the graph field and adds both end vertices with each edge;
    // SimpleDirectedGraph allows no self-loops or parallel edges.
    GraphBuilder builder = new GraphBuilder<>(graph);
    for (Edge<V, I, O> edge : model.getEdges()) {
      builder.addEdge(edge.getSource(), edge.getTarget(), edge.getEdge());
    }
    CycleDetector cycleDetector = new CycleDetector(graph);
    // A cyclic model fails here with IllegalArgumentException, so a constructed resolver always
    // has a topological order.
    if (cycleDetector.detectCycles()) {
      throw new IllegalArgumentException("Cycle detected in dependencies");
    }

  }

  Set<Function> getIncomingEdges(V node) {
    return graph.incomingEdgesOf(node);
  }

  V getEdgeSource(Function edge) {
    return graph.getEdgeSource(edge);
  }

  V getEdgeTarget(Function edge) {
    return graph.getEdgeTarget(edge);
  }

  /**
   * Each vertex comes after every vertex with an edge into it, e.g. edges a→b and b→c yield a, b,
   * c.
   */
  List<V> getTopologicalSortedPaths() {
    TopologicalOrderIterator iterator = new TopologicalOrderIterator<>(graph);
    List<V> nodes = new ArrayList<>();
    while (iterator.hasNext()) {
      nodes.add((V) iterator.next());
    }
    return nodes;
  }

  /**
   * Returns the live graph, so edge removals made through it change later queries.
   */
  public SimpleDirectedGraph<V, Function> getGraph() {
    return graph;
  }
}
