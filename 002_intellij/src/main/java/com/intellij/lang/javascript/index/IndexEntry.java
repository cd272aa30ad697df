package com.intellij.lang.javascript.index;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * What indexing one file gives the JavaScript indexes: its declarations, and the inheritance its
 * prototypes set up (Sub.prototype = new Base()): each type's super type and each type's subtypes.
 */
class IndexEntry {
  final JSIndexEntry indexEntry;
  /**
   * Each type has one base; a later prototype assignment for the same type replaces the earlier
   * one.
   */
  final Map<String, String> inheritanceMap = new HashMap<String, String>();
  /**
   * Maps a base to its subtypes; a set, so repeated assignments add a type only once.
   */
  final Map<String, Set<String>> subclassesMap = new HashMap<String, Set<String>>();

  IndexEntry(JSIndexEntry entry) {
    indexEntry = entry;
  }
}
