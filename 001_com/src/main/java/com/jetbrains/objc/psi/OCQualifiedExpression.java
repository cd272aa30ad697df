package com.jetbrains.objc.psi;

/**
 * A member access with a dot or an arrow: "shape.area", "self->_sides".
 */
public interface OCQualifiedExpression extends OCExpression {
  /**
   * The member's name, after the dot or arrow.
   */
  String getName();

  /**
   * The expression before the dot or arrow.
   */
  OCExpression getQualifier();

  /**
   * Renames the member accessed.
   */
  void setName(String newName);

  /**
   * Renames the member accessed, where the name is a function's (a C++ member call).
   */
  void setName_2(String newName);
}
