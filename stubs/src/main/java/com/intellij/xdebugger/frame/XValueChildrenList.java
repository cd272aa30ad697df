// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.frame;

import java.util.ArrayList;
import java.util.List;

public class XValueChildrenList {
  public static final XValueChildrenList EMPTY = new XValueChildrenList(0);
  private final List<String> myNames;
  private final List<XValue> myValues;

  public XValueChildrenList(int initialCapacity) {
    myNames = new ArrayList<String>(initialCapacity);
    myValues = new ArrayList<XValue>(initialCapacity);
  }

  public void add(String name, XValue value) {
    myNames.add(name);
    myValues.add(value);
  }

  public int size() {
    return myValues.size();
  }

  public String getName(int i) {
    return myNames.get(i);
  }

  public XValue getValue(int i) {
    return myValues.get(i);
  }
}
