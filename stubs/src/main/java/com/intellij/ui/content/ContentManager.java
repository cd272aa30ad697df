// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

public interface ContentManager {
  boolean removeContent(Content content, boolean dispose);
}
