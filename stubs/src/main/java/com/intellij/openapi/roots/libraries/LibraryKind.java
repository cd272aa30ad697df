// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots.libraries;

public class LibraryKind<P> {
  private final String myKindId;

  private LibraryKind(String kindId) {
    myKindId = kindId;
  }

  /**
   * Duplicate ids pass here; the platform throws.
   */
  public static <P> LibraryKind<P> create(String kindId) {
    return new LibraryKind<P>(kindId);
  }
}
