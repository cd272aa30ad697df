// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.util.CharTable;

public class ParsingContext {
  private final CharTable myTable;

  public ParsingContext(CharTable table) {
    myTable = table;
  }

  public CharTable getCharTable() {
    return myTable;
  }
}
