/*
 * Per-project service that parses Xcode project models and caches them by their project.pbxproj
 * file inside a .xcodeproj directory. getProject checks the directory, then loads a PBXProjectFile
 * while holding the cache lock. It reports failures as error notifications through showError. A
 * model that fails to load is not cached, so a later call tries again. A model that loads but
 * fails the compatibility check is cached and returned anyway, and its error is shown only on the
 * first call.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.OCNotifications;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.xcode.InvalidSpecException;

import gnu.trove.THashMap;

import java.io.IOException;
import java.util.Map;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectFiles {
  /**
   * The assert only fires with assertions enabled; otherwise a missing service registration would
   * surface as a null despite the annotation.
   */
  @NotNull
  public static XcodeProjectFiles getInstance(@NotNull Project project) {
    XcodeProjectFiles files = ServiceManager.getService(project, XcodeProjectFiles.class);
    assert files != null;
    return files;
  }

  private final Project myProject;
  /**
   * Guarded by synchronizing on the map itself; entries are only added here, never removed.
   */
  private final Map<VirtualFile,PBXProjectFile> myParsedFiles = new THashMap<VirtualFile, PBXProjectFile>();

  public XcodeProjectFiles(Project project) {
    myProject = project;
  }

  /**
   * Returns null for a null or non-directory argument, for a missing project.pbxproj or one that
   * is a directory, and for a project that fails to load.
   */
  @Nullable
  public PBXProjectFile getProject(@Nullable final VirtualFile xcodeProjFile) {
    if (xcodeProjFile == null || !xcodeProjFile.isDirectory()) {
      return null;
    }

    final VirtualFile projectFile = xcodeProjFile.findChild("project.pbxproj");
    if (projectFile == null || projectFile.isDirectory()) {
      return null;
    }

    // The lock is held through parsing, so a concurrent caller for the same file waits and then
    // gets the cached model instead of parsing it again.
    synchronized (myParsedFiles) {
      PBXProjectFile answer = myParsedFiles.get(projectFile);
      if (answer == null) {
        try {
          // The base directory passed in is the one that contains the .xcodeproj bundle.
          answer = new PBXProjectFile(myProject, xcodeProjFile.getParent(), projectFile);
          answer.load();
          // Stored before the compatibility check, so an incompatible project is cached and its
          // error is not repeated on later calls.
          myParsedFiles.put(projectFile, answer);
        }
        catch (InvalidSpecException e) {
          // A spec error offers an "open in Xcode" link, while an I/O error does not.
          showError(xcodeProjFile, true, e);
          return null;
        }
        catch (IOException e) {
          showError(xcodeProjFile, false, e);
          return null;
        }

        try {
          answer.checkCompatibility();
        }
        catch (IncompatibleProjectException e) {
          // The error is reported, but the loaded model is still returned to the caller.
          showError(xcodeProjFile, true, e);
        }
      }
      return answer;
    }
  }

  /**
   * Logs the failure and builds an HTML notification body. The exception message is used, or a
   * bundle fallback when it is null, trimmed to 500 characters with an ellipsis. Newlines become
   * <br> tags, and an "open in Xcode" link with its listener is appended when requested.
   */
  private void showError(final VirtualFile xcodeProjFile, boolean openInXcode, Exception e) {
    OCLog.LOG.warn("Cannot open " + xcodeProjFile.getPath(), e);
    String message = e.getMessage();
    if (message == null) {
      message = OCBundle.message("project.error.cannotOpenProjectFile");
    }
    message = StringUtil.first(message, 500, true);
    message = message.replaceAll("\n", "<br>");

    NotificationListener listener = null;
    if (openInXcode) {
      message += "<br><a href=\"open\">" + OCBundle.message("project.openInXcode") + "</a>";
      listener = new NotificationListener() {
        @Override
        public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          // Only a click on the link opens Xcode; hover enter and exit events are ignored.
          if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            Xcode.openProjectInXcode(xcodeProjFile, null);
          }
        }
      };
    }

    // The notification is titled with the .xcodeproj directory name and shown in this service's
    // project.
    OCNotifications.IMPORTANT_MESSAGES.createNotification(xcodeProjFile.getName(), message, NotificationType.ERROR, listener).notify(
      myProject);
  }
}
