/*
 * Wraps a framework or library file as an entry in a member chooser, with a parent node standing
 * for the directory that holds it. The entry shows the file name without its extension, with the
 * framework icon for a ".framework" extension and the library icon for any other. The entry's
 * equality uses both the file and its parent node, and the parent node's equality uses only the
 * directory. Entries from the same folder therefore have equal parent nodes.
 */
package com.jetbrains.objc.ui;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.generation.MemberChooserObjectBase;
import com.intellij.openapi.vfs.VirtualFile;

public class OCFrameworkChooserObject extends MemberChooserObjectBase implements ClassMember {

  private static class FrameworkBaseDir extends MemberChooserObjectBase {
    private VirtualFile myDir;

    private FrameworkBaseDir(VirtualFile dir) {
      // The group node is labelled with the directory's full path.
      super(dir.getPath(), OCIcons.FOLDER_CLOSED_ICON);
      myDir = dir;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      FrameworkBaseDir that = (FrameworkBaseDir)o;
      // Equality and the hash below both depend only on the directory, so they stay consistent.
      return myDir != null ? myDir.equals(that.myDir) : that.myDir == null;
    }

    @Override
    public int hashCode() {
      return myDir != null ? myDir.hashCode() : 0;
    }
  }

  private VirtualFile myFile;
  private FrameworkBaseDir myParent;

  public OCFrameworkChooserObject(VirtualFile virtualFile) {
    // For example, UIKit.framework is shown as UIKit with the framework icon, and libz.dylib is
    // shown as libz with the library icon.
    super(virtualFile.getNameWithoutExtension(), virtualFile.getExtension().equals("framework") ? OCIcons.FRAMEWORK : OCIcons.LIBRARY);
    myFile = virtualFile;
    myParent = new FrameworkBaseDir(virtualFile.getParent());
  }

  @Override
  public MemberChooserObject getParentNodeDelegate() {
    return myParent;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OCFrameworkChooserObject that = (OCFrameworkChooserObject)o;

    if (myFile != null ? !myFile.equals(that.myFile) : that.myFile != null) return false;
    if (myParent != null ? !myParent.equals(that.myParent) : that.myParent != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myFile != null ? myFile.hashCode() : 0;
    // Combines the two field hashes with the usual factor 31, matching the two fields compared in
    // equals.
    result = 31 * result + (myParent != null ? myParent.hashCode() : 0);
    return result;
  }
}
