// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

public class ContentsUtil {
  public static void addContent(ContentManager manager, Content content, boolean select) {
    manager.addContent(content);
    if (select) manager.setSelectedContent(content);
  }

  /**
   * Replaces the tab of the same title, if there is one.
   */
  public static void addOrReplaceContent(ContentManager manager, Content content, boolean select) {
    for (Content each : manager.getContents()) {
      if (each != content && each.getDisplayName().equals(content.getDisplayName())) manager.removeContent(each, true);
    }
    addContent(manager, content, select);
  }
}
