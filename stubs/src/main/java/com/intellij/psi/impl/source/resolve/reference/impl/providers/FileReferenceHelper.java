// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Tells where the paths written in files of a kind are looked up.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.util.Collection;
import java.util.Collections;

public abstract class FileReferenceHelper {
  public String trimUrl(String url) {
    return url;
  }

  public PsiFileSystemItem findRoot(Project project, VirtualFile file) {
    return null;
  }

  public Collection<PsiFileSystemItem> getRoots(Module module) {
    return Collections.emptyList();
  }

  public abstract Collection<PsiFileSystemItem> getContexts(Project project, VirtualFile file);

  public abstract boolean isMine(Project project, VirtualFile file);

  public static PsiFileSystemItem getPsiFileSystemItem(Project project, VirtualFile file) {
    PsiManager manager = PsiManager.getInstance(project);
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }
}
