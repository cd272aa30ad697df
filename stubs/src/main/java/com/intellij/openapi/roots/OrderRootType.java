// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots;

public class OrderRootType {
  public static final OrderRootType SOURCES = new OrderRootType("SOURCES");

  protected OrderRootType(String name) {
  }
  public static final OrderRootType CLASSES = new OrderRootType("CLASSES");
  public static final OrderRootType DOCUMENTATION = new OrderRootType("DOCUMENTATION");
}
