// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.util.CharTable;

import java.util.HashMap;
import java.util.Map;

public class CharTableImpl implements CharTable {
  private final Map<String, String> myTable = new HashMap<String, String>();

  public synchronized CharSequence intern(CharSequence text) {
    String key = text.toString();
    String interned = myTable.get(key);
    if (interned == null) myTable.put(key, interned = key);
    return interned;
  }
}
