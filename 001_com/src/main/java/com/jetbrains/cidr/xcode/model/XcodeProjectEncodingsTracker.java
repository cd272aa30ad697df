/*
 * Listens application-wide for changes to the encoding property of files and pushes the changed
 * paths into the Xcode project models of every open project. initComponent subscribes a bulk VFS
 * listener. After each batch of events it groups the changed paths per project. A project is
 * skipped for a file when it is the one stored under UPDATING_ENCODING_FROM_MODEL on that file,
 * and that mark is cleared afterwards. updateEncodings then hands each project's paths to the
 * manipulator of every project file that project's XcodeMetaData holds.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.util.containers.MultiMapBasedOnSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class XcodeProjectEncodingsTracker implements ApplicationComponent {
  @NotNull
  public String getComponentName() {
    return getClass().getSimpleName();
  }

  public void initComponent() {
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      public void before(@NotNull java.util.List<? extends VFileEvent> events) {
      }

      public void after(@NotNull java.util.List<? extends VFileEvent> events) {
        // A set-based multimap, so a path whose encoding changes twice in one batch reaches each
        // project only once.
        MultiMapBasedOnSet<Project, String> changedEncodings = new MultiMapBasedOnSet<Project, String>();
        for (VFileEvent eachEvent : events) {
          if (eachEvent instanceof VFilePropertyChangeEvent && "encoding".equals(((VFilePropertyChangeEvent)eachEvent).getPropertyName())) {
            VirtualFile file = eachEvent.getFile();
            // Without a file there is no mark to read or clear, so the event is dropped for every
            // project.
            if (file == null) {
              continue;
            }

            for (Project eachProject : ProjectManager.getInstance().getOpenProjects()) {
              if (eachProject == file.getUserData(PBXReference.UPDATING_ENCODING_FROM_MODEL)) {
                continue;
              }

              changedEncodings.putValue(eachProject, eachEvent.getPath());
            }

            // The mark is cleared after the first encoding event for this file, so any later
            // encoding event for it reaches every open project, including one in the same batch.
            file.putUserData(PBXReference.UPDATING_ENCODING_FROM_MODEL, null);
          }
        }

        // Called even when nothing was collected; the loops then simply do nothing.
        updateEncodings(changedEncodings);
      }
    });
  }

  public void disposeComponent() {
  }

  /**
   * Each project's full collection of paths goes to every PBXProjectFile that XcodeMetaData lists
   * for that project.
   */
  private static void updateEncodings(MultiMapBasedOnSet<Project, String> changedEncodings) {
    for (Map.Entry<Project, Collection<String>> each : changedEncodings.entrySet()) {
      for (PBXProjectFile eachProjectFile : XcodeMetaData.getInstance(each.getKey()).getAllProjects()) {
        eachProjectFile.getManipulator().updateEncodings(each.getValue());
      }
    }
  }
}
