// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;

/**
 * The Messages tool window of a project.
 */
public class MessageView {
  private MessageView(Project project) {
    ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.MESSAGES_WINDOW);
  }

  public static class SERVICE {
    public static MessageView getInstance(Project project) {
      // A new instance on each call here; the platform keeps one per project.
      return new MessageView(project);
    }
  }
}
