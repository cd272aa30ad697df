// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Gives roots outside the project that are indexed too; the descriptor registers each as
// <indexedRootsProvider implementation="..."/>.
package com.intellij.util.indexing;

import java.util.Set;

public interface IndexedRootsProvider {
  /** The URLs of the roots. */
  Set<String> getRootsToIndex();
}
