/*
 * Lists the parameters of a C++ template header in two separate groups: value parameters like "int
 * N", and type parameters like "typename T".
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCParameterDeclaration;
import com.jetbrains.objc.psi.OCTemplateParameterList;
import com.jetbrains.objc.psi.OCTypeParameterDeclaration;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

/**
 * "template <typename T, int N>".
 */
public class OCTemplateParameterListImpl extends OCElementBase implements OCTemplateParameterList {
  public OCTemplateParameterListImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Only value-parameter declarations are returned, widened to OCDeclaration. Type parameters
   * never appear here and are listed by getTypeParameterDeclarations.
   */
  public List<OCDeclaration> getParameterDeclarations() {
    return Arrays.<OCDeclaration>asList(findChildrenByClass(OCParameterDeclaration.class));
  }

  public List<OCTypeParameterDeclaration> getTypeParameterDeclarations() {
    return Arrays.asList(findChildrenByClass(OCTypeParameterDeclaration.class));
  }
}
