/*
 * Navigation item wrapping a directory. Name, presentation and target element come straight from
 * the directory. Navigating opens the directory in the application associated with its file type
 * instead of in an editor. Navigation is offered only for directories of the nib or data-model
 * file types listed in the constant, and navigation to source is never offered.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.PsiElementNavigationItem;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.fileTypes.NativeFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.xib.NibFileType;
import com.jetbrains.objc.XCDataModelFileType;

public class PackageNavigationItem implements PsiElementNavigationItem {
  private static final FileType[] FILTE_TYPES_TO_DELEGATE_TO_XCODE = {NibFileType.INSTANCE, XCDataModelFileType.INSTANCE};
  
  private PsiDirectory delegate;

  public PackageNavigationItem(PsiDirectory directory) {
    this.delegate = directory;
  }

  @Override
  public String getName() {
    return delegate.getName();
  }

  @Override
  public ItemPresentation getPresentation() {
    return delegate.getPresentation();
  }

  @Override
  public PsiElement getTargetElement() {
    return delegate;
  }

  @Override
  public void navigate(boolean requestFocus) {
    VirtualFile file = delegate.getVirtualFile();
    FileType type = file.getFileType();
    // A native file type opens the file through its own handler, given the project. Any other type
    // falls back to the generic associated-application launcher.
    if (type instanceof INativeFileType) {
      ((INativeFileType) type).openFileInAssociatedApplication(delegate.getProject(), file);
    } else {
      NativeFileType.openAssociatedApplication(file);
    }
  }

  @Override
  public boolean canNavigate() {
    VirtualFile file = delegate.getVirtualFile();
    // Returns true as soon as the directory matches one of the listed types.
    for (FileType ext : FILTE_TYPES_TO_DELEGATE_TO_XCODE) {
      if (FileTypeManager.getInstance().isFileOfType(file, ext)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean canNavigateToSource() {
    return false;
  }
}
