// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.bookmarks;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class Bookmark {
  public Icon getIcon() {
    return IconLoader.getIcon("/actions/checked.png");
  }
}
