package com.jetbrains.objc.psi;

/**
 * An @interface, @implementation or @protocol, or a @class forward declaration.
 */
public interface OCClassDeclaration extends OCElement {
  /**
   * The class's name.
   */
  String getName();
}
