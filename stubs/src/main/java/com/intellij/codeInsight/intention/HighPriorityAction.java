// Stand-in for the IDE platform's interface of this name: marks an action that the Alt+Enter list
// shows before the others.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction {
}
