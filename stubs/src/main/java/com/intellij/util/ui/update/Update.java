// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Equal updates (by identity) queued together run once.
package com.intellij.util.ui.update;

public abstract class Update implements Runnable {
  private final Object myIdentity;

  public Update(Object identity) {
    myIdentity = identity;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Update && ((Update)o).myIdentity.equals(myIdentity);
  }

  @Override
  public int hashCode() {
    return myIdentity.hashCode();
  }
}
