// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.diff;

import com.intellij.openapi.util.Ref;

public interface FlyweightCapableTreeStructure<T> {
  T prepareForGetChildren(T node);

  /**
   * Puts the children into the reference and returns how many there are.
   */
  int getChildren(T parent, Ref<T[]> into);
}
