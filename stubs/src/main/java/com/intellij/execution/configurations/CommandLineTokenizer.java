// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configurations;

import java.util.StringTokenizer;

/**
 * Splits a command line at spaces; double quotes keep a token's spaces and a backslash escapes the
 * next character.
 */
public class CommandLineTokenizer extends StringTokenizer {
  private final java.util.List<String> myTokens = new java.util.ArrayList<String>();
  private int myIndex;

  public CommandLineTokenizer(String line) {
    super("");
    StringBuilder token = null;
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '\\' && i + 1 < line.length()) {
        if (token == null) token = new StringBuilder();
        token.append(line.charAt(++i));
      }
      else if (c == '"') {
        if (token == null) token = new StringBuilder();
        quoted = !quoted;
      }
      else if (Character.isWhitespace(c) && !quoted) {
        if (token != null) myTokens.add(token.toString());
        token = null;
      }
      else {
        if (token == null) token = new StringBuilder();
        token.append(c);
      }
    }
    if (token != null) myTokens.add(token.toString());
  }

  @Override
  public boolean hasMoreTokens() {
    return myIndex < myTokens.size();
  }

  @Override
  public String nextToken() {
    return myTokens.get(myIndex++);
  }

  @Override
  public boolean hasMoreElements() {
    return hasMoreTokens();
  }

  @Override
  public Object nextElement() {
    return nextToken();
  }

  @Override
  public int countTokens() {
    return myTokens.size() - myIndex;
  }
}
