// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.io;

public interface DataExternalizer<T> {
  void save(java.io.DataOutput out, T value) throws java.io.IOException;

  T read(java.io.DataInput in) throws java.io.IOException;
}
