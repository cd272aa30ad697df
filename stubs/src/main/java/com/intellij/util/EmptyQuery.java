// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import java.util.Collection;
import java.util.Collections;

public class EmptyQuery<R> implements Query<R> {
  public boolean forEach(Processor<R> consumer) {
    return true;
  }

  public Collection<R> findAll() {
    return Collections.emptyList();
  }
}
