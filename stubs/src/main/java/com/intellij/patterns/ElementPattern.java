// Stand-in for the IDE platform's interface of this name: a condition on an object, as a pattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
  boolean accepts(Object o, ProcessingContext context);
}
