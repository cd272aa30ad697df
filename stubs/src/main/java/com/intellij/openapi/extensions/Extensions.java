// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.extensions;

public class Extensions {
  public static Area getRootArea() {
    return new Area();
  }

  public static class Area {
    /**
     * The name itself comes back here, not the platform's ExtensionPoint.
     */
    public <T> ExtensionPointName<T> getExtensionPoint(ExtensionPointName<T> name) {
      return name;
    }
  }

  public static <T> T[] getExtensions(ExtensionPointName<T> name) {
    return name.getExtensions();
  }
}
