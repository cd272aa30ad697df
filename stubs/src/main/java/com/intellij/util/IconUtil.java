// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public class IconUtil {
  // The file's type icon, or the folder icon; blank where the type has none.
  public static Icon getIcon(VirtualFile file, int flags, Project project) {
    if (file == null) return null;
    if (file.isDirectory()) return PlatformIcons.DIRECTORY_CLOSED_ICON;
    Icon icon = file.getFileType().getIcon();
    return icon != null ? icon : IconLoader.getIcon("/fileTypes/unknown.png");
  }
}
