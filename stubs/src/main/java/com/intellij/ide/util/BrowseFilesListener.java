// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The browse button of a path field: chooses a file or folder and puts its path in the field.
package com.intellij.ide.util;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JTextField;

public class BrowseFilesListener implements ActionListener {
  private final JTextField myTextField;
  private final FileChooserDescriptor myDescriptor;

  /**
   * Ignores title and description; the platform shows them on the chooser.
   */
  public BrowseFilesListener(JTextField textField, String title, String description, FileChooserDescriptor descriptor) {
    myTextField = textField;
    myDescriptor = descriptor;
  }

  public void actionPerformed(ActionEvent e) {
    VirtualFile toSelect = LocalFileSystem.getInstance().findFileByIoFile(new File(myTextField.getText().trim()));
    FileChooser.chooseFiles(myDescriptor, null, toSelect, (List<VirtualFile> files) -> doSetText(files.get(0).getPath()));
  }

  protected void doSetText(String path) {
    myTextField.setText(path);
  }
}
