/*
 * A menu action that, when a project is open and the Xcode version check passes, opens that
 * project in Xcode and runs a bundled script there. The script text is loaded lazily from a class
 * resource and cached in a static field shared by all instances.
 */
package com.jetbrains.cidr.project;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.Xcode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ShowXcodeProjectStructureAction extends AnAction implements DumbAware {
  private static final Logger LOG = Logger.getInstance("com.jetbrains.cidr.project.ShowXcodeProjectStructureAction#");

  private static String ourScript = null;

  public void update(AnActionEvent e) {
    // Enabled and visible flags get the same value, so the action is hidden rather than greyed out
    // when either condition fails.
    final boolean enabled = Xcode.getVersion().is(3) &&
                            e.getData(PlatformDataKeys.PROJECT) != null;
    e.getPresentation().setEnabled(enabled);
    e.getPresentation().setVisible(enabled);
  }

  private static String getScript() {
    // ourScript stays null after an IOException or an empty read, so the next call tries loading
    // again.
    if (ourScript == null) {
      InputStream resourceAsStream = ShowXcodeProjectStructureAction.class.getResourceAsStream("ClickMenu.applescript");
      final byte[] b = new byte[10000];
      try {
        final int read = resourceAsStream.read(b);
        if (read > 0) {
          // Decodes only the bytes actually read, using the MacRoman charset.
          ourScript = new String(b, 0, read, Charset.forName("MacRoman"));
        }
      }
      catch (IOException e) {
        LOG.error(e);
      }
    }
    return ourScript;
  }

  public void actionPerformed(AnActionEvent e) {
    final Project project = (Project)e.getData(PlatformDataKeys.PROJECT);
    // The event passed here may carry no project, so it is checked again before opening Xcode.
    if (project == null) return;
    Xcode.openProjectInXcodeAndRunScript(project, getScript());
  }
}
