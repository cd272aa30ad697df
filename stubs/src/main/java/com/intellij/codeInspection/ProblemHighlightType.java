// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, LIKE_UNKNOWN_SYMBOL, LIKE_DEPRECATED, LIKE_UNUSED_SYMBOL, ERROR, WEAK_WARNING, INFORMATION
}
