// Stand-in for the IDE platform's interface of this name: marks an intention listed below the others.
package com.intellij.codeInsight.intention;

public interface LowPriorityAction {
}
