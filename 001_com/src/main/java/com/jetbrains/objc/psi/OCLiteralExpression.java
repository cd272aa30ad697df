package com.jetbrains.objc.psi;

/**
 * A number, character or string literal, including @"..." strings.
 */
public interface OCLiteralExpression extends OCExpression {
  /**
   * The literal's value as text: a string without its quotes and @.
   */
  String getLiteralText();
}
