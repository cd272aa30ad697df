// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

public interface ContentManager {
  boolean removeContent(Content content, boolean dispose);

  void addContent(Content content);

  Content[] getContents();

  void setSelectedContent(Content content);

  void setSelectedContent(Content content, boolean requestFocus, boolean forcedFocus, boolean implicit);

  void addContentManagerListener(ContentManagerListener listener);

  void removeContentManagerListener(ContentManagerListener listener);

  boolean isDisposed();
}
