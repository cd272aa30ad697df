/*
 * Drives creation of new source files whose kind, names and texts come from the subclass.
 * performAction asks for a name in an input dialog; the dialog stays open on a blank name or on a
 * name whose generated files already exist in the directory. In one write command it writes each
 * entry from getFileTexts as a file, collects the PSI files it finds, and registers the files with
 * the Xcode project. The auxiliary runnables run only after that command, so they can read
 * getCreatedElements and getSelectedName. The lists are never cleared, so a second performAction
 * on the same instance adds to what the first collected.
 */
package com.jetbrains.cidr.actions.newFile;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates new source files of one kind (a category, a protocol) next to a file: asks for the name,
 * writes the files, adds them to the Xcode group and targets of that file, then runs the auxiliary
 * actions its caller added (which may read the created elements and the chosen name).
 */
public abstract class OCNewFileActionBase {
  /**
   * Filled only through addAuxAction and run in insertion order once the write command has
   * finished.
   */
  private final List<Runnable> myAuxActions = new ArrayList<Runnable>();
  /**
   * Gets one entry per created file that PsiManager resolves to a PSI file, in creation order.
   */
  private final List<PsiElement> myCreatedElements = new ArrayList<PsiElement>();
  /**
   * The trimmed name the dialog accepted; it stays null until a name has been accepted.
   */
  private String mySelectedName;

  /**
   * The kind of the files, as the dialog names it, e.g. "Category".
   */
  protected abstract String getKind();

  /**
   * The file names and texts for the chosen name, in creation order.
   */
  protected abstract Map<String, String> getFileTexts(@NotNull String name, @Nullable PsiFile contextFile);

  public void addAuxAction(@NotNull Runnable action) {
    myAuxActions.add(action);
  }

  public List<PsiElement> getCreatedElements() {
    return myCreatedElements;
  }

  public String getSelectedName() {
    return mySelectedName;
  }

  /**
   * With no group given, the files join the group that holds the context file.
   */
  public void performAction(@NotNull final Project project, @NotNull final PsiDirectory directory, @Nullable final PsiFile contextFile,
                            @Nullable final PBXGroup group) {
    // The validator calls getFileTexts with the trimmed input only to learn the file names, e.g.
    // for a protocol named Foo it checks whether Foo.h already exists in the directory.
    final String name = Messages.showInputDialog(project, "Enter a new " + getKind().toLowerCase() + " name", "New " + getKind(),
                                                 Messages.getQuestionIcon(), "", new InputValidator() {
      public boolean canClose(String inputString) {
        if (inputString.trim().isEmpty()) return false;
        for (String each : getFileTexts(inputString.trim(), contextFile).keySet()) {
          if (directory.getVirtualFile().findChild(each) != null) {
            Messages.showErrorDialog("File '" + each + "' already exists", "New " + getKind());
            return false;
          }
        }
        return true;
      }
    });
    // Null means the dialog was cancelled: no file is written and no auxiliary action runs.
    if (name == null) return;
    // Trimmed again because the dialog returns the raw input, while the validator checked the
    // trimmed form.
    mySelectedName = name.trim();
    new WriteCommandAction(project, "New " + getKind()) {
      @Override
      protected void run(Result result) throws Throwable {
        List<VirtualFile> created = new ArrayList<VirtualFile>();
        // The map's iteration order is the creation order, e.g. a category's .h before its .m.
        for (Map.Entry<String, String> each : getFileTexts(mySelectedName, contextFile).entrySet()) {
          File file = new File(directory.getVirtualFile().getPath(), each.getKey());
          // The empty file is created on disk first so the refresh can find it; the text is then
          // written through the virtual file system.
          file.createNewFile();
          VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
          VfsUtil.saveText(virtualFile, each.getValue());
          created.add(virtualFile);
          PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
          // A file without a PSI view is still added to the project but is not listed as a created
          // element.
          if (psiFile != null) myCreatedElements.add(psiFile);
        }
        // Runs inside the same write command as the file creation.
        addToProject(project, created, contextFile, group);
      }
    }.execute();
    // Runs outside the write command, after the files and project entries exist.
    for (Runnable each : myAuxActions) each.run();
  }

  /**
   * Does nothing when neither the group nor the context file leads to an Xcode project file, or
   * when no parent group can be found.
   */
  private static void addToProject(Project project, List<VirtualFile> files, @Nullable PsiFile contextFile, @Nullable PBXGroup group) {
    VirtualFile context = contextFile == null ? null : contextFile.getVirtualFile();
    // An explicit group decides the project file; otherwise it is the project that contains the
    // context file.
    PBXProjectFile projectFile = group != null ? group.getFile() : context == null ? null : XcodeMetaData.getInstance(project).findContainingProject(context);
    if (projectFile == null) return;
    PBXReference reference = context == null ? null : projectFile.findReference(context);
    // With no explicit group, the new files go into the group that is the parent of the context
    // file's reference.
    PBXGroup parent = group != null ? group : reference != null && reference.getParent() instanceof PBXGroup ? (PBXGroup)reference.getParent() : null;
    if (parent == null) return;
    // Targets come from the context file's reference only when it is a file reference; otherwise
    // the files are added to no target, e.g. when only a group was given.
    List<PBXTarget> targets = reference instanceof PBXFileReference ? PBXProject.<PBXTarget>getTargetsForFileReference((PBXFileReference)reference, null)
                                                                     : new ArrayList<PBXTarget>();
    for (VirtualFile each : files) {
      // Each new file is added under the same parent group and to the same targets.
      projectFile.getManipulator().addFile(each.getPath(), targets.toArray(new PBXTarget[targets.size()]), parent);
    }
  }
}
