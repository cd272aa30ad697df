// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Asks the user for a documentation URL; none when headless.
package com.intellij.openapi.projectRoots.ui;

import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class Util {
  public static VirtualFile showSpecifyJavadocUrlDialog(Component parent, String initialValue) {
    if (GraphicsEnvironment.isHeadless()) return null;
    String url = JOptionPane.showInputDialog(parent, "Enter documentation URL", initialValue);
    try {
      return url == null ? null : com.intellij.openapi.vfs.VfsUtil.findFileByURL(new java.net.URL(url));
    }
    catch (java.net.MalformedURLException e) {
      return null;
    }
  }
}
