// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.notification.Notification;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerImpl;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.event.HyperlinkListener;

/**
 * The tool windows of a project, each with its tabs; a balloon is printed as a notification.
 */
public class ToolWindowManager {
  private static final Key<ToolWindowManager> KEY = Key.create("ToolWindowManager");
  private final Map<String, ToolWindow> myWindows = new HashMap<String, ToolWindow>();
  private final Project myProject;

  private ToolWindowManager(Project project) {
    myProject = project;
  }

  public static ToolWindowManager getInstance(Project project) {
    synchronized (KEY) {
      ToolWindowManager result = project.getUserData(KEY);
      if (result == null) project.putUserData(KEY, result = new ToolWindowManager(project));
      return result;
    }
  }

  /**
   * An unknown id gets a new empty window here, unlike the platform, which gives null for a window
   * that is not registered.
   */
  public synchronized ToolWindow getToolWindow(String id) {
    ToolWindow result = myWindows.get(id);
    if (result == null) {
      final ContentManager contents = new ContentManagerImpl();
      result = new ToolWindow() {
        private boolean myActive;

        public ContentManager getContentManager() {
          return contents;
        }

        public boolean isActive() {
          return myActive;
        }

        // The runnable runs at once and the window never turns inactive, unlike the platform,
        // which activates the window first.
        public void activate(Runnable runnable, boolean autoFocusContents, boolean forced) {
          myActive = true;
          if (runnable != null) runnable.run();
        }
      };
      myWindows.put(id, result);
    }
    return result;
  }

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody, Icon icon, HyperlinkListener listener) {
    new Notification(toolWindowId, toolWindowId, htmlBody, type.toNotificationType(), null).notify(myProject);
  }
}
