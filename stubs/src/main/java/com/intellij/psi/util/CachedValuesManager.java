// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

/**
 * One manager serves all projects; the platform keeps one per project.
 */
public class CachedValuesManager {
  private static final CachedValuesManager ourInstance = new CachedValuesManager();

  public static CachedValuesManager getManager(Project project) {
    return ourInstance;
  }

  // The value is computed again when a dependency (a modification tracker, or another cached
  // value) has changed since it was computed.
  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
    return new CachedValueImpl<T>(provider);
  }

  private static class CachedValueImpl<T> implements CachedValue<T> {
    private final CachedValueProvider<T> myProvider;
    private CachedValueProvider.Result<T> myResult;
    private long[] myStamps;
    private long myComputations;

    CachedValueImpl(CachedValueProvider<T> provider) {
      myProvider = provider;
    }

    public synchronized T getValue() {
      if (!hasUpToDateValue()) {
        myResult = myProvider.compute();
        myStamps = stamps(myResult.getDependencyItems());
        myComputations++;
      }
      return myResult.getValue();
    }

    public synchronized boolean hasUpToDateValue() {
      return myResult != null && java.util.Arrays.equals(myStamps, stamps(myResult.getDependencyItems()));
    }

    synchronized long getComputations() {
      getValue();
      return myComputations;
    }
  }

  private static long[] stamps(Object[] dependencies) {
    long[] result = new long[dependencies.length];
    for (int i = 0; i < dependencies.length; i++) {
      Object each = dependencies[i];
      // Other dependencies stamp 0 and never force recomputing; the platform also tracks PSI
      // elements, documents and virtual files.
      if (each instanceof ModificationTracker) {
        result[i] = ((ModificationTracker)each).getModificationCount();
      }
      else if (each instanceof CachedValueImpl) {
        result[i] = ((CachedValueImpl<?>)each).getComputations();
      }
    }
    return result;
  }
}
