/*
 * Shows framework entries in a chooser dialog whose OK button reads "Add", with an extra
 * "Other..." button. That button opens a file browser starting in the user's home folder, where
 * only .framework and .dylib items can be picked. After a pick, the chosen files are stored and
 * the dialog closes with EXIT_BY_BROWSE. The caller tells the two outcomes apart by the exit code
 * and reads getBrowsedFiles only after a browse exit; the field stays unset otherwise.
 */
package com.jetbrains.objc.ui;

import com.intellij.ide.util.MemberChooser;
import com.intellij.openapi.actionSystem.MacOtherAction;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.SystemProperties;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;

public class OCFrameworksChooser extends MemberChooser<OCFrameworkChooserObject> {
  /**
   * Kept apart from DialogWrapper's OK (0) and cancel (1) exit codes.
   */
  public static final int EXIT_BY_BROWSE = 3;

  private VirtualFile[] myBrowsedFiles;

  public OCFrameworksChooser(OCFrameworkChooserObject[] frameworks, @NotNull Project project) {
    // The empty checkbox array adds no option controls below the list.
    super(frameworks, false, true, project, new JCheckBox[0]);
  }

  @Override
  protected Action[] createActions() {
    final List<Action> actions = new ArrayList<Action>();
    final Action[] standardActions = super.createActions();
    final Action browseAction = new ChooseOtherAction();
    actions.addAll(Arrays.asList(standardActions));
    // The browse button is placed after the dialog's standard buttons.
    actions.add(browseAction);
    // "Name" is the key of Action.NAME, so this changes the label of the OK button.
    getOKAction().putValue("Name", "Add");
    return actions.toArray(new Action[actions.size()]);
  }

  public VirtualFile[] getBrowsedFiles() {
    return myBrowsedFiles;
  }

  private class ChooseOtherAction extends DialogWrapper.DialogWrapperAction implements MacOtherAction {
    public ChooseOtherAction() {
      super("Other...");
    }

    @Override
    protected void doAction(ActionEvent e) {
      final String home = SystemProperties.getUserHome();
      final VirtualFile homeDir = home != null ? LocalFileSystem.getInstance().findFileByIoFile(new File(home)) : null;
      // Folders must be selectable because a .framework bundle is a directory; the last flag
      // allows picking several items at once.
      final FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, false, false, false, true) {
        @Override
        public boolean isFileSelectable(VirtualFile file) {
          // Other entries stay visible for navigation but cannot be chosen.
          return file.getName().endsWith(".framework") || file.getName().endsWith(".dylib");
        }
      };
      // No project is passed, and when the home folder is not found the browser opens with no
      // preselected folder.
      FileChooser.chooseFiles(descriptor, null, homeDir, new Consumer<List<VirtualFile>>() {
        @Override
        public void consume(List<VirtualFile> files) {
          // The browsed files are stored before closing, so they are ready when the caller checks
          // the exit code.
          myBrowsedFiles = VfsUtil.toVirtualFileArray(files);
          close(EXIT_BY_BROWSE);
        }
      });
    }
  }
}
