// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Keeps what is disposed of with its parent (a project).
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<Disposable, List<Disposable>>();

  public static synchronized void register(Disposable parent, Disposable child) {
    if (!ourChildren.containsKey(parent)) ourChildren.put(parent, new ArrayList<Disposable>());
    ourChildren.get(parent).add(child);
  }
}
