/*
 * Action that opens the new-file wizard for the current project and creates the file when the user
 * confirms. It is enabled only for an initialized project. The wizard receives the selected Xcode
 * group, or, when none is selected, the selected virtual file.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;

import static com.jetbrains.cidr.OCBundle.message;

public class NewXcodeFileAction extends AnAction implements DumbAware {
  public NewXcodeFileAction() {
    super(message("create.fromTemplate.title"), message("create.fromTemplate.description"), null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    // The same condition that update uses for enabling; without an initialized project nothing
    // happens.
    if (project == null || !project.isInitialized()) {
      return;
    }

    VirtualFile file = null;
    final PBXGroup group = OCDataKeys.GROUP.getData(e.getDataContext());
    // A selected group takes precedence and file stays null, so the wizard gets the file only when
    // no group is selected.
    if (group == null) {
      file = PlatformDataKeys.VIRTUAL_FILE.getData(e.getDataContext());
    }

    final NewXcodeFileWizard dialog = new NewXcodeFileWizard(group, file, project);
    dialog.show();
    // createFile runs only on OK; cancelling or closing the dialog creates nothing.
    if (DialogWrapper.OK_EXIT_CODE == dialog.getExitCode()) {
      dialog.createFile();
    }
  }

  @Override
  public void update(AnActionEvent e) {
    final Presentation presentation = e.getPresentation();
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    // Because the action is DumbAware, this check also runs while indexing is in progress.
    presentation.setEnabled(project != null && project.isInitialized());
  }
}
