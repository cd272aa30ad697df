// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.file;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.search.PsiElementProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a virtual directory and turns its children into PSI through the manager's findDirectory
 * and findFile. Its parent and child lists are read from the virtual file on each call, not
 * cached, and equality and hash code follow that virtual file.
 */
public class PsiDirectoryImpl extends UserDataHolderBase implements PsiDirectory {
  private final PsiManagerImpl myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(PsiManagerImpl manager, VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  public ASTNode getNode() {
    return null;
  }

  public String getText() {
    return null;
  }

  public PsiManager getManager() {
    return myManager;
  }

  public Project getProject() {
    return myManager.getProject();
  }

  public String getName() {
    return myFile.getName();
  }

  public VirtualFile getVirtualFile() {
    return myFile;
  }

  public boolean isValid() {
    return myFile.isValid();
  }

  public PsiDirectory getParent() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  public PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<PsiElement>();
    processChildren(element -> result.add(element));
    return result.toArray(new PsiElement[result.size()]);
  }

  public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    for (VirtualFile child : myFile.getChildren()) {
      PsiFileSystemItem item = child.isDirectory() ? myManager.findDirectory(child) : myManager.findFile(child);
      if (item != null && !processor.execute(item)) return false;
    }
    return true;
  }

  public PsiDirectory[] getSubdirectories() {
    List<PsiDirectory> result = new ArrayList<PsiDirectory>();
    for (VirtualFile child : myFile.getChildren()) {
      if (child.isDirectory()) result.add(myManager.findDirectory(child));
    }
    return result.toArray(PsiDirectory.EMPTY_ARRAY);
  }

  public PsiFile[] getFiles() {
    List<PsiFile> result = new ArrayList<PsiFile>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiFile file = child.isDirectory() ? null : myManager.findFile(child);
      if (file != null) result.add(file);
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  public boolean equals(Object o) {
    return o instanceof PsiDirectoryImpl && ((PsiDirectoryImpl)o).myFile.equals(myFile);
  }

  public int hashCode() {
    return myFile.hashCode();
  }

  public String toString() {
    return "PsiDirectory:" + myFile.getPath();
  }
}
