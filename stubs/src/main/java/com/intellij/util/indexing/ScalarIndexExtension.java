// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;

public abstract class ScalarIndexExtension<K> extends FileBasedIndexExtension<K, Void> {
  public DataExternalizer<Void> getValueExternalizer() {
    return null;
  }
}
