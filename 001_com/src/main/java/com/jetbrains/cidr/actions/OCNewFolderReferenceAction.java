/*
 * Creates a folder on disk under the single selected directory. When that directory is an Xcode
 * group, it also adds the new folder to that group as a reference. update enables the action only
 * for a project with exactly one selected directory, and doPerform repeats that check before
 * asking for a name.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.actions.CreateDirectoryOrPackageHandler;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;

import org.jetbrains.annotations.NotNull;

public class OCNewFolderReferenceAction extends OCBaseAddAction {
  public OCNewFolderReferenceAction() {
    super("Folder with Reference", "Create the new Folder and the Folder Reference");
  }

  @Override
  public void update(final AnActionEvent e) {
    super.update(e);
    final PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(e.getDataContext());
    // Enabled only when a project is present and the selection is exactly one directory.
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.PROJECT) != null && elements != null && elements.length == 1 && elements[0] instanceof PsiDirectory);
  }

  @Override
  protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, final DataContext dataContext) {
    final PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(dataContext);
    if (elements == null || elements.length != 1 || !(elements[0] instanceof PsiDirectory)) return;

    final PsiDirectory parent = (PsiDirectory)elements[0];
    // The handler serves as the dialog's input validator and creates the directory once a name is
    // accepted; getCreatedElement then returns it, and null if nothing was created.
    final CreateDirectoryOrPackageHandler validator = new CreateDirectoryOrPackageHandler(project, parent, true, "\\/");
    Messages.showInputDialog(project, "Enter a new folder name", "New Folder", Messages.getQuestionIcon(), "", validator);
    final PsiDirectory directory = validator.getCreatedElement();

    // A plain directory that is not a group gets the folder on disk only, with no project change.
    if (directory != null && parent instanceof PbxGroupPsiElement) {
      final PBXGroup parentGroup = ((PbxGroupPsiElement) parent).getGroup();
      final PBXProjectFileManipulator manipulator = parentGroup.getFile().getManipulator();
      new WriteCommandAction(project, new PsiFile[0]) {
        protected void run(final Result result) throws Throwable {
          // The folder is added by path with no targets, inside a write command because this
          // modifies the project file.
          manipulator.addFile(directory.getVirtualFile().getPath(), new PBXTarget[0], parentGroup);
        }
      }.execute();
    }
  }
}
