// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.text;

public class StringTokenizer extends java.util.StringTokenizer {
  public StringTokenizer(String text, String delimiters) {
    super(text, delimiters);
  }
}
