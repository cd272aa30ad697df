// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.io;

public class EnumeratorStringDescriptor implements KeyDescriptor<String> {
  public void save(java.io.DataOutput out, String value) throws java.io.IOException {
    out.writeUTF(value);
  }

  public String read(java.io.DataInput in) throws java.io.IOException {
    return in.readUTF();
  }
}
