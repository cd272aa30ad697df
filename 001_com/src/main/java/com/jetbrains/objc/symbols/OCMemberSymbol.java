package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A member of an Objective-C class, category or protocol: a method, property, synthesized
 * property or instance variable.
 */
public abstract class OCMemberSymbol extends OCSymbolWithParent<PsiElement, OCClassSymbol> {
  private static final long serialVersionUID = -1183927492847562901L;

  public OCClassSymbol myParent;

  public OCMemberSymbol() {
  }

  public OCMemberSymbol(Project project, VirtualFile file, int offset, String name, @NotNull List<String> attributes, OCClassSymbol parent) {
    super(project, file, offset, name, attributes);
    myParent = parent;
  }

  public OCClassSymbol getParent() {
    return myParent;
  }

  @Override
  public void init(Project project, VirtualFile file) {
    super.init(project, file);
    // Only a parent that has no project yet is initialized here, so a class shared by many members
    // is set up once, and with this member's file.
    if (myParent != null && myParent.getProject() == null) {
      myParent.init(project, file);
    }
  }

  @Override
  protected String getLocationString() {
    // A member without a parent falls back to the plain location.
    return myParent != null ? myParent.getPresentableName() : super.getLocationString();
  }

  /** The member of the associated class (interface or implementation) that matches this one. */
  @org.jetbrains.annotations.Nullable
  @Override
  public OCMemberSymbol getAssociatedSymbol() {
    // The base has no associated member; a method finds its counterpart in OCMethodSymbol.
    return null;
  }
}
