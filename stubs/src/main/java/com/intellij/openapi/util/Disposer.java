// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tree of disposables: disposing a parent disposes its children first.
 */
public class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<Disposable, List<Disposable>>();

  public static synchronized void register(Disposable parent, Disposable child) {
    List<Disposable> children = ourChildren.get(parent);
    if (children == null) ourChildren.put(parent, children = new ArrayList<Disposable>());
    children.add(child);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      // Unlike the platform, a child disposed alone stays under its parent and is disposed again.
      children = ourChildren.remove(disposable);
    }
    if (children != null) {
      for (Disposable each : children) dispose(each);
    }
    disposable.dispose();
  }
}
