// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Maps a file to its one value, kept under a key of the file (its path's hash).
package com.intellij.util.indexing;

import java.util.Collections;
import java.util.Map;

public abstract class SingleEntryIndexer<V> implements DataIndexer<Integer, V, FileContent> {
  private final boolean myAcceptNullValues;

  protected SingleEntryIndexer(boolean acceptNullValues) {
    myAcceptNullValues = acceptNullValues;
  }

  public final Map<Integer, V> map(FileContent inputData) {
    V value = computeValue(inputData);
    if (value == null && !myAcceptNullValues) return Collections.emptyMap();
    // The key here is the hash of the file's path, while the platform keys each file by its file
    // id.
    return Collections.singletonMap(inputData.getFile().getPath().hashCode(), value);
  }

  protected abstract V computeValue(FileContent inputData);
}
