// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

public class ContentManagerAdapter implements ContentManagerListener {
  public void contentAdded(ContentManagerEvent event) {
  }

  public void contentRemoved(ContentManagerEvent event) {
  }

  public void contentRemoveQuery(ContentManagerEvent event) {
  }
}
