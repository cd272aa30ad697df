// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Choosing files: under a display a file chooser dialog; headless, the chooser is printed and takes
// the paths of the answer "Files" (comma-separated) that the descriptor lets be chosen.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.HeadlessDialogs;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

public class FileChooser {
  public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<List<VirtualFile>> consumer) {
    List<File> files = new ArrayList<File>();
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("File chooser: " + (toSelect == null ? "" : toSelect.getPath()));
      String answer = HeadlessDialogs.getAnswer("Files");
      if (answer != null) for (String path : answer.split(",")) files.add(new File(path));
    }
    else {
      JFileChooser chooser = new JFileChooser(toSelect == null ? null : new File(toSelect.getPath()));
      // Multiple selection is always on here, whatever the descriptor's chooseMultiple flag says.
      chooser.setMultiSelectionEnabled(true);
      chooser.setFileSelectionMode(descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
      if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) files.addAll(java.util.Arrays.asList(chooser.getSelectedFiles()));
    }
    List<VirtualFile> chosen = new ArrayList<VirtualFile>();
    for (File file : files) {
      VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file.getAbsoluteFile());
      if (virtualFile == null || !descriptor.isFileVisible(virtualFile, false) || !descriptor.isFileSelectable(virtualFile)) {
        System.out.println("  not chosen: " + file);
        continue;
      }
      System.out.println("  chosen: " + virtualFile.getPath());
      chosen.add(virtualFile);
    }
    if (!chosen.isEmpty()) consumer.consume(chosen);
  }

  /** Asks the user for one file: a Swing file chooser; none when headless. */
  public static VirtualFile chooseFile(java.awt.Component parent, FileChooserDescriptor descriptor, VirtualFile toSelect) {
    if (GraphicsEnvironment.isHeadless()) return null;
    // toSelect is ignored here, while the platform's chooser starts at that file.
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(descriptor.isChooseFolders() ? (descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY)
                                                              : JFileChooser.FILES_ONLY);
    return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile()) : null;
  }
}
