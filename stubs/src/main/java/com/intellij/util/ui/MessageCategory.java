// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.ui;

/**
 * The message categories of the error view, as the build's output parser numbers them (3, plain
 * information, has no name).
 */
public interface MessageCategory {
  int SIMPLE = 1;
  int ERROR = 4;
  int WARNING = 5;
  int NOTE = 6;
}
