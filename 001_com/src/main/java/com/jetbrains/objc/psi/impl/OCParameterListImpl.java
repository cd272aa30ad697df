/*
 * Lists a parameter list's parameters in two forms: the declarator inside each child declaration,
 * and the child parameter declarations themselves, both read from the element's direct children.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCParameterList;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * "(int a, char *b)": each parameter is a declaration of one declarator.
 */
public class OCParameterListImpl extends OCElementBase implements OCParameterList {
  public OCParameterListImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * A declaration with no declarator child adds nothing, so the result can hold fewer entries than
   * the list has declarations; an empty list gives an empty list.
   */
  public List<OCDeclarator> getParameters() {
    List<OCDeclarator> result = new ArrayList<OCDeclarator>();
    for (OCDeclaration declaration : findChildrenByClass(OCDeclaration.class)) {
      OCDeclarator declarator = PsiTreeUtil.getChildOfType(declaration, OCDeclarator.class);
      if (declarator != null) result.add(declarator);
    }
    return result;
  }

  @NotNull
  public List<com.jetbrains.objc.psi.OCParameterDeclaration> getParameterDeclarations() {
    // Wraps the found array as a fixed-size list, so callers can't add to it or remove from it.
    return java.util.Arrays.asList(findChildrenByClass(com.jetbrains.objc.psi.OCParameterDeclaration.class));
  }
}
