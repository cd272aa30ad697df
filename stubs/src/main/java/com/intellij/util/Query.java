// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The results of a search, found when they are asked for.
package com.intellij.util;

import java.util.Collection;

public interface Query<T> {
  /** Gives each result to the processor until it answers false; false then. */
  boolean forEach(Processor<T> consumer);

  Collection<T> findAll();
}
