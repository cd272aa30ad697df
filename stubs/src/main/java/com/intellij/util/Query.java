// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// The results of a search, handed one by one to a processor.
package com.intellij.util;

public interface Query<Result> extends Iterable<Result> {
  /** False when the processor stopped the search. */
  boolean forEach(Processor<Result> consumer);

  /** Every result. */
  default java.util.Collection<Result> findAll() {
    final java.util.List<Result> result = new java.util.ArrayList<Result>();
    forEach(new Processor<Result>() {
      public boolean process(Result each) {
        return result.add(each);
      }
    });
    return result;
  }

  /** The first result, or null when there is none. */
  default Result findFirst() {
    final java.util.List<Result> result = new java.util.ArrayList<Result>();
    forEach(new Processor<Result>() {
      public boolean process(Result each) {
        result.add(each);
        return false;
      }
    });
    return result.isEmpty() ? null : result.get(0);
  }

  default Result[] toArray(Result[] a) {
    return findAll().toArray(a);
  }

  default java.util.Iterator<Result> iterator() {
    return findAll().iterator();
  }
}
