package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the actions that change an Xcode project: available where the context holds a project
 * and its Xcode project file; the subclass does the change.
 */
public abstract class OCBaseAddAction extends AnAction {
  protected OCBaseAddAction(String text, String description) {
    super(text, description, null);
  }

  @Override
  public void update(AnActionEvent e) {
    PBXProjectFile projectFile = e.getData(OCDataKeys.PROJECT_FILE);
    // Both the project and its Xcode project file must be in the context. Without either, the
    // action is unavailable.
    boolean available = e.getData(PlatformDataKeys.PROJECT) != null && projectFile != null;
    e.getPresentation().setEnabled(available);
    // The action is hidden as well as disabled, so it does not appear at all outside an Xcode
    // project.
    e.getPresentation().setVisible(available);
    // This runs after the defaults are set, so whatever a subclass sets here wins.
    if (available) update(e, projectFile);
  }

  /**
   * Further checks of a subclass once a project file is in the context.
   */
  protected void update(AnActionEvent e, @NotNull PBXProjectFile projectFile) {
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);
    PBXProjectFile projectFile = e.getData(OCDataKeys.PROJECT_FILE);
    // Checked again because this context is not the one update saw, and either value may be
    // missing.
    if (project == null || projectFile == null) return;
    doPerform(project, projectFile, e.getDataContext());
  }

  protected abstract void doPerform(@NotNull Project project, @NotNull PBXProjectFile projectFile, DataContext dataContext);
}
