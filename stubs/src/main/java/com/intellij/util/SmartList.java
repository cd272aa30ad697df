// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }
}
