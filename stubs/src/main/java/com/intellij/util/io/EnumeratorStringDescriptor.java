// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class EnumeratorStringDescriptor implements KeyDescriptor<String> {
  public void save(DataOutput out, String value) throws IOException {
    out.writeUTF(value);
  }

  public String read(DataInput in) throws IOException {
    return in.readUTF();
  }
}
