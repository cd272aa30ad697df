/*
 * Moves files and groups inside an Xcode project model while keeping the disk and the project file
 * in step. doMove builds an anonymous OCCopyMoveProcessor and passes it the elements and the
 * target, and the processor calls back into one of its two hooks. For files not yet in the
 * project, any tree entries that are already registered are removed in one write command, and then
 * the files are added under the destination. For existing references, logical ones are only
 * reparented in the model. Physical ones are moved on disk by the platform's move processor and
 * reparented to the new file once that move completes.
 */
package com.jetbrains.objc.refactoring;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.DocumentReferenceManager;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.refactoring.RefactoringSettings;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.move.moveFilesOrDirectories.MoveFilesOrDirectoriesHandler;
import com.intellij.refactoring.move.moveFilesOrDirectories.MoveFilesOrDirectoriesProcessor;
import com.intellij.util.Processor;
import com.jetbrains.cidr.actions.OCAddFilesToProjectAction;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.List;

/**
 * @noinspection NullableProblems
 */
public class OCMoveHandlerDelegate extends MoveFilesOrDirectoriesHandler
{
  /**
   * callback may be null. It fires once for each reference whose physical move completes, so a
   * move of several files can trigger it several times, and it never fires for model-only
   * reparenting.
   */
  public void doMove(final Project project, final PsiElement[] elements, final PsiElement targetContainer, final MoveCallback callback) {

    new OCCopyMoveProcessor() {
      @Override
      protected void doActionForExternalFiles(Project project, final PBXProjectFile pbxTarget,
                                              final List<VirtualFile> notInProjectFiles,
                                              PBXGroup targetGroup, final PsiDirectory dstPsiDirectory) {
        final XcodeMetaData metaData = XcodeMetaData.getInstance(project);
        final PBXProjectFileManipulator manipulator = pbxTarget.getManipulator();
        // The removal runs as a write command and finishes before addFiles runs, so entries
        // already registered at these paths are gone by the time the files are added again.
        new WriteCommandAction(project, new PsiFile[0]) {
          protected void run(final Result result) throws Throwable {
            for (VirtualFile file : notInProjectFiles) {
              //noinspection unchecked
              VfsUtil.processFilesRecursively(file, new Processor<VirtualFile>() {
                @Override
                public boolean process(VirtualFile vFile) {
                  if (metaData.isInProject(vFile)) {
                    manipulator.remove(vFile.getPath());
                  }
                  return true;
                }
              });
            }
          }
        }.execute();
        ProjectUtil.focusProjectWindow(project, true);
        OCAddFilesToProjectAction.addFiles(notInProjectFiles, pbxTarget, dstPsiDirectory, targetGroup, project);
      }

      @Override
      protected void doAction(final PBXProjectFileManipulator manipulator,
                              final PsiDirectory dstPsiDirectory,
                              final PBXGroup destinationRef,
                              final List<PBXReference> references) {
        for (final PBXReference sourceRef : references) {
          // A disk move is needed only when both source and destination are physical. If either
          // one is logical, the reference is just reparented in the project model and the disk is
          // left alone.
          if (!(sourceRef.isPhysical() && destinationRef.isPhysical())) {
            manipulator.changeParent(sourceRef, destinationRef, true);
            continue;
          }

          final PsiFileSystemItem sourceElement = sourceRef.findPsiElement();
          // A reference with no PSI element is skipped: it is neither moved nor reparented, and
          // the callback does not fire for it.
          if (sourceElement == null) continue;

          // A null result means the move is allowed. Any other value is the message shown or
          // bypassed below.
          final String errorMessage = checkOperationIsValid(sourceElement, dstPsiDirectory, sourceElement.getName(), false);
          if (errorMessage == null) {
            // Each reference gets its own processor and completion callback, and the reference
            // search follows the user's refactoring setting.
            new MoveFilesOrDirectoriesProcessor(project, new PsiElement[]{sourceElement},
                                                dstPsiDirectory,
                                                RefactoringSettings.getInstance().MOVE_SEARCH_FOR_REFERENCES_FOR_FILE,
                                                false,
                                                false,
                                                new MoveCallback() {
                                                  @Override
                                                  public void refactoringCompleted() {
                                                    // mark the target directory change as non-undoable
                                                    final VirtualFile vFile = dstPsiDirectory.getVirtualFile();
                                                    final DocumentReference ref = DocumentReferenceManager.getInstance().create(vFile);
                                                    // The change is registered as non-undoable against
                                                    // the destination directory's document reference.
                                                    UndoManager.getInstance(project).nonundoableActionPerformed(ref, true);

                                                    //fix files project location
                                                    PsiFileSystemItem newFileOrDir = sourceElement.isDirectory()
                                                                                     ? dstPsiDirectory.findSubdirectory(sourceElement.getName())
                                                                                     : dstPsiDirectory.findFile(sourceElement.getName());

                                                    // The moved item is looked up under its old name in
                                                    // the destination. If it is not found, the model
                                                    // keeps its old parent, but the callback still
                                                    // fires.
                                                    if (newFileOrDir != null) {
                                                      final VirtualFile newFile = newFileOrDir.getVirtualFile();
                                                      manipulator.changeParent(sourceRef, newFile, destinationRef);
                                                    }
                                                    if (callback != null) {
                                                      callback.refactoringCompleted();
                                                    }
                                                  }
                                                }, null).run();
          }
          else {
            // If the move is invalid and the Xcode directory view is active, the error is shown
            // later on the event thread. In any other view, the code falls back to a model-only
            // reparent, so the item changes group while its files stay where they are.
            if ("DirectoryView.Xcode".equals(ProjectView.getInstance(project).getCurrentViewId())) {
              ApplicationManager.getApplication().invokeLater(new Runnable() {
                public void run() {
                  Messages.showErrorDialog(errorMessage, "Error");
                }
              });
            } else {
              manipulator.changeParent(sourceRef, destinationRef, true);
            }
          }
        }
      }
    }.process(project, elements, targetContainer);
  }
}
