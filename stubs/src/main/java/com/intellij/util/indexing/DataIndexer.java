// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.indexing;

import java.util.Map;

public interface DataIndexer<K, V, I> {
  Map<K, V> map(I inputData);
}
