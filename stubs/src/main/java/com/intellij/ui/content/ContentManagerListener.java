// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

public interface ContentManagerListener {
  void contentAdded(ContentManagerEvent event);

  void contentRemoved(ContentManagerEvent event);

  void contentRemoveQuery(ContentManagerEvent event);
}
