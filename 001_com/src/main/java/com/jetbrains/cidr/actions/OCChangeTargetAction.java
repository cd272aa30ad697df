/*
 * Lets the user change which targets of an Xcode project the selected files belong to. doPerform
 * maps the selected PSI elements to file references and works out which target names all the files
 * share and which only some of them have. It shows a dialog seeded with those two lists and
 * applies the result in a single write command. update uses the same mapping, so the action is
 * enabled only when every selected element is a file with a file reference in the project.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXProject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCChangeTargetAction extends OCBaseAddAction {
  public OCChangeTargetAction() {
    super("Manage Targets...", "Change target membership of the file");
  }

  @Override
  protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, DataContext context) {
    final PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(context);
    if (elements == null) return;

    final List<PBXFileReference> files = getFileReferences(projectFile, elements);
    if (files.isEmpty()) return;

    final List<String> initialTargets = new ArrayList<String>();
    final List<String> ambiguousTargets = new ArrayList<String>();
    // Fills both lists in place; the first receives the names shared by every file, the second the
    // names held by only some of them.
    getTargetsForFiles(files, initialTargets, ambiguousTargets);

    // The anonymous dialog turns off the group component and selectTargetIfEmpty and returns the
    // precomputed lists instead of reading them from the project.
    final ChooseGroupAndTargetsDialog dialog = new ChooseGroupAndTargetsDialog(projectFile, "Manage Targets", null, null, true, true) {
      @Override
      protected boolean showGroupComponent() {
        return false;
      }

      @Override
      protected boolean selectTargetIfEmpty() {
        return false;
      }

      @Override
      protected List<String> getInitialTargets(PBXProjectFile projectFile) {
        return initialTargets;
      }

      @Override
      protected List<String> getAmbiguousTargets(PBXProjectFile projectFile) {
        return ambiguousTargets;
      }
    };
    dialog.show();

    final ChooseGroupAndTargetsDialog.ChooseGroupResult chosenResult = dialog.getData();
    // A null result means nothing is changed.
    if (chosenResult != null) {
      new WriteCommandAction(project, "Manage Targets") {
        @Override
        protected void run(Result result) throws Throwable {
          setTargetsForFiles(projectFile, files, Arrays.asList(chosenResult.chosenTargets), Arrays.asList(chosenResult.ambiguousTargets));
        }
      }.execute();
    }
  }

  /**
   * initialTargets ends up as the intersection of all files' target names, and ambiguousTargets as
   * their union minus that intersection. Example: files with {App, Tests} and {App} give initial
   * [App] and ambiguous [Tests]. Because ambiguousTargets is a list, a name held by several but
   * not all files stays in it more than once, while removeAll drops every copy of a shared name.
   */
  private static void getTargetsForFiles(final List<PBXFileReference> files,
                                  final List<String> initialTargets,
                                  final List<String> ambiguousTargets) {
    boolean isFirst = true;
    for (PBXFileReference file : files) {
      final List<PBXTarget> targets = PBXProject.getTargetsForFileReference(file, null);
      final List<String> targetNames = ContainerUtil.map(targets, new Function<PBXTarget, String>() {
        @Override
        public String fun(PBXTarget pbxTarget) {
          return pbxTarget.getName();
        }
      });
      if (isFirst) {
        initialTargets.addAll(targetNames);
      }
      else {
        initialTargets.retainAll(targetNames);
      }
      ambiguousTargets.addAll(targetNames);
      isFirst = false;
    }
    ambiguousTargets.removeAll(initialTargets);
  }

  /**
   * For each file, adds the chosen targets it lacks and removes the current targets that are
   * neither chosen nor ambiguous, so a target left ambiguous keeps each file's existing
   * membership. Example: current {App, Tests}, chosen [App, Lib] and ambiguous [Tests] give
   * additions [Lib] and no removals.
   */
  private static void setTargetsForFiles(PBXProjectFile projectFile, 
                                         List<PBXFileReference> files, 
                                         final List<PBXTarget> chosenTargets,
                                         final List<PBXTarget> ambiguousTargets) {
    final PBXProjectFileManipulator manipulator = projectFile.getManipulator();
    for (PBXFileReference file : files) {
      // Copied into a new list because removeAll below changes it.
      final List<PBXTarget> curTargets = new ArrayList<PBXTarget>(PBXProject.getTargetsForFileReference(file, null));
      final List<PBXTarget> newTargets = new ArrayList<PBXTarget>(chosenTargets);
      // newTargets must be computed before curTargets is trimmed, since it needs the file's full
      // current membership.
      newTargets.removeAll(curTargets);
      curTargets.removeAll(chosenTargets);
      curTargets.removeAll(ambiguousTargets);
      // Removals are applied before additions for each file.
      manipulator.removeTargetsForReference(file, curTargets);
      manipulator.addTargetsForReference(file, newTargets);
    }
  }

  @Override
  protected void update(final AnActionEvent e, @NotNull final PBXProjectFile projectFile) {
    final Presentation presentation = e.getPresentation();
    final PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(e.getDataContext());
    presentation.setEnabled(elements != null && !getFileReferences(projectFile, elements).isEmpty());
  }

  /**
   * All or nothing: any element that is not a PsiFile, or whose virtual file does not map to a
   * PBXFileReference, makes the whole result empty. An empty array also yields an empty list, so
   * update disables the action and doPerform returns early.
   */
  private static List<PBXFileReference> getFileReferences(PBXProjectFile projectFile, PsiElement[] elements) {
    final List<PBXFileReference> result = new ArrayList<PBXFileReference>();
    for (PsiElement element : elements) {
      if (!(element instanceof PsiFile)) return Collections.emptyList();
      final PBXReference reference = projectFile.findReference(((PsiFile)element).getVirtualFile());
      if (!(reference instanceof PBXFileReference)) return Collections.emptyList();
      result.add((PBXFileReference)reference);
    }
    return result;
  }
}
