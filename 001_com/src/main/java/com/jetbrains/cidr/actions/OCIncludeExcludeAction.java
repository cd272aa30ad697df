/*
 * Toggles whether the selected files, folders or Xcode groups belong to the Xcode project. When
 * every selected item is already in the project scope it offers to remove them; when none is, it
 * offers to add them to a chosen group and targets. Both update and doPerform reduce the selection
 * to one Status through runForDataContext and _do, then pass the collected items to a callback.
 * doPerform runs this twice: a dry run that shows a dialog and stores the answer in one-element
 * arrays, then a real run inside a write command that reads those answers and edits the project
 * file.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.PairFunction;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.actions.quickfixes.OCRegisterHeaderPathFix;
import com.jetbrains.cidr.frameworks.AppleFileType;
import com.jetbrains.cidr.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.projectView.XcodeDeleteElementProvider;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.RootsSynchronizer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCIncludeExcludeAction extends OCBaseAddAction {
  public OCIncludeExcludeAction() {
    super("Exclude from Xcode project...", "Exclude file from Xcode project");
  }

  @Override
  protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, final DataContext dataContext) {
    final IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    // Without an IDE view there is no selection context, so the action does nothing.
    if (view == null) return;

    final PBXGroup currentGroup = OCDataKeys.GROUP.getData(dataContext);
    final PsiDirectory[] ds = view.getDirectories();
    // The first selected directory, if any, preselects the location in the group dialog; it is
    // null when the view has no directories.
    final PsiDirectory currentDirectory = ds.length > 0 ? ds[0] : null;
    // One-element arrays let the dry-run callback pass the user's answers to the second callback,
    // because anonymous classes can only capture final locals.
    final boolean[] confirmed = new boolean[1];
    final ChooseGroupAndTargetsDialog.ChooseGroupResult[] chosen = new ChooseGroupAndTargetsDialog.ChooseGroupResult[1];
    // Dialogs are shown in a dry run, before the write command starts.
    runForDataContext(dataContext, project, projectFile, true, new PairFunction<List<Object>, Status, Boolean>() {
      public Boolean fun(final List<Object> objects, final Status status) {
        if (status == Status.ALL_IN) {
          final String subject = objects.get(0) instanceof VirtualFile ? "file" : "group";
          final String message = String.format("Are you sure you want to exclude %s selected %s%s from the project?",
                                               objects.size(), subject, (objects.size() == 1 ? "" : "s"));
          // showYesNoDialog returns 0 for Yes, so confirmed is true only for that button. For
          // example, three selected files produce "exclude 3 selected files" with the title
          // "Exclude files".
          confirmed[0] = Messages.showYesNoDialog(project, message, String.format("Exclude %s%s", subject, (objects.size() == 1 ? "" : "s")), Messages.getQuestionIcon()) == 0;
        } else if (status == Status.ALL_OUT) {
          final ChooseGroupAndTargetsDialog dialog = new ChooseGroupAndTargetsDialog(projectFile, "Add Files", currentDirectory, currentGroup, true);
          dialog.show();
          // The result of getData is stored as is; the write pass adds nothing when it is null.
          chosen[0] = dialog.getData();
        }
        return null;
      }
    });
    final PairFunction<List<Object>, Status, Boolean> fun = new PairFunction<List<Object>, Status, Boolean>() {
      public Boolean fun(final List<Object> objects, final Status status) {
        final PBXProjectFileManipulator manipulator = projectFile.getManipulator();

        final List<VirtualFile> files = new ArrayList<VirtualFile>();
        switch (status) {
          case ALL_IN:
            // If the user declined the confirmation, nothing is removed.
            if (!confirmed[0]) {
              break;
            }
            for (Object object : objects) {
              if (object instanceof VirtualFile) {
                files.add((VirtualFile)object);
                // Files are removed from the project by path, while groups are removed together
                // with all their children.
                manipulator.remove(((VirtualFile)object).getPath());
              } else if (object instanceof PBXGroup) {
                manipulator.removeGroupAndItsChildren((PBXGroup) object);
              } else {
                // Only VirtualFile and PBXGroup entries reach this point, because _do stores
                // groups as themselves and every other item as its VirtualFile.
                assert false;
              }
            }
            break;
          case ALL_OUT:
            ChooseGroupAndTargetsDialog.ChooseGroupResult data = chosen[0];
            if (data != null) {
              for (Object file : objects) {
                files.add((VirtualFile)file);
                // A directory becomes a new group named after the folder, using that name for both
                // name and path, under the chosen group and in its source tree.
                if (((VirtualFile)file).isDirectory()) {
                  manipulator.addGroup(data.group.getSourceTree(), ((VirtualFile)file).getName(), ((VirtualFile)file).getName(), data.group);
                }
                else {
                  manipulator.addFile(((VirtualFile)file).getPath(), data.chosenTargets, data.group);
                  final AppleFileType type = AppleFileTypeManager.getInstance().findFileTypeByFilename(((VirtualFile)file).getName());
                  // Library file types also have their location registered in
                  // LIBRARY_SEARCH_PATHS.
                  if (type != null && type.isLibrary()) {
                    OCRegisterHeaderPathFix.registerSearchPath(project, "LIBRARY_SEARCH_PATHS", (VirtualFile)file);
                  }
                }
              }
            }
            break;
        }
        return null;
      }
    };
    // A mixed selection matches no case in the callback, so the real pass changes nothing and only
    // resynchronizes the roots.
    runForDataContext(dataContext, project, projectFile, false, fun);
  }

  @Override
  protected void update(AnActionEvent e, @NotNull PBXProjectFile projectFile) {
    final Presentation presentation = e.getPresentation();
    final IdeView view = e.getData(LangDataKeys.IDE_VIEW);
    // Without an IDE view the action is hidden, not just disabled.
    if (view == null) {
      presentation.setEnabled(false);
      presentation.setVisible(false);
      return;
    }
    presentation.setVisible(true);

    // The menu text follows the direction of the toggle: an all-in selection shows Exclude, an
    // all-out one shows Add, and a mixed one disables the action.
    final PairFunction<List<Object>, Status, Boolean> fun = new PairFunction<List<Object>, Status, Boolean>() {
      public Boolean fun(final List<Object> virtualFiles, final Status status) {
        switch (status) {
          case ALL_IN:
            presentation.setEnabled(true);
            presentation.setText("Exclude from Xcode Project...");
            break;
          case ALL_OUT:
            presentation.setEnabled(true);
            presentation.setText("Add to Xcode Project...");
            break;
          default:
            presentation.setEnabled(false);
        }
        return false;
      }
    };
    // runForDataContext returns false when there is neither a PSI file nor a nonempty element
    // array, so the callback never ran and could not set the state.
    if (! runForDataContext(e.getDataContext(), projectFile.getProject(), projectFile, true, fun)) {
      presentation.setEnabled(false);
    }
  }

  /**
   * ALL_IN means every item is in the project scope, ALL_OUT means none is, and MIX means a blend
   * or an item that must not be toggled.
   */
  private enum Status {
    ALL_IN, ALL_OUT, MIX
  }

  /**
   * A single PSI file in the context takes precedence over the element array. The method returns
   * true whenever it hands items to _do, even if _do then returns early.
   */
  private static boolean runForDataContext(final DataContext dataContext, final Project _project,
                                           final PBXProjectFile projectFile,
                                           final boolean dryRun, final PairFunction<List<Object>, Status, Boolean> fun) {
    final PsiFile file = (PsiFile)LangDataKeys.PSI_FILE.getData(dataContext);
    if (file != null) {
      _do(projectFile, fun, _project, dryRun, file);
    } else {
      final PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(dataContext);
      if (elements == null || elements.length <= 0) return false;
      _do(projectFile, fun, _project, dryRun, elements);
    }
    return true;
  }

  private static void _do(@NotNull final PBXProjectFile projectFile, @NotNull final PairFunction<List<Object>, Status, Boolean> fun, final Project project, final boolean dryRun, final Object... objects) {
    if (project == null) return;
    if (objects.length == 0) return;

    // current starts as null, takes the first item's status, and becomes MIX on any later
    // disagreement; once it is MIX it stays MIX. For example, in, in, out gives ALL_IN, ALL_IN,
    // MIX.
    Status current = null;
    final List<Object> files = new ArrayList<Object>();
    for (Object object : objects) {
      VirtualFile vFile = null;
      if (object instanceof PbxGroupPsiElement) {
        // Group PSI wrappers are unwrapped to their PBXGroup so that they are classified as groups
        // rather than as files.
        object = ((PbxGroupPsiElement)object).getGroup();
      }

      if (object instanceof PsiFile) {
        vFile = ((PsiFile)object).getVirtualFile();
      } else if (object instanceof PsiDirectory) {
        vFile = ((PsiDirectory)object).getVirtualFile();
      } else if (object instanceof PsiFileSystemItem) {
        vFile = ((PsiFileSystemItem)object).getVirtualFile();
      } else if (object instanceof PsiElement) {
        // Any other PSI element is represented by the virtual file of its containing file.
        vFile = ((PsiElement)object).getContainingFile().getVirtualFile();
      }

      final Status fileStatus;
      // Linked projects, looked up through the project file's reference for file system items, and
      // frameworks are forced to MIX so they are never toggled.
      if (XcodeDeleteElementProvider.allItemsAreLinkedProjects(new Object[]{object instanceof PsiFileSystemItem ? projectFile.findReference(((PsiFileSystemItem)object).getVirtualFile()) : object})) {
        fileStatus = Status.MIX;
      } else if (XcodeDeleteElementProvider.allItemsAreFrameworks(new Object[]{object})) {
        fileStatus = Status.MIX;
      } else {
        // Groups always count as in the project; every other item is checked against the project
        // scope.
        fileStatus = object instanceof PBXGroup ? Status.ALL_IN : getFileStatus(vFile, projectFile);
      }
      if (current == null) {
        current = fileStatus;
      } else {
        switch (current) {
          case ALL_IN:
            if (fileStatus != Status.ALL_IN) {
              current = Status.MIX;
            }
            break;
          case ALL_OUT:
            if (fileStatus != Status.ALL_OUT) {
              current = Status.MIX;
            }
            break;
          default:
            current = Status.MIX;
        }
      }
      // Each entry is the PBXGroup itself for groups, and the VirtualFile for everything else.
      files.add(object instanceof PBXGroup ? object : vFile);
    }

    if (! dryRun) {
      final Status finalCurrent = current;
      new WriteCommandAction(project, new PsiFile[0]) {
        protected void run(final Result result) throws Throwable {
          fun.fun(files, finalCurrent);
          // Roots are updated after the edits, so later scope checks see the new membership.
          RootsSynchronizer.updateRoots(project);
        }
      }.execute();

    } else {
      fun.fun(files, current);
    }
  }

  private static Status getFileStatus(final VirtualFile file, final PBXProjectFile projectFile) {
    // Membership is decided only by the project scope of the project file's project.
    boolean in = ProjectScope.getProjectScope(projectFile.getProject()).contains(file);
    return in ? Status.ALL_IN : Status.ALL_OUT;
  }
}
