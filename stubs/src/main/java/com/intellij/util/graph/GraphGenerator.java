// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A graph given by its nodes and, for each node, the nodes it depends on (its in-edges).
package com.intellij.util.graph;

import java.util.Collection;
import java.util.Iterator;

public class GraphGenerator<Node> {
  private final SemiGraph<Node> myGraph;

  public GraphGenerator(SemiGraph<Node> graph) {
    myGraph = graph;
  }

  public Collection<Node> getNodes() {
    return myGraph.getNodes();
  }

  public Iterator<Node> getIn(Node n) {
    return myGraph.getIn(n);
  }

  public interface SemiGraph<Node> {
    Collection<Node> getNodes();

    Iterator<Node> getIn(Node n);
  }
}
