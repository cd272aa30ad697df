// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Asks the user for a file: a Swing file chooser; none when headless.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JFileChooser;

public class FileChooser {
  public static VirtualFile chooseFile(Component parent, FileChooserDescriptor descriptor, VirtualFile toSelect) {
    if (GraphicsEnvironment.isHeadless()) return null;
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(descriptor.isChooseFolders() ? (descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY)
                                                              : JFileChooser.FILES_ONLY);
    return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile()) : null;
  }
}
