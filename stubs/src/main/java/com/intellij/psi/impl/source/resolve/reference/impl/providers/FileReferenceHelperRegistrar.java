// Stand-in for the IDE platform's class of this name: only the members this project calls.
// File paths here are relative to the project's folder, or to the file's own folder, unless a
// registered helper takes the file.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.util.Collection;
import java.util.Collections;

public class FileReferenceHelperRegistrar {
  private static final FileReferenceHelper ourHelper = new FileReferenceHelper() {
    public PsiFileSystemItem findRoot(Project project, VirtualFile file) {
      return project.getBaseDir() == null ? null : PsiManager.getInstance(project).findDirectory(project.getBaseDir());
    }

    public Collection<PsiFileSystemItem> getContexts(Project project, VirtualFile file) {
      VirtualFile dir = file.isDirectory() ? file : file.getParent();
      return dir == null ? Collections.<PsiFileSystemItem>emptyList()
                         : Collections.<PsiFileSystemItem>singletonList(PsiManager.getInstance(project).findDirectory(dir));
    }

    public boolean isMine(Project project, VirtualFile file) {
      return true;
    }
  };

  private static final com.intellij.openapi.extensions.ExtensionPointName<FileReferenceHelper> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.psi.fileReferenceHelper");

  /** The registered helper that takes the element's file (<psi.fileReferenceHelper>), else paths from the project's folder. */
  public static FileReferenceHelper getNotNullHelper(PsiElement element) {
    VirtualFile file = element.getContainingFile() == null ? null : element.getContainingFile().getVirtualFile();
    for (FileReferenceHelper helper : EP_NAME.getExtensionList()) {
      if (file != null && helper.isMine(element.getProject(), file)) return helper;
    }
    return ourHelper;
  }
}
