/*
 * Group whose "children" are file references that act as variants of one file. Finding the file
 * uses only the first child: its "path" is joined to the group's resolved path and looked up on
 * the local file system. contains, in contrast, checks the file of every child.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXCompositeGroup extends PBXGroup {
  public PBXCompositeGroup(PBXProjectFile xcodeFile) {
    super(xcodeFile);
  }

  public boolean contains(@NotNull VirtualFile file) {
    List<PBXFileReference> _children = resolveAttributeList("children", PBXFileReference.class);
    for (PBXFileReference child : _children) {
      // Comparing.equal accepts null, so a child whose file cannot be found simply does not match.
      if (Comparing.equal(child.findFile(), file)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only when there are two or more children.
   */
  public boolean hasManyVariants() {
    return resolveAttributeList("children", PBXFileReference.class).size() > 1;
  }

  @Override
  public VirtualFile findFile() {
    return resolveFirstVariantFile();
  }

  @Override
  public PsiFileSystemItem findPsiElement() {
    return findPsiElementFromVirtualFile();
  }

  @Nullable
  public String resolveFirstVariantPath() {
    final List<PBXFileReference> _children = resolveAttributeList("children", PBXFileReference.class);
    if (_children.isEmpty()) return null;
    final String basePath = resolvePath();
    // The child's path is taken relative to the group's path, so a group path /proj/Base.lproj and
    // a child Main.storyboard give /proj/Base.lproj/Main.storyboard.
    return new File(basePath, _children.get(0).getAttribute("path", String.class)).getPath();
  }

  @Nullable
  public VirtualFile resolveFirstVariantFile() {
    final String path = resolveFirstVariantPath();
    return path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
  }
}
