/*
 * Lets the IDE open Xcode projects by handing both recognition and opening to XcodeMetaData. A
 * refresh request reloads each sibling file that the same check accepts by name. The processor has
 * no icon and reports itself as a strong holder of project information.
 */
package com.jetbrains.cidr.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.projectImport.ProjectOpenProcessor;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectOpenProcessor extends ProjectOpenProcessor {

  /**
   * Returns a new processor on each call; no instance is cached.
   */
  @NotNull
  public static XcodeProjectOpenProcessor getInstance() {
    return new XcodeProjectOpenProcessor();
  }

  public String getName() {
    return "Xcode Project";
  }

  public Icon getIcon() {
    return null;
  }

  public boolean canOpenProject(VirtualFile file) {
    return XcodeMetaData.canOpenProject(file);
  }

  @Nullable
  @Override
  public Project doOpenProject(@NotNull VirtualFile virtualFile, @Nullable Project projectToClose, boolean forceOpenInNewFrame) {
    return XcodeMetaData.openProject(virtualFile, projectToClose, forceOpenInNewFrame);
  }

  public boolean isStrongProjectInfoHolder() {
    return true;
  }

  @Override
  public void refreshProjectFiles(final File basedir) {
    // The files looked for sit next to basedir, in its parent directory, and are matched by file
    // name only.
    final File projectDir = basedir.getParentFile();
    final File[] projectFiles = projectDir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(final File dir, final String fileName) {
        return XcodeMetaData.canOpenProject(fileName);
      }
    });

    // listFiles yields null when the directory can't be listed, and then nothing is refreshed.
    // Otherwise the matching files are refreshed synchronously and recursively.
    if (projectFiles != null) {
      LocalFileSystem.getInstance().refreshIoFiles(Arrays.asList(projectFiles), false, true, null);
    }
  }
}
