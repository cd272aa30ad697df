// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.indexing;

public abstract class FileBasedIndexExtension<K, V> {
  public abstract ID<K, V> getName();

  public abstract DataIndexer<K, V, FileContent> getIndexer();

  public abstract FileBasedIndex.InputFilter getInputFilter();

  public com.intellij.util.io.KeyDescriptor<K> getKeyDescriptor() {
    return null;
  }

  public com.intellij.util.io.DataExternalizer<V> getValueExternalizer() {
    return null;
  }

  public int getVersion() {
    return 0;
  }

  public boolean dependsOnFileContent() {
    return true;
  }
}
