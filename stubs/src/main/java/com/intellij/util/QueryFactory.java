// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A kind of search: the executors registered for it each add their results to a query.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QueryFactory<Result, Parameters> {
  private final List<QueryExecutor<Result, Parameters>> myExecutors = new ArrayList<QueryExecutor<Result, Parameters>>();

  public void registerExecutor(QueryExecutor<Result, Parameters> executor) {
    myExecutors.add(executor);
  }

  public Query<Result> createQuery(final Parameters parameters) {
    return new Query<Result>() {
      public boolean forEach(Processor<Result> consumer) {
        for (QueryExecutor<Result, Parameters> executor : myExecutors) {
          if (!executor.execute(parameters, consumer)) return false;
        }
        return true;
      }

      public Collection<Result> findAll() {
        final List<Result> result = new ArrayList<Result>();
        forEach(new Processor<Result>() {
          public boolean process(Result each) {
            return result.add(each) || true;
          }
        });
        return result;
      }
    };
  }
}
