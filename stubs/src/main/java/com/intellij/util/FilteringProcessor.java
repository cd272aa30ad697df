// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import com.intellij.openapi.util.Condition;

public class FilteringProcessor<T> implements Processor<T> {
  private final Condition<? super T> myFilter;
  private final Processor<? super T> myProcessor;

  public FilteringProcessor(Condition<? super T> filter, Processor<? super T> processor) {
    myFilter = filter;
    myProcessor = processor;
  }

  public boolean process(T t) {
    return !myFilter.value(t) || myProcessor.process(t);
  }
}
