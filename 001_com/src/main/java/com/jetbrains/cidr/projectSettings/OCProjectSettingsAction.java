/*
 * Opens the project settings dialog after choosing which Xcode project to preselect, and shows a
 * ProjectSettingsPanel in a modal dialog whose only button is Close. The choice falls back in
 * order: the project that contains the selected file, then the project file carried by the event's
 * data, then the active build configuration's project. If all three are null, the panel selects
 * its first project.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

public class OCProjectSettingsAction extends AnAction {
  /**
   * One key names both the dialog's saved size and the panel's splitter proportions.
   */
  private static final String DIMENSION_KEY = "projectSettings";

  public OCProjectSettingsAction() {
    super("Project Settings...");
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Project project = getEventProject(e);

    PBXProjectFile toSelect = null;

    final VirtualFile selectedFile = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    if (selectedFile != null) {
      // The loop doesn't stop at a match, so when several projects contain the selected file, the
      // last one listed wins.
      for (PBXProjectFile each : XcodeMetaData.getInstance(project).getAllProjects()) {
        if (VfsUtil.isAncestor(each.getXcodeProjFile(), selectedFile, false)) {
          toSelect = each;
        }
      }
    }

    if (toSelect == null) {
      toSelect = e.getData(OCDataKeys.PROJECT_FILE);
    }

    if (toSelect == null) {
      final BuildConfiguration activeConfig = BuildConfigurationManager.getInstance(project).getActiveConfiguration();
      toSelect = activeConfig == null ? null : activeConfig.getProjectFile();
    }

    final ProjectSettingsPanel panel = new ProjectSettingsPanel(project, toSelect);

    final DialogBuilder builder = new DialogBuilder(project);
    builder.setCenterPanel(panel);
    builder.removeAllActions();
    builder.addActionDescriptor(new DialogBuilder.CloseDialogAction());
    builder.setDimensionServiceKey(DIMENSION_KEY);
    builder.setTitle("Project Settings");
    builder.setPreferedFocusComponent(panel.getPreferredFocusedComponent());

    // Proportions are restored before the dialog is shown and saved after showModal returns, so
    // any resizing done while it was open is kept.
    panel.restoreLayout(DIMENSION_KEY);
    builder.showModal(true);
    panel.saveLayout(DIMENSION_KEY);
  }

  @Override
  public void update(final AnActionEvent e) {
    // Enabled only when the event carries a project.
    e.getPresentation().setEnabled(getEventProject(e) != null);
  }
}
