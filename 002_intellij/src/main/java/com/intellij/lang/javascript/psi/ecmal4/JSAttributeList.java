package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * The attributes of an ECMAScript 4 declaration: access and modifiers such as static.
 */
public interface JSAttributeList extends JSElement {
  enum AccessType { PACKAGE_LOCAL, PUBLIC, PROTECTED, PRIVATE }

  enum ModifierType { STATIC, FINAL, OVERRIDE, DYNAMIC, NATIVE, VIRTUAL }

  /**
   * The single access level of the declaration.
   */
  AccessType getAccessType();

  /**
   * Whether the given modifier is present; several may be present at once.
   */
  boolean hasModifier(ModifierType modifier);
}
