package com.solrania.forms.utils.dependency;

import com.solrania.forms.utils.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jgrapht.alg.connectivity.ConnectivityInspector;
import org.jgrapht.graph.SimpleDirectedGraph;

/**
 * This class resolves dependencies in a directed graph with validation functions as edge. Only works with Boolean
 * functions i.e. returning true/false as the output from the function.
 * <p>
 * There can be only one (validation) function for a given source and target node.
 */
public class ValidationDependencyResolver {

  private DependencyResolver<Node, Object, Boolean> resolver;

  public ValidationDependencyResolver(DependencyModel<Node, Object, Boolean> model) {
    this.resolver = new DependencyResolver<>(model);
  }


  /*
  Strategy: Topological sort of the graph and then iterate in reverse order of the paths.
   All the nodes which fail the last validation and all nodes which are not connected to nodes
   in valid state are added to the hide list.
   */
  public Set<Node> getNodesToHide() {
    List<Node> nodes = resolver.getTopologicalSortedPaths();
    SimpleDirectedGraph<Node, Function> graph = resolver.getGraph();
    // Reversed, each target is handled before the sources that feed it.
    Collections.reverse(nodes);
    Set<Node> nodesToHide = new HashSet<>();
    for(Node node : nodes) {
      // Nodes already hidden by an earlier failed edge are not evaluated again.
      if(nodesToHide.contains(node))
        continue;
      // Copied so the temporary edge removal below does not alter the set being iterated.
      List<Function> incomingEdges = new ArrayList<>(resolver.getIncomingEdges(node));
      groupDisconnectedNodes(nodesToHide, incomingEdges, graph);
    }
    return nodesToHide;
  }

  /*
  Strategy: the incoming edges to the given node are iterated to validate again i.e. evaluate the
  function on the edge. If validation fails then all the nodes connected to the source of that edge
  are added to the hide list.
   */
  public Set<Node> getNodesToHide(Node target) {
    HashSet<Node> nodesToHide = new HashSet<>();
    List<Function> incomingEdges = new ArrayList<>(resolver.getIncomingEdges(target));
    groupDisconnectedNodes(nodesToHide, incomingEdges, resolver.getGraph());
    return nodesToHide;
  }

  /**
   * For each edge whose function rejects the target's value, hides every node still connected to
   * the source once that edge is cut.
   */
  private void groupDisconnectedNodes(Set<Node>  nodesToHide, List<Function> incomingEdges, SimpleDirectedGraph<Node, Function> graph) {
    for (Function edge : incomingEdges) {
      Node edgeTarget = resolver.getEdgeTarget(edge);
      // The function receives the target node's value, not the source's; a null result throws on
      // unboxing.
      boolean isEdgeValid = (boolean) edge.apply(edgeTarget.getValue());
      if (!isEdgeValid) {
        Node edgeSource = resolver.getEdgeSource(edge);
        graph.removeEdge(edge);
        // ConnectivityInspector ignores direction, so nodes linked either way are hidden,
        // including the source itself.
        ConnectivityInspector inspector = new ConnectivityInspector<>(graph);
        Set connectedNodes = inspector.connectedSetOf(edgeSource);
        nodesToHide.addAll(connectedNodes);
        // Restoring the same edge object leaves the graph as it was for later checks.
        graph.addEdge(edgeSource, edgeTarget, edge);
      }
    }
  }
}
