/*
 * Links other Xcode projects into an Xcode project file. doPerform opens a file chooser at the
 * project file's base directory that accepts only xcodeproj entries and passes the picks to
 * addLinkedProjects. That method checks each file, adds it through the manipulator and the symbol
 * tables cache inside a write action, and then offers to register its header search paths. The
 * array overload wraps the array as a list and delegates.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.jetbrains.cidr.actions.quickfixes.OCRegisterHeaderPathFix;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeProjectFiles;
import com.jetbrains.objc.symbols.FileSymbolTablesCache;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCAddLinkedProjectAction extends OCBaseAddAction {
  private final static String ERROR_TITLE = "Error Adding Linked Project";

  public OCAddLinkedProjectAction() {
    super("Linked Project...", "Add Linked Project to Xcode project");
  }

  @Override
  protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, DataContext context) {
    final String home = projectFile.getBaseDir().getPath();
    // When the base path is null or not found in the local file system, toSelect is null and the
    // chooser opens with no preselection.
    final VirtualFile toSelect = home != null ? LocalFileSystem.getInstance().findFileByIoFile(new File(home)) : null;

    // Allows choosing files only, one at a time; isFileSelectable further limits the choice to
    // entries whose extension is exactly xcodeproj, compared case-sensitively.
    final FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false) {
      @Override
      public boolean isFileSelectable(final VirtualFile file) {
        final String extension = file.getExtension();
        return extension != null && extension.equals("xcodeproj");
      }
    };

    FileChooser.chooseFiles(descriptor, project, toSelect, new Consumer<List<VirtualFile>>() {
      @Override
      public void consume(List<VirtualFile> files) {
        OCAddLinkedProjectAction.addLinkedProjects(files, projectFile, project);
      }
    });
  }

  public static boolean addLinkedProjects(VirtualFile[] files,
                                          final PBXProjectFile projectFile,
                                          final Project project) {
    return addLinkedProjects(Arrays.asList(files), projectFile, project);
  }

  /**
   * Files are handled in order, and the first failing check stops the loop and returns false, so
   * earlier files stay linked while later ones are skipped. Example: with [A, B] and B already
   * linked, A is added, the error dialog appears for B, and false is returned.
   */
  public static boolean addLinkedProjects(List<VirtualFile> files,
                                          final PBXProjectFile projectFile,
                                          final Project project) {
    for (VirtualFile file : files) {
      for (PBXProjectFile prj : projectFile.getDirectlyLinkedProjects()) {
        if (prj.getXcodeProjFile().equals(file)) {
          final String message = "Project \"" + file.getNameWithoutExtension() + "\" is already linked to \"" + project.getName() + "\"";
          Messages.showErrorDialog(message, ERROR_TITLE);
          return false;
        }
      }// end for
      // A file whose parent directory is the open project's base directory is treated as the
      // project itself.
      if (file.getParent().equals(project.getBaseDir())) {
        Messages.showErrorDialog("Can't link the project \"" + project.getName() + "\" to itself", ERROR_TITLE);
        return false;
      }

      final PBXProjectFile linkedProject = XcodeProjectFiles.getInstance(project).getProject(file);
      // A file that does not resolve to a project ends the loop with false and shows no dialog.
      if (linkedProject == null) return false;

      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        public void run() {
          projectFile.getManipulator().addLinkedProject(linkedProject);
          FileSymbolTablesCache.getInstance(project).addLinkedProject(linkedProject);
        }
      });

      // Runs after the write action and asks the user before registering the linked project's
      // header paths.
      new OCRegisterHeaderPathFix(linkedProject, null).invokeWithQuestion(project);
    }// end for

    return true;
  }
}
