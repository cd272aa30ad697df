package com.intellij.lang.javascript.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The names the index entries share: each name once, known by its number.
 */
public class JavaScriptIndex {
  private static final Map<String, Integer> ourIndices = new HashMap<String, Integer>();
  private static final List<String> ourNames = new ArrayList<String>();

  /**
   * Numbers count up from 0 in the order names first arrive and are never reused. synchronized
   * keeps the map and the list in step across threads.
   */
  public static synchronized int getIndexOfStatic(String name) {
    Integer index = ourIndices.get(name);
    if (index == null) {
      // The new number is the list size before the add, so ourNames.get(n) is the name of number
      // n.
      ourIndices.put(name, index = ourNames.size());
      ourNames.add(name);
    }
    return index;
  }
}
