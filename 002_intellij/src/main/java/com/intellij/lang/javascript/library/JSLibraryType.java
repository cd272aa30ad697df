/*
 * Defines the JavaScript library kind: a library type with fixed dummy properties and no
 * properties editor. CLASSES and SOURCES are its external roots and DOCUMENTATION is an additional
 * root. Its roots editor is JSLibraryRootsComponentDescriptor. getInstance returns the instance
 * registered under the extension point, looked up once on first use.
 */
package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.library.icons.JSLibraryIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.DummyLibraryProperties;
import com.intellij.openapi.roots.libraries.LibraryKind;
import com.intellij.openapi.roots.libraries.LibraryType;
import com.intellij.openapi.roots.libraries.ui.LibraryEditorComponent;
import com.intellij.openapi.roots.libraries.ui.LibraryPropertiesEditor;
import com.intellij.openapi.roots.libraries.ui.LibraryRootsComponentDescriptor;
import com.intellij.openapi.roots.ui.configuration.FacetsProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class JSLibraryType extends LibraryType<DummyLibraryProperties> {

  /**
   * External roots are CLASSES and SOURCES. DOCUMENTATION is exposed separately as an additional
   * root type.
   */
  private static final OrderRootType[] EXTERNAL_ROOT_TYPES = new OrderRootType[] {OrderRootType.CLASSES, OrderRootType.SOURCES};

  private static final OrderRootType[] ADDITIONAL_ROOT_TYPES = new OrderRootType[] {OrderRootType.DOCUMENTATION};
  private static final LibraryKind<DummyLibraryProperties> JS_LIB_KIND = LibraryKind.create("javaScript");

  protected JSLibraryType() {
    super(JS_LIB_KIND);
  }

  public static JSLibraryType getInstance() {
    return JSLibraryTypeHolder.ourInstance;
  }

  /**
   * The JVM initialises this holder on the first getInstance call, so the extension lookup happens
   * once and lazily. It returns the registered instance instead of constructing a new one.
   */
  private static class JSLibraryTypeHolder {
    private static final JSLibraryType ourInstance = (JSLibraryType)EP_NAME.findExtension(JSLibraryType.class);
  }

  @Override
  @NotNull
  public String getCreateActionName() {
    return "JavaScript";
  }

  @Override
  @NotNull
  public DummyLibraryProperties createDefaultProperties() {
    return DummyLibraryProperties.INSTANCE;
  }

  @Override
  public boolean isSuitableModule(@NotNull Module module, @NotNull FacetsProvider facetsProvider) {
    // Reports no module as suitable, whatever its facets.
    return false;
  }

  @Override
  public LibraryRootsComponentDescriptor createLibraryRootsComponentDescriptor() {
    return new JSLibraryRootsComponentDescriptor();
  }

  @Override
  public LibraryPropertiesEditor createPropertiesEditor(@NotNull final LibraryEditorComponent<DummyLibraryProperties> libraryEditorComponent) {
    // No properties editor, matching the shared DummyLibraryProperties instance that
    // createDefaultProperties returns.
    return null;
  }

  @Override
  public Icon getIcon() {
    return JSLibraryIcons.LIBRARY_ICON;
  }

  @Override
  public OrderRootType[] getExternalRootTypes() {
    return EXTERNAL_ROOT_TYPES;
  }

  @Override
  public OrderRootType[] getAdditionalRootTypes() {
    return ADDITIONAL_ROOT_TYPES;
  }

}
