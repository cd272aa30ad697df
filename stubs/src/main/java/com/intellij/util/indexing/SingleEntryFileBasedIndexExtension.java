// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An index with one value a file, under the file's key.
package com.intellij.util.indexing;

public abstract class SingleEntryFileBasedIndexExtension<V> extends FileBasedIndexExtension<Integer, V> {
  public abstract SingleEntryIndexer<V> getIndexer();
}
