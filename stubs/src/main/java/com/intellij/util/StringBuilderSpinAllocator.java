// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

public class StringBuilderSpinAllocator {

  public static StringBuilder alloc() {
    return new StringBuilder();
  }

  /**
   * Does nothing in this stub; the platform's allocator takes the builder back for reuse.
   */
  public static void dispose(StringBuilder builder) {
  }
}
