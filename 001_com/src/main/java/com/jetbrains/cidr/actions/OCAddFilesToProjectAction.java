/*
 * Adds user-chosen files or folders to an Xcode project model. doPerform takes the starting group
 * and folder from the data context, shows a multi-select chooser that hides files belonging to a
 * module, and passes the choice to addFiles. addFiles separates files outside the project base
 * folder (copy candidates) from those inside it, then shows MyDialog for group, targets, copying
 * and folder handling. In one write command it copies if asked, adds each entry through addFile or
 * as a linked project, and updates roots. MyDialog keeps its choices as project user data so they
 * come back next time.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.Consumer;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.actions.quickfixes.OCRegisterHeaderPathFix;
import com.jetbrains.cidr.frameworks.AppleFileType;
import com.jetbrains.cidr.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.RootsSynchronizer;
import com.jetbrains.objc.symbols.FileSymbolTablesCache;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCAddFilesToProjectAction extends OCBaseAddAction {

  /**
   * Per-project user data holding the last checkbox and radio choices; only Boolean.FALSE turns a
   * default off, so an unset key counts as on.
   */
  private static final Key<Boolean> COPY_FILES_KEY = Key.create("COPY_FILES_KEY");
  private static final Key<Boolean> CREATE_GROUPS_KEY = Key.create("CREATE_GROUPS_KEY");

  public OCAddFilesToProjectAction() {
    super("Files...", "Add Files to Xcode project");
  }

  protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, DataContext dataContext) {
    IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if (view == null) {
      return;
    }
    PBXGroup parentGroup = OCDataKeys.GROUP.getData(dataContext);
    final PsiDirectory[] directories = view.getDirectories();
    // Only the first selected directory is used; with none, the project's base folder is the
    // starting point.
    PsiDirectory currentDirectory = directories.length > 0 ? directories[0] : null;
    VirtualFile directoryFile = currentDirectory != null ? currentDirectory.getVirtualFile() : projectFile.getBaseDir();

    // Without a group in the context, the main group and its folder are used, and currentDirectory
    // is cleared so the dialog restores the group rather than a directory.
    if (parentGroup == null) {
      parentGroup = projectFile.getProjectObject().getMainGroup();
      directoryFile = parentGroup != null ? parentGroup.findFile() : null;
      currentDirectory = null;
    }

    if (parentGroup == null || directoryFile == null) return;

    // Allows files and folders with multiple selection; jars are not chosen as such.
    FileChooserDescriptor fileChooserDescriptor = new FileChooserDescriptor(true, true, false, false, false, true) {
      @Override
      public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        // Files already belonging to a module of this project are hidden from the chooser.
        return super.isFileVisible(file, showHiddenFiles) && ModuleUtil.findModuleForFile(file, project) == null;
      }
    };

    final PBXGroup parentGroupFinal = parentGroup;
    final PsiDirectory finalCurrentDirectory = currentDirectory;

    FileChooser.chooseFiles(fileChooserDescriptor, project, directoryFile, new Consumer<List<VirtualFile>>() {
      @Override
      public void consume(List<VirtualFile> files) {
        addFiles(files, projectFile, finalCurrentDirectory, parentGroupFinal, project);
      }
    });
  }

  public static void addFiles(List<VirtualFile> virtualFiles,
                              @NotNull PBXProjectFile projectFile,
                              PsiDirectory currentDirectory,
                              PBXGroup parentGroup,
                              final Project project) {
    // No preselected targets and the dialog's default cancel text.
    addFiles(virtualFiles, projectFile, currentDirectory, parentGroup, null, project,null);
  }

  public static void addFiles(List<VirtualFile> virtualFiles,
                              @NotNull PBXProjectFile projectFile,
                              PsiDirectory currentDirectory,
                              PBXGroup parentGroup,
                              @Nullable final List<String> targets,
                              final Project project,
                              @Nullable String cancelButtonText) {
    VirtualFile projectRoot = projectFile.getBaseDir();
    boolean copyFilesEnabled = false;
    boolean copyFilesSelected = false;

    final List<VirtualFile> filesToAdd = new ArrayList<VirtualFile>();
    final List<VirtualFile> filesToCopy = new ArrayList<VirtualFile>();
    final List<VirtualFile> filesToMove = new ArrayList<VirtualFile>();

    for (VirtualFile file : virtualFiles) {
      // Files that already have a reference in the project are skipped entirely.
      if (projectFile.findReference(file) != null) {
        continue;
      }
      final AppleFileType type = AppleFileTypeManager.getInstance().findFileTypeByFilename(file.getName());
      // For a project-wrapper file type, its parent folder is taken instead of the file itself.
      if (type != null && type.isProjectWrapper()) {
        file = file.getParent();
      }
      // A file outside the base folder enables copying. copyFilesSelected is overwritten each
      // time, so only the last such file counts: a source file followed by a library leaves it
      // false.
      if (!VfsUtilCore.isAncestor(projectRoot, file, false)) {
        copyFilesEnabled = true;
        copyFilesSelected = type == null || !type.isLibrary();
        filesToCopy.add(file);
      } else {
        filesToMove.add(file);
      }
    }
    // When targets are given, they replace the remembered selection as the starting ticks.
    final MyDialog dialog = new MyDialog(projectFile, currentDirectory, parentGroup, copyFilesEnabled, copyFilesSelected, cancelButtonText, filesToCopy.size()) {
      @Override
      protected List<String> getInitialTargets(PBXProjectFile projectFile) {
        return targets != null ? targets : super.getInitialTargets(projectFile); // use pre-selected
      }
    };

    dialog.show();

    ChooseGroupAndTargetsDialog.ChooseGroupResult chosenResult = dialog.getData();
    if (chosenResult == null) return;

    // The chosen group may have no folder of its own, so the nearest ancestor that has one gives
    // the destination folder.
    final PBXReference parentWithFile = chosenResult.group.findPhysicalParent();
    final VirtualFile groupFile = parentWithFile != null ? parentWithFile.findFile() : null;
    final boolean copyFiles = dialog.isCopyFiles();
    final boolean createGroups = dialog.isCreateGroups();

    if (groupFile == null) return;

    // All name clashes are checked before anything is copied, so a clash aborts with nothing
    // changed.
    if (copyFiles) {
      for (VirtualFile file : filesToCopy) {
        VirtualFile destFile = VfsUtil.findRelativeFile(groupFile, file.getName());
        if (destFile != null) {
          Messages.showErrorDialog("File '" + destFile.getPath() + "' already exists", "Error");
          return;
        }
      }
    } else {
      // Without copying, outside files are referenced where they are.
      filesToAdd.addAll(filesToCopy);
    }

    // The copy, the project-model edits and the root update run as one write command.
    new WriteCommandAction(project) {
      @Override
      protected void run(Result result) throws Throwable {
        if (copyFiles) {
          for (VirtualFile file : filesToCopy) {
            try {
              // If a copy fails or yields null, run stops there: files already copied stay on
              // disk, but nothing is added to the project and roots are not updated.
              file = VfsUtil.copy(this, file, groupFile);
            } catch (IOException e) {
              return;
            }
            if (file == null) {
              return;
            }
            filesToAdd.add(file);
          }
        }

        // Files already inside the project folder are referenced in place.
        for (VirtualFile file : filesToMove) {
          filesToAdd.add(file);
        }

        final FileSymbolTablesCache tablesCache = FileSymbolTablesCache.getInstance(project);

        for (VirtualFile file : filesToAdd) {

          // If directory contains a project, add it as a linked project
          VirtualFile xcProjectFile = null;
          // Only the first child with the xcodeproj extension is used.
          for (VirtualFile child : file.getChildren()) {
            final String extension = child.getExtension();
            if (extension != null && extension.equals("xcodeproj")) {
              xcProjectFile = child;
              break;
            }
          }

          // A folder holding an xcodeproj is linked only in groups mode; with folder references
          // the folder is added as a plain entry.
          if (xcProjectFile != null && createGroups) {
            OCAddLinkedProjectAction.addLinkedProjects(new VirtualFile[]{xcProjectFile}, projectFile, project);
          } else {
            addFile(project, file, chosenResult.group, chosenResult.chosenTargets, tablesCache, createGroups);
          }
        }

        RootsSynchronizer.updateRoots(project);
      }
    }.execute();
  }

  private static void addFile(Project project,
                              VirtualFile file,
                              PBXGroup parentGroup,
                              PBXTarget[] targets,
                              FileSymbolTablesCache tablesCache,
                              boolean createGroups) {
    // Edits go through the manipulator of the project file that owns the parent group.
    PBXProjectFileManipulator manipulator = parentGroup.getFile().getManipulator();
    VirtualFile parentGroupFile = parentGroup.findFile();
    // A group with no backing folder gets nothing added.
    if (parentGroupFile == null) return;

    if (file.isDirectory()) {
      if (createGroups) {
        // The directory name goes in the third addGroup argument when the directory sits directly
        // in the group's folder, otherwise in the second.
        boolean isPhysical = parentGroupFile.equals(file.getParent());
        parentGroup = manipulator.addGroup(parentGroup.getSourceTree(),
                                           isPhysical ? null : file.getName(),
                                           isPhysical ? file.getName() : null,
                                           parentGroup);
        // Recursion adds every child under the new group, which then becomes the parent for that
        // subtree.
        for (VirtualFile child : file.getChildren()) {
          // Files the IDE is set to ignore are left out of the new group.
          if (FileTypeManager.getInstance().isFileIgnored(child)) continue;
          addFile(project, child, parentGroup, targets, tablesCache, createGroups);
        }
      } else {
        // A path outside the group folder gets a "../" prefix; the path then has the group's
        // resolved path and "/" put in front of it.
        String relativePath = VfsUtil.getPath(parentGroupFile, file, '/');

        if (!VfsUtilCore.isAncestor(parentGroupFile, file, false)) {
          relativePath = "../" + relativePath;
        }

        // In folder-reference mode the whole directory becomes one reference, and its contents are
        // not walked.
        manipulator.addFile(parentGroup.resolvePath() + "/" + relativePath, targets, parentGroup);
      }
    } else {
      String relativePath = VfsUtil.getPath(parentGroupFile, file, '/');

      if (!VfsUtilCore.isAncestor(parentGroupFile, file, false)) {
        relativePath = "../" + relativePath;
      }

      manipulator.addFile(parentGroup.resolvePath() + "/" + relativePath, targets, parentGroup);
      // Regular files are also entered into the symbol tables cache.
      tablesCache.addFile(file);
      final AppleFileType type = AppleFileTypeManager.getInstance().findFileTypeByFilename(file.getName());
      // Library files are also registered in LIBRARY_SEARCH_PATHS.
      if (type != null && type.isLibrary()) {
        OCRegisterHeaderPathFix.registerSearchPath(project, "LIBRARY_SEARCH_PATHS", file);
      }
    }
  }

  /**
   * Passes init=false to the base constructor so the checkbox and radio buttons exist before its
   * own init() call builds the form through fillControls.
   */
  private static class MyDialog extends ChooseGroupAndTargetsDialog {
    private JCheckBox myCopyFilesCB;
    private JRadioButton myCreateGroupsRB;
    private JRadioButton myCreateFolderReferencesRB;

    public MyDialog(PBXProjectFile projectFile,
                    PsiDirectory currentDirectory,
                    PBXGroup parentGroup,
                    boolean copyEnabled,
                    boolean copySelected,
                    @Nullable String cancelButtonText,
                    int numOfFilesToCopy) {
      super(projectFile, "Add Files", currentDirectory, parentGroup, false);
      myCopyFilesCB = new JCheckBox("Copy the file" + (numOfFilesToCopy > 1 ? "s" : "") + " to the destination group's folder");

      // Ticked only if the file types suggest copying and the user has not unticked it before in
      // this project.
      myCopyFilesCB.setSelected(copySelected && getProject().getUserData(COPY_FILES_KEY) != Boolean.FALSE);
      // Disabled when every new file already lies inside the project folder.
      myCopyFilesCB.setEnabled(copyEnabled);

      myCopyFilesCB.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          getProject().putUserData(COPY_FILES_KEY, myCopyFilesCB.isSelected());
        }
      });

      ButtonGroup group = new ButtonGroup();

      // Groups mode is the default until the user picks folder references.
      boolean createGroups = getProject().getUserData(CREATE_GROUPS_KEY) != Boolean.FALSE;

      myCreateGroupsRB = new JRadioButton("Create groups for folders", createGroups);
      myCreateFolderReferencesRB = new JRadioButton("Create folder references for folders", !createGroups);

      // The ButtonGroup keeps the two radios exclusive, so listening to the groups radio alone is
      // enough to record either choice.
      group.add(myCreateGroupsRB);
      group.add(myCreateFolderReferencesRB);

      myCreateGroupsRB.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          getProject().putUserData(CREATE_GROUPS_KEY, myCreateGroupsRB.isSelected());
        }
      });

      if (cancelButtonText != null) {
        setCancelButtonText(cancelButtonText);
      }

      init();
    }

    @Override
    protected void fillControls(FormBuilder formBuilder) {
      // The base group and target controls come first, then a separator and the copy and folder
      // options.
      super.fillControls(formBuilder);
      formBuilder.addSeparator();
      formBuilder.addLabeledComponent("Destination", myCopyFilesCB, 0);
      formBuilder.addLabeledComponent("Folders", myCreateGroupsRB);
      formBuilder.addLabeledComponent("", myCreateFolderReferencesRB);
    }

    public boolean isCopyFiles() {
      return myCopyFilesCB.isSelected();
    }

    public boolean isCreateGroups() {
      return myCreateGroupsRB.isSelected();
    }

    public boolean isCreateFolderReferences() {
      return myCreateFolderReferencesRB.isSelected();
    }
  }
}
