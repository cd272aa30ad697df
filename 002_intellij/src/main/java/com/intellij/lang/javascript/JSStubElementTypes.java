/*
 * Declares the tree element types for functions, parameters, variables, attributes, classes,
 * namespaces, directives, imports and packages, each a JSCompositeElementType of
 * JavascriptLanguage whose debug name equals its field name.
 */
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

/**
 * The element types of declarations: the ones the index records.
 */
public interface JSStubElementTypes {
  /**
   * Each constant is built once when the interface initializes, and element types are compared by
   * identity, so code must use these fields rather than new instances with the same name.
   */
  IElementType FUNCTION_DECLARATION = new JSCompositeElementType("FUNCTION_DECLARATION");
  IElementType FUNCTION_EXPRESSION = new JSCompositeElementType("FUNCTION_EXPRESSION");
  IElementType PARAMETER_LIST = new JSCompositeElementType("PARAMETER_LIST");
  IElementType FORMAL_PARAMETER = new JSCompositeElementType("FORMAL_PARAMETER");
  IElementType VAR_STATEMENT = new JSCompositeElementType("VAR_STATEMENT");
  IElementType VARIABLE = new JSCompositeElementType("VARIABLE");
  IElementType ATTRIBUTE_LIST = new JSCompositeElementType("ATTRIBUTE_LIST");
  IElementType CLASS = new JSCompositeElementType("CLASS");
  IElementType NAMESPACE_DECLARATION = new JSCompositeElementType("NAMESPACE_DECLARATION");
  IElementType INCLUDE_DIRECTIVE = new JSCompositeElementType("INCLUDE_DIRECTIVE");
  IElementType USE_NAMESPACE_DIRECTIVE = new JSCompositeElementType("USE_NAMESPACE_DIRECTIVE");
  IElementType IMPORT_STATEMENT = new JSCompositeElementType("IMPORT_STATEMENT");
  IElementType PACKAGE_STATEMENT = new JSCompositeElementType("PACKAGE_STATEMENT");
}
