// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A kind of library the user can create; the descriptor registers each as <library.type implementation="..."/>.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.ui.LibraryEditorComponent;
import com.intellij.openapi.roots.libraries.ui.LibraryPropertiesEditor;
import com.intellij.openapi.roots.libraries.ui.LibraryRootsComponentDescriptor;
import com.intellij.openapi.roots.ui.configuration.FacetsProvider;

import javax.swing.Icon;

public abstract class LibraryType<P> {
  public static final ExtensionPointName<LibraryType> EP_NAME = ExtensionPointName.create("com.intellij.library.type");
  private final LibraryKind<P> myKind;

  protected LibraryType(LibraryKind<P> kind) {
    myKind = kind;
  }

  public abstract String getCreateActionName();

  public abstract P createDefaultProperties();

  public boolean isSuitableModule(Module module, FacetsProvider facetsProvider) {
    return true;
  }

  public LibraryRootsComponentDescriptor createLibraryRootsComponentDescriptor() {
    return null;
  }

  public abstract LibraryPropertiesEditor createPropertiesEditor(LibraryEditorComponent<P> editorComponent);

  public Icon getIcon() {
    return null;
  }

  public OrderRootType[] getExternalRootTypes() {
    return new OrderRootType[0];
  }

  public OrderRootType[] getAdditionalRootTypes() {
    return new OrderRootType[0];
  }
}
