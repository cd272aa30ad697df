// Stand-in for the IDE platform's enum of this name: the kinds of completion (Ctrl+Space is BASIC).
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC, SMART
}
