/*
 * Represents a project group whose ordered "children" attribute holds object references, and
 * provides traversal, editing of that list, and display data such as icon, name and virtual
 * status. Children are resolved into model objects on every call to getChildren. Reads return
 * unmodifiable lists, so each edit copies the list, changes the copy and stores it back as the
 * attribute. Main-group status is recomputed on each call by comparing this object with the
 * project object's main group. The PSI wrapper is created on first request and kept in a field.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.Processor;
import com.jetbrains.cidr.projectView.XcodePBXReferenceNode;
import com.jetbrains.cidr.projectView.XcodeProjectView;
import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.objc.ui.OCIcons;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PBXGroup extends PBXReference implements Iconable {
  private PbxGroupPsiElement myGroupPsiElement;

  public PBXGroup(PBXProjectFile owner) {
    super(owner);
  }

  @NotNull
  public List<PBXReference> getChildren() {
    List<PBXReference> children = resolveAttributeList("children", PBXReference.class);
    assert children != null;
    return children;
  }

  /**
   * Visits children before their group. A nested group is handled by recursion, so it reaches the
   * processor only through its own final call. A false result from the processor stops the whole
   * walk. Example: group A holding file f and group B, where B holds file g, visits f, g, B and
   * then A.
   */
  public boolean processWithChildren(Processor<PBXReference> processor) {
    for (PBXReference child : getChildren()) {
      if (child instanceof PBXGroup) {
        if (!((PBXGroup)child).processWithChildren(processor)) {
          return false;
        }
      }
      else if (!processor.process(child)) {
        return false;
      }
    }
    return processor.process(this);
  }

  public void prependChildren(@NotNull ObjectReference... children) {
    // The returned list is a fresh copy, or a new empty list when the attribute is absent.
    // Inserting at index 0 only becomes visible once the copy is stored back with setAttribute.
    final List<ObjectReference> refs = getAttributeListForModification("children", null);
    refs.addAll(0, Arrays.asList(children));
    setAttribute("children", refs);
  }

  public void appendChildren(@NotNull ObjectReference... children) {
    addAllToAttributeList("children", Arrays.asList(children));
  }

  public void removeChild(@NotNull final PbxId id) {
    // Every reference with a matching id is removed, not just the first one. The list is stored
    // back only if at least one entry was removed.
    removeFromAttributeList("children", ObjectReference.class, new Condition<ObjectReference>() {
      @Override
      public boolean value(ObjectReference each) {
        return id.equals(each.getId());
      }
    });
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitGroup(this);
  }

  @Override
  public Icon getIcon(int flags) {
    if (isMainGroup()) {
      return XcodeProjectView.ICON;
    } else {
      if (isVirtual()) return XcodePBXReferenceNode.VIRTUAL_DIR_ICON;
      return OCIcons.FOLDER_CLOSED_ICON;
    }
  }

  public String toString() {
    final String name = getComment();
    return name == null ? "<group>" : name;
  }

  @NotNull
  public String getDisplayName() {
    final PBXProjectFile projectFile = getFile();
    // The main group is shown under the project file's name; every other group uses the inherited
    // display name.
    final String displayName = isMainGroup() ? projectFile.getName() : super.getDisplayName();
    assert displayName != null;
    return displayName;
  }

  public boolean isMainGroup() {
    final PBXProjectFile projectFile = getFile();
    return equals(projectFile.getProjectObject().getMainGroup());
  }

  public PsiFileSystemItem findPsiElement() {
    return getPsiElement();
  }

  public PbxGroupPsiElement getPsiElement() {
    // The wrapper is created on the first call and reused afterwards, so findPsiElement and
    // getPsiElement return the same instance each time.
    if (myGroupPsiElement == null) {
      myGroupPsiElement = new PbxGroupPsiElement(this);
    }
    return myGroupPsiElement;
  }

  @Override
  public boolean isVirtual() {
    // The main group is never virtual. The upward recursion therefore stops there, or at any
    // parent that is not a group.
    if (isMainGroup()) return false;
    final PBXReference parent = getParent();
    // A group is virtual if it has no path of its own, or if its parent group is virtual.
    return getPath() == null || (parent instanceof PBXGroup && parent.isVirtual());
  }
}
