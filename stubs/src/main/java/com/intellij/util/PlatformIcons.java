// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon DIRECTORY_CLOSED_ICON = IconLoader.getIcon("/nodes/folder.png");
  Icon DIRECTORY_OPEN_ICON = IconLoader.getIcon("/nodes/folderOpen.png");
  Icon LOCKED_ICON = IconLoader.getIcon("/nodes/locked.png");
  Icon ADD_ICON = IconLoader.getIcon("/general/add.png");
  Icon DELETE_ICON = IconLoader.getIcon("/general/remove.png");
}
