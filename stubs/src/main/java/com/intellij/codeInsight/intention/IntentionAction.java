// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.intention;

public interface IntentionAction {
  String getText();
}
