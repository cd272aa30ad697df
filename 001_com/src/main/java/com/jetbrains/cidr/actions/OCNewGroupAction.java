package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;

import java.awt.GraphicsEnvironment;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a group in the Xcode project under the group of the context (the main group when there
 * is none), optionally with a folder of the same name.
 */
public class OCNewGroupAction extends OCBaseAddAction {
  public OCNewGroupAction() {
    super("Group", "Create a new group in the Xcode project");
  }

  @Override
  protected void doPerform(@NotNull Project project, @NotNull PBXProjectFile projectFile, DataContext dataContext) {
    PBXGroup group = OCDataKeys.GROUP.getData(dataContext);
    // A group from another project file is not used. The new group then goes into this file's main
    // group.
    final PBXGroup parent = group != null && group.getFile() == projectFile ? group : projectFile.getProjectObject().getMainGroup();
    // Without a main group there is no parent, and nothing is created.
    if (parent == null) return;
    final Pair<String, Boolean> pair = getNewGroupName(true, false, parent, "New Group");
    if (pair == null) return;
    // The folder and the group are made in one write command, so they undo together.
    new WriteCommandAction(project, "New Group") {
      @Override
      protected void run(Result result) throws Throwable {
        VirtualFile parentFolder = parent.findFile();
        // With a folder, the group is physical: it has the folder's path; otherwise only a name.
        if (pair.second && parentFolder != null) {
          // The folder is created first. If creating it throws, the group is never added, and the
          // project file is left unchanged.
          parentFolder.createChildDirectory(this, pair.first);
          projectFile.getManipulator().addGroup(parent.getSourceTree(), null, pair.first, parent);
        }
        else {
          projectFile.getManipulator().addGroup(parent.getSourceTree(), pair.first, null, parent);
        }
      }
    }.execute();
  }

  /**
   * Asks for the name of a new group (or the new name of a group, when renaming) under the parent,
   * and with createFolder whether to create a folder for it. Null when cancelled or when the name
   * is empty or taken by another child of the parent (which is reported).
   */
  @Nullable
  public static Pair<String, Boolean> getNewGroupName(boolean createFolder, boolean rename, @NotNull PBXGroup parent, String initialName) {
    // The fields live outside the loop, so a re-shown dialog keeps what the user typed.
    final JTextField nameField = new JTextField(initialName);
    final JCheckBox folderBox = new JCheckBox("Create folder", true);
    while (true) {
      DialogWrapper dialog = new DialogWrapper(false) {
        {
          setTitle(rename ? "Rename Group" : "New Group");
          init();
        }

        @Override
        protected JComponent createCenterPanel() {
          FormBuilder builder = FormBuilder.createFormBuilder().addLabeledComponent("Name", nameField);
          if (createFolder) builder.addLabeledComponent("", folderBox);
          return builder.getPanel();
        }
      };
      dialog.show();
      if (dialog.getExitCode() != DialogWrapper.OK_EXIT_CODE) return null;
      String name = nameField.getText().trim();
      String error = name.isEmpty() ? "The group name is empty" : null;
      for (PBXReference child : parent.getChildren()) {
        // When renaming, the group's own current name is not counted as a clash.
        if (error == null && name.equals(child.getDisplayName()) && !(rename && name.equals(initialName))) {
          error = "'" + name + "' already exists in the group '" + parent.getDisplayName() + "'";
        }
      }
      // A folder is asked for only when the caller offered the box and it is still ticked.
      if (error == null) return new Pair<String, Boolean>(name, createFolder && folderBox.isSelected());
      Messages.showErrorDialog(error, rename ? "Rename Group" : "New Group");
      // Headless, the answers would not change: the name is asked once.
      if (GraphicsEnvironment.isHeadless()) return null;
    }
  }

  @Override
  protected void update(AnActionEvent e, @NotNull PBXProjectFile projectFile) {
    // The main group is the fallback parent. Without it the action stays visible but disabled.
    e.getPresentation().setEnabled(projectFile.getProjectObject().getMainGroup() != null);
  }
}
