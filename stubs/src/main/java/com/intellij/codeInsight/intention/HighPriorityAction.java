// Stand-in for the IDE platform's interface of this name: marks an intention listed above the others.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction {
}
