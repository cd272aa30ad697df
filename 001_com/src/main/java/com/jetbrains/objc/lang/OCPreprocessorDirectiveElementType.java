/*
 * Marks preprocessor directive nodes, handing OCElementType a fixed directive label alongside the
 * given debug name.
 */
package com.jetbrains.objc.lang;

public class OCPreprocessorDirectiveElementType extends OCElementType {
  public OCPreprocessorDirectiveElementType(String debugName) {
    super("OCPrepDirective: ", debugName);
  }
}
