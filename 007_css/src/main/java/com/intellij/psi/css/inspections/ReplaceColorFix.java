/*
 * Quick fix that replaces the problem's element with a color term written as the text passed to
 * the constructor. It has the element factory parse a ruleset a { color: TEXT }, then puts the
 * first term of that declaration's value in place of the element.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementFactory;
import com.intellij.psi.css.CssTerm;

import org.jetbrains.annotations.NotNull;

/**
 * Quick fix of the color conversions: writes the color term in the other notation.
 */
class ReplaceColorFix implements LocalQuickFix {
  private final String myColorText;

  ReplaceColorFix(@NotNull String colorText) {
    myColorText = colorText;
  }

  @NotNull
  public String getName() {
    return "Replace with " + myColorText;
  }

  @NotNull
  public String getFamilyName() {
    return "Convert color";
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement term = descriptor.getPsiElement();
    // The text must parse as a declaration value. Only the first term is taken, so text that
    // parses into several terms keeps just the first.
    CssDeclaration declaration = CssElementFactory.getInstance(project).createRuleset("a { color: " + myColorText + " }").getBlock().getDeclarations()[0];
    CssTerm newTerm = declaration.getValue().getTerms()[0];
    term.replace(newTerm);
  }
}
