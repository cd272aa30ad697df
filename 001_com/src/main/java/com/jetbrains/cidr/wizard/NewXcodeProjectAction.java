/*
 * Menu action that opens the new Xcode project wizard when Xcode is installed. It creates the
 * project only when the wizard's exit code equals Messages.YES. Otherwise it shows a message that
 * includes Xcode's expected base path. DumbAware keeps the action usable during indexing.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.Xcode;

public class NewXcodeProjectAction extends AnAction implements DumbAware {
  public NewXcodeProjectAction() {
    super("New Project", "Create a new Xcode Project", AllIcons.General.CreateNewProject);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    if (Xcode.isInstalled()) {
      NewXcodeProjectWizard wizard = new NewXcodeProjectWizard();
      wizard.show();
      if (Messages.YES == wizard.getExitCode()) {
        wizard.createProject();
      }
    }
    else {
      Messages.showInfoMessage(OCBundle.message("settings.xcode.notFound", Xcode.getBasePath()),
                               OCBundle.message("settings.xcode.notFound.title"));
    }
  }
}
