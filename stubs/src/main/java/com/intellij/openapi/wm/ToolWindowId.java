// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String MESSAGES_WINDOW = "Messages";
  String RUN = "Run";
}
