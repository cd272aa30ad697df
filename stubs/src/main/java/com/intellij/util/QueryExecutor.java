// Stand-in for the IDE platform's class of this name: only the members this project calls.
// One way of finding the results of a search; false from the consumer stops it.
package com.intellij.util;

public interface QueryExecutor<Result, Param> {
  boolean execute(Param queryParameters, Processor<Result> consumer);
}
