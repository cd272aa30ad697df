package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.xcode.Dictionary;

/**
 * The root dictionary of a property list, and each dictionary nested in it.
 */
public class Plist extends Dictionary {
  /**
   * A single instance handed to every caller that needs an empty list.
   */
  public static final Plist EMPTY_PLIST = new Plist();
}
