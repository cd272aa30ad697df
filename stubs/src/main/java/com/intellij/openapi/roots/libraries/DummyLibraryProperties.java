// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The properties of a library kind that has none.
package com.intellij.openapi.roots.libraries;

public class DummyLibraryProperties {
  public static final DummyLibraryProperties INSTANCE = new DummyLibraryProperties();
}
