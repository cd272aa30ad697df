// Stand-in for the IDE platform's class of this name: only the members this project calls.
// File choosers as Swing JFileChooser dialogs.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.io.File;
import javax.swing.JFileChooser;

public class FileChooserFactory {
  public static FileChooserFactory getInstance() {
    // Makes a new factory on every call, where the platform returns its one shared application
    // service.
    return new FileChooserFactory();
  }

  public FileChooserDialog createFileChooser(final FileChooserDescriptor descriptor, final Component parent) {
    return new FileChooserDialog() {
      public VirtualFile[] choose(VirtualFile toSelect, Project project) {
        JFileChooser chooser = new JFileChooser(toSelect == null ? null : new File(toSelect.getPath()));
        chooser.setFileSelectionMode(descriptor.isChooseFolders() && !descriptor.isChooseFiles() ? JFileChooser.DIRECTORIES_ONLY
                                     : descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return VirtualFile.EMPTY_ARRAY;
        VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile());
        return file == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{file};
      }
    };
  }
}
