package com.jetbrains.objc.refactoring;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.actions.XcodeGroupCombo;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Copies or moves files and groups into a group of an Xcode project: the group of the target
 * (a group, or the folder of a physical group), or, without a target, the group the user chooses.
 * The elements the target's project holds are handed over as its references, in one command;
 * files of the disk it does not hold (or another project holds) as files to add to it.
 */
public abstract class OCCopyMoveProcessor {
  /** Adds the files the target project does not hold to the group. */
  protected abstract void doActionForExternalFiles(Project project, PBXProjectFile pbxTarget, List<VirtualFile> notInProjectFiles,
                                                   PBXGroup targetGroup, PsiDirectory dstPsiDirectory);

  /** Copies or moves the references of the target project into the group, whose folder is the directory. */
  protected abstract void doAction(PBXProjectFileManipulator manipulator, PsiDirectory dstPsiDirectory, PBXGroup destinationRef,
                                   List<PBXReference> references);

  public void process(final Project project, PsiElement[] elements, @Nullable PsiElement targetContainer) {
    // The dialog opens only when no target is given.
    final PBXGroup targetGroup = targetContainer != null ? findGroup(project, targetContainer) : chooseGroup(project);
    if (targetGroup == null) {
      // Only a given target that is not a group is reported; cancelling the dialog returns
      // silently.
      if (targetContainer != null) Messages.showErrorDialog("The target is not a group of an Xcode project", "Error");
      return;
    }
    final PBXProjectFile pbxTarget = targetGroup.getFile();
    // May be null; it is handed on to the subclass as is.
    final PsiDirectory dstPsiDirectory = findDirectory(project, targetGroup);

    final List<PBXReference> references = new ArrayList<PBXReference>();
    final List<VirtualFile> notInProjectFiles = new ArrayList<VirtualFile>();
    for (PsiElement each : elements) {
      // A group element never becomes a file to add, even when it is skipped.
      if (each instanceof PbxGroupPsiElement) {
        PBXGroup group = ((PbxGroupPsiElement)each).getGroup();
        // Groups of another project are skipped, and so is the target group itself, so a group is
        // never moved into itself.
        if (group.getFile() == pbxTarget && !group.equals(targetGroup)) references.add(group);
        continue;
      }
      // Elements that are neither files nor folders are skipped.
      VirtualFile file = each instanceof PsiFileSystemItem ? ((PsiFileSystemItem)each).getVirtualFile() : null;
      if (file == null) continue;
      // Looked up only in the target's project; a file held by another project goes in as an
      // external file.
      PBXReference reference = pbxTarget.findReference(file);
      if (reference != null) references.add(reference);
      else notInProjectFiles.add(file);
    }

    if (!references.isEmpty()) {
      // All references change inside one write command; it is named "Move" for copies too.
      new WriteCommandAction(project, "Move") {
        protected void run(Result result) throws Throwable {
          doAction(pbxTarget.getManipulator(), dstPsiDirectory, targetGroup, references);
        }
      }.execute();
    }
    if (!notInProjectFiles.isEmpty()) {
      // Runs outside that command, after the references have been handled.
      doActionForExternalFiles(project, pbxTarget, notInProjectFiles, targetGroup, dstPsiDirectory);
    }
  }

  /**
   * Null when the item may go into the folder under the name, else why not: a folder into itself or
   * a folder inside it, or a name the folder already holds (where a move leaves the item as it is).
   */
  @Nullable
  public static String checkOperationIsValid(PsiFileSystemItem source, @Nullable PsiDirectory destination, String name, boolean copy) {
    // A destination with no virtual file is refused the same way as a missing one.
    if (destination == null || destination.getVirtualFile() == null) return "There is no folder to " + (copy ? "copy" : "move") + " " + name + " to";
    String sourcePath = source.getVirtualFile().getPath();
    String destinationPath = destination.getVirtualFile().getPath();
    // Not strict, so the folder itself counts as its own ancestor: a folder into itself or into
    // any subfolder is refused.
    if (source.isDirectory() && FileUtil.isAncestor(new java.io.File(sourcePath), new java.io.File(destinationPath), false)) {
      return "Cannot " + (copy ? "copy" : "move") + " the folder " + name + " into itself";
    }
    // Checked for copy and move alike.
    if (destination.getVirtualFile().findChild(name) != null) {
      return "The folder " + destinationPath + " already holds " + name;
    }
    return null;
  }

  /** The group of the target: a group's element, or the physical group of a folder. */
  @Nullable
  private static PBXGroup findGroup(Project project, PsiElement target) {
    if (target instanceof PbxGroupPsiElement) return ((PbxGroupPsiElement)target).getGroup();
    if (!(target instanceof PsiDirectory)) return null;
    VirtualFile directory = ((PsiDirectory)target).getVirtualFile();
    for (PBXProjectFile each : XcodeMetaData.getInstance(project).getAllProjects()) {
      PBXGroup group = each.findGroupByPath(directory.getPath());
      // The path lookup must also give back this very directory; the first project that matches
      // wins.
      if (group != null && directory.equals(group.findFile())) return group;
    }
    return null;
  }

  /** The folder of the group: its own for a physical group, else that of the group it lies in. */
  @Nullable
  private static PsiDirectory findDirectory(Project project, PBXGroup group) {
    VirtualFile directory = group.isPhysical() ? group.findFile() : null;
    // A virtual group, or a physical group whose file is not a folder, falls back to the file of
    // its PSI element.
    if (directory == null || !directory.isDirectory()) directory = group.getPsiElement().getVirtualFile();
    return directory == null ? null : PsiManager.getInstance(project).findDirectory(directory);
  }

  /** The group the user chooses among the groups of the project's Xcode projects; null when cancelled. */
  @Nullable
  private static PBXGroup chooseGroup(Project project) {
    final XcodeGroupCombo groups = new XcodeGroupCombo(project);
    DialogWrapper dialog = new DialogWrapper(project, true) {
      {
        // Titled "Move" for copies too.
        setTitle("Move");
        init();
      }

      protected JComponent createCenterPanel() {
        return FormBuilder.createFormBuilder().addLabeledComponent("To group", groups).getPanel();
      }
    };
    dialog.show();
    // Null on cancel; OK with nothing selected may give null as well.
    return dialog.getExitCode() == DialogWrapper.OK_EXIT_CODE ? groups.getSelectedGroup() : null;
  }
}
