/*
 * Renames Xcode project groups and elements that live in files outside the project, and hands
 * every other rename to the platform handler. Both invoke overloads try the group path first, then
 * the external-file path, then fall back to super. Each helper returns true once it has dealt with
 * the request, which includes showing an error or the user cancelling. A group rename edits the
 * project model and, for a physical group, its directory. It does this inside one write command
 * that is marked non-undoable for the project file.
 */
package com.jetbrains.objc.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.DocumentReferenceManager;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameDialog;
import com.jetbrains.cidr.actions.OCNewGroupAction;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProject;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXVariantGroup;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class OCRenameHandler extends PsiElementRenameHandler {

  @Override
  public boolean isAvailableOnDataContext(final DataContext dataContext) {
    final PsiElement element = LangDataKeys.PSI_ELEMENT.getData(dataContext);
    final PsiFile file = LangDataKeys.PSI_FILE.getData(dataContext);
    // Group elements always qualify; otherwise the file must be outside the project and not
    // claimed by the in-place handler, so the two handlers don't compete for the same context.
    return (element instanceof PbxGroupPsiElement)
      || (file != null &&
       !file.getManager().isInProject(file) &&
       !(new OCInplaceRenameHandler().isAvailableOnDataContext(dataContext)));
  }

  /**
   * Returns false only when there is no usable group (a non-group element, a null group or a
   * non-group parent), so the caller can try other paths.
   */
  private static boolean renameGroup(final DataContext dataContext, final Project project) {
    final PsiElement element = LangDataKeys.PSI_ELEMENT.getData(dataContext);
    if (!(element instanceof PbxGroupPsiElement)) return false;

    final PBXGroup group = ((PbxGroupPsiElement)element).getGroup();
    if (group == null) return false;

    if (group.isMainGroup()) {
      Messages.showErrorDialog("Can't rename the project main group", "Unable to Rename");
      return true;
    }

    final PBXProject projectObject = group.getFile().getProjectObject();

    final PBXReference parent = group.getParent();
    if (!(parent instanceof PBXGroup)) return false;

    // A direct child of the main group whose display name matches a target is treated as that
    // target's main group and refused.
    if (((PBXGroup)parent).isMainGroup() && projectObject.findTarget(group.getDisplayName(), null) != null) {
      Messages.showErrorDialog("Can't rename the target main group", "Unable to Rename");
      return true;
    }

    final Pair<String, Boolean> pair = OCNewGroupAction.getNewGroupName(false, true, (PBXGroup)parent, group.getDisplayName());
    // A null pair means the name dialog was cancelled; only pair.first, the new name, is used.
    if (pair == null) return true;

    final String newName = pair.first;

    // Looked up before the model is renamed below; it stays null for non-physical groups, and then
    // no directory is renamed.
    final VirtualFile groupFile = group.isPhysical() ? group.findFile() : null;

    new WriteCommandAction(project, "Rename the Group") {
      @Override
      protected void run(final Result result) throws Throwable {
        try {
          final VirtualFile projectFile = group.getFile().getPBXProjFile();
          final DocumentReference ref = DocumentReferenceManager.getInstance().create(projectFile);
          // Marks the project file as changed by a non-undoable action, so undo does not try to
          // step back over this rename.
          UndoManager.getInstance(project).nonundoableActionPerformed(ref, true);

          // files of a variant group carry the group's name, so they are renamed along with it
          if (group instanceof PBXVariantGroup) {
            for (PBXReference ref2 : group.getChildren()) {
              if (ref2 instanceof PBXFileReference) {
                final VirtualFile file2 = ref2.findFile();
                // Only child files named exactly like the group are renamed, and this runs before
                // the model rename so group.getName() still returns the old name.
                if (file2 != null && file2.getName().equals(group.getName())) {
                  final PsiFile f = PsiManager.getInstance(project).findFile(file2);
                  if (f != null) {
                    f.setName(newName);
                  }
                }
              }
            }
          }

          group.getFile().getManipulator().rename(group, newName);

          if (groupFile != null) {
            // The data context is passed as the requestor of the file-system rename.
            groupFile.rename(dataContext, newName);
          }
        }
        catch (IOException e) {
          // A failure here leaves any earlier renames of variant files or of the model in place.
          Messages.showErrorDialog("Failed to rename the group \"" + group.getDisplayName() + "\"", "Error");
        }
      }
    }.execute();

    return true;
  }

  private static boolean renameExternalElement(@NotNull Project project,
                                               Editor editor,
                                               PsiFile file,
                                               DataContext dataContext) {
    // Applies only to files outside the project that are also not in the Xcode libraries; library
    // files fall through to the platform handler.
    if (file != null && !PsiManager.getInstance(project).isInProject(file) &&
        !XcodeMetaData.getInstance(project).isInLibraries(file.getVirtualFile())) {
      PsiElement element = getElement(dataContext);
      if (element == null) {
        return false;
      }
      PsiElement nameSuggestionContext = null;
      if (editor != null) {
        editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
        // The element at the caret is used as context for name suggestions in the dialog.
        nameSuggestionContext = InjectedLanguageUtil.findElementAtNoCommit(file, editor.getCaretModel().getOffset());
      }
      String message = "File \"" + file.getName() + "\" not in project. Some of the usages couldn't be found.\n" +
                       "Would you like to proceed the rename?";
      // Any answer but Yes still returns true, so the rename is abandoned instead of passed on to
      // super.
      if (Messages.showYesNoDialog(project, message, "Rename", Messages.getWarningIcon()) != Messages.YES) return true;
      OCRenameProcessor processor = new OCRenameProcessor();
      RenameDialog dialog = processor.createRenameDialog(project, element, nameSuggestionContext, editor);
      dialog.show();
      return true;
    }
    return false;
  }

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file, final DataContext dataContext) {
    // Group handling is tried before the external-file check, since a group element would
    // otherwise reach the platform handler.
    if (renameGroup(dataContext, project)) return;
    if (renameExternalElement(project, editor, file, dataContext)) return;

    super.invoke(project, editor, file, dataContext);
  }

  @Override
  public void invoke(@NotNull final Project project, @NotNull final PsiElement[] elements, final DataContext dataContext) {
    final Editor editor = PlatformDataKeys.EDITOR.getData(dataContext);

    if (renameGroup(dataContext, project)) return;
    // Only a single element goes the external path, using its containing file; the editor may be
    // null here, which skips caret scrolling and name suggestion.
    if (elements.length == 1 && renameExternalElement(project, editor, elements[0].getContainingFile(), dataContext)) return;
    super.invoke(project, elements, dataContext);
  }
}
