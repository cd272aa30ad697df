package com.jetbrains.cidr.execution.build;

import com.intellij.pom.Navigatable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the build's output parser puts its messages: categories 1 for a line under a group, 3 for
 * information, 4 error, 5 warning and 6 note; line and column count from 0, -1 when unknown.
 */
public interface MessageViewAdapter {
  void addMessage(int category, @NotNull String message, @Nullable String path, int line, int column, @Nullable String pathGroup);

  /**
   * For a message whose place is not a path, line and column but something to navigate to.
   */
  void addMessage(int category, @Nullable String group, @NotNull String message, @NotNull Navigatable navigatable);
}
