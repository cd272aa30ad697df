/*
 * Offers to add a directory to the USER_HEADER_SEARCH_PATHS build setting of every build
 * configuration belonging to the active configuration's target. The path is computed once, at
 * construction, by getPathToAdd. The quick fix and invokeWithQuestion both hand it to
 * doAddSetting; registerSearchPath computes its own path for any setting name. getPathToAdd yields
 * null when nothing needs adding, and a null path makes every entry point do nothing.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.execution.HeadersSearchPath;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCRegisterHeaderPathFix extends OCQuickFix {
  private static final String OPTION = "USER_HEADER_SEARCH_PATHS";
  /**
   * Null when there is no active configuration, when the header is already covered, or when no
   * relative path can be formed; isAvailable and invokeWithQuestion both depend on this.
   */
  private String myPathToAdd;

  public OCRegisterHeaderPathFix(PBXProjectFile linkedProject, VirtualFile virtualFile) {
    // Uses the linked project's base directory, not the header's own directory, as the path to
    // register.
    myPathToAdd = getPathToAdd(linkedProject.getProject(), linkedProject.getBaseDir(), virtualFile);
  }

  @Override
  protected String getTextInternal() {
    return "Add " + myPathToAdd + " to " + OPTION;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Modify " + OPTION;
  }

  @Override
  protected boolean isAvailable() {
    return myPathToAdd != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    doAddSetting(file.getProject(), OPTION, myPathToAdd);
    DaemonCodeAnalyzer.getInstance(file.getProject()).restart(file);
  }

  @Override
  public boolean startInWriteAction() {
    // False because doAddSetting opens its own write action, and invokeWithQuestion must show a
    // dialog before any write.
    return false;
  }

  /**
   * Returns null when there is no active configuration, when the file's directory already equals a
   * search path or lies under a recursive one, or when VfsUtil.getPath finds no relative path from
   * the configuration file to baseDir. Otherwise the result is "${PROJECT_DIR}/" followed by that
   * relative path, joined with '/'.
   */
  @Nullable
  private static String getPathToAdd(Project project, VirtualFile baseDir, @Nullable VirtualFile virtualFile) {
    BuildConfiguration config = BuildConfigurationManager.getInstance(project).getActiveConfiguration();
    if (config == null) {
      return null;
    }

    for (HeadersSearchPath path : config.getAllHeaderSearchPaths()) {
      // A null virtualFile, as passed by registerSearchPath, skips this coverage check entirely.
      if (virtualFile != null && (FileUtil.pathsEqual(path.getFile().getPath(), virtualFile.getParent().getPath()) ||
                                   (path.isRecursive() && VfsUtil.isAncestor(path.getFile(), new File(virtualFile.getPath()), true)))) {
        return null;
      }
    }

    StringBuilder path = new StringBuilder("${PROJECT_DIR}/");

    VirtualFile root = config.getConfiguration().getFile().getVirtualFile();
    String relativePath = VfsUtil.getPath(root, baseDir, '/');
    if (relativePath == null) return null;
    path.append(relativePath);
    return path.toString();
  }

  public void invokeWithQuestion(Project project) {
    if (myPathToAdd == null) return;
    int result = Messages.showYesNoDialog("Do you want to " + StringUtil.decapitalize(getTextInternal()) + "?", "Modify search paths", Messages.getQuestionIcon());
    // Only the Yes answer, 0, goes on to write the setting.
    if (result != 0) return;
    doAddSetting(project, OPTION, myPathToAdd);
  }

  /**
   * Appends path to the named setting in each build configuration of the active configuration's
   * target, all within one write action; it does nothing without an active configuration.
   */
  private static void doAddSetting(final Project project, final String pathSetting, final String path) {
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        BuildConfiguration config = BuildConfigurationManager.getInstance(project).getActiveConfiguration();
        if (config != null) {
          ContainerUtil.process(config.getTarget().getBuildConfigurations(), new Processor<XCBuildConfiguration>() {
            @Override
            public boolean process(XCBuildConfiguration configuration) {
              BuildSetting setting = configuration.getBuildSetting(pathSetting);
              setting.appendUnresolvedPathList(path, true);
              configuration.setBuildSetting(setting);
              // Returning true lets the processor continue through every configuration.
              return true;
            }
          });
        }
      }
    });
  }

  /**
   * Uses the file's parent directory as the base and passes no header, so the path is added
   * whenever a relative path can be formed.
   */
  public static void registerSearchPath(final Project project, final String pathSetting, VirtualFile file) {
    final String path = getPathToAdd(project, file.getParent(), null);
    if (path != null) {
      doAddSetting(project, pathSetting, path);
    }
  }
}
