// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

public interface ToolWindow {
  ContentManager getContentManager();

  boolean isActive();

  void activate(Runnable runnable, boolean autoFocusContents, boolean forced);
}
