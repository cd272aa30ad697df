// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An executor that gives its results to the consumer and lets it decide when to stop.
package com.intellij.openapi.application;

import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

public abstract class QueryExecutorBase<Result, Params> implements QueryExecutor<Result, Params> {
  public abstract void processQuery(Params queryParameters, Processor<Result> consumer);

  public final boolean execute(Params queryParameters, final Processor<Result> consumer) {
    final boolean[] stopped = {false};
    processQuery(queryParameters, new Processor<Result>() {
      public boolean process(Result result) {
        if (stopped[0]) return false;
        if (!consumer.process(result)) stopped[0] = true;
        return !stopped[0];
      }
    });
    return !stopped[0];
  }
}
