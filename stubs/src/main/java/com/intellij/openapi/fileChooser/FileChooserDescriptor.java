// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final List<VirtualFile> myRoots = new ArrayList<VirtualFile>();

  /**
   * Keeps only the files and folders flags, unlike the platform class, which also stores the jar
   * and multiple-selection flags.
   */
  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
  }

  public boolean isChooseFiles() {
    return myChooseFiles;
  }

  public boolean isChooseFolders() {
    return myChooseFolders;
  }

  public void addRoot(VirtualFile root) {
    myRoots.add(root);
  }

  public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
    return showHiddenFiles || !file.getName().startsWith(".");
  }

  private String myTitle;

  public void setTitle(String title) {
    myTitle = title;
  }

  public boolean isFileSelectable(VirtualFile file) {
    return file.isDirectory() ? myChooseFolders : myChooseFiles;
  }

}
