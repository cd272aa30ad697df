/*
 * Presents a project group as a PSI directory. Its backing virtual file is the file of the group's
 * physical parent, or the project file when no parent file is found. getParent walks up groups:
 * the main group answers with the project file's parent, any other group with its enclosing
 * group's PSI element, and otherwise it logs a warning and returns null.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.file.PsiDirectoryImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PbxGroupPsiElement extends PsiDirectoryImpl {
  private static final Logger LOG = Logger.getInstance("com.jetbrains.cidr.xcode.model.PbxGroupPsiElement");

  private PBXGroup myGroup;

  public PbxGroupPsiElement(PBXGroup group) {
      super((PsiManagerImpl)group.getFile().getManager(), findFile(group));

      myGroup = group;
  }

  @NotNull
  private static VirtualFile findFile(PBXGroup group) {
    // Falls back to the project file when there is no physical parent or its file cannot be found,
    // so the super constructor always gets a non-null file.
    PBXReference physicalParent = group.findPhysicalParent();
    VirtualFile vParentDir = physicalParent != null ? physicalParent.findFile() : null;
    VirtualFile vDir = vParentDir != null ? vParentDir : group.getFile().getPBXProjFile();
    assert vDir != null;

    return vDir;
  }

  @Override
  @Nullable
  public PsiDirectory getParent() {
    if (myGroup.isMainGroup()) {
        PBXProjectFile projectFile = myGroup.getFile();
        return (PsiDirectory) projectFile.getParent();
    }

    // A parent that is not a group, including a null parent, ends in the warning below.
    PBXReference parent = myGroup.getParent();
    if (parent instanceof PBXGroup) {
        return ((PBXGroup) parent).getPsiElement();
    }

    LOG.warn("Group " + myGroup + " has no parent");
    return null;
  }

  public PBXGroup getGroup() {
    return myGroup;
  }
}
