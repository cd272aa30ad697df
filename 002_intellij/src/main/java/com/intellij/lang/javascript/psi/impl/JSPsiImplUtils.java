package com.intellij.lang.javascript.psi.impl;

import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.Collection;

/**
 * Helpers over the JavaScript tree elements.
 */
public class JSPsiImplUtils {
  /** Whether one of the elements stands for the same thing as the element. */
  public static boolean containsEquivalent(Collection<? extends PsiElement> elements, PsiElement element) {
    for (PsiElement each : elements) {
      // isEquivalentTo rather than equals, so separate wrappers of one declaration count as one.
      if (each.isEquivalentTo(element)) return true;
    }
    return false;
  }

  public static boolean containsEquivalent(PsiElement[] elements, PsiElement element) {
    return containsEquivalent(Arrays.asList(elements), element);
  }

  /** Whether the reference is the name the function is declared under (a.b = function () {}). */
  public static boolean isFunctionNameReference(com.intellij.lang.javascript.psi.JSFunction function,
                                                com.intellij.lang.javascript.psi.JSReferenceExpression reference) {
    PsiElement definition = reference.getParent();
    // For a.b = function () {}, the reference a.b sits in a definition expression whose
    // assignment's right side is the function.
    return definition instanceof com.intellij.lang.javascript.psi.JSDefinitionExpression &&
           definition.getParent() instanceof com.intellij.lang.javascript.psi.JSAssignmentExpression &&
           ((com.intellij.lang.javascript.psi.JSAssignmentExpression)definition.getParent()).getROperand() == function;
  }

  /** Whether two package names differ; no package and the empty one are the same. */
  public static boolean differentPackageName(String package1, String package2) {
    return !(package1 == null ? "" : package1).equals(package2 == null ? "" : package2);
  }
}
