// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Orders a graph's nodes by a depth-first walk.
package com.intellij.util.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DFSTBuilder<Node> {
  private final GraphGenerator<Node> myGraph;

  public DFSTBuilder(GraphGenerator<Node> graph) {
    myGraph = graph;
  }

  /**
   * The nodes with each node after the nodes it depends on (depth-first over in-edges, in the
   * graph's node order); a cycle is broken where it is met.
   */
  public List<Node> getSortedNodes() {
    List<Node> result = new ArrayList<Node>();
    Set<Node> visited = new HashSet<Node>();
    for (Node each : myGraph.getNodes()) visit(each, visited, result);
    return result;
  }

  private void visit(Node node, Set<Node> visited, List<Node> result) {
    if (!visited.add(node)) return;
    for (Iterator<Node> in = myGraph.getIn(node); in.hasNext(); ) visit(in.next(), visited, result);
    result.add(node);
  }
}
