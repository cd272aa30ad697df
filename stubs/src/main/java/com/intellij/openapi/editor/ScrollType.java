// Stand-in for the IDE platform's enum of this name: only the members this project calls.
package com.intellij.openapi.editor;

public enum ScrollType {
  RELATIVE, MAKE_VISIBLE
}
