/*
 * Specializes the base introducer for constants. It suggests an upper-case name, looks for clashes
 * in the whole file and anchors the declaration at the top-level element. The declaration text
 * reuses the variable introducer's form, prefixed with "static const".
 */
package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCExpression;

import java.util.List;

/**
 * Introduce Constant: a static constant of the expression's type, declared before the top-level
 * declaration that holds the expression.
 */
public class OCConstantInplaceIntroducer extends OCBaseInplaceIntroducer<OCExpression> {
  public OCConstantInplaceIntroducer(Project project, Editor editor, OCExpression expression, List<OCExpression> occurrences,
                                     String refactoringName) {
    super(project, editor, expression, occurrences, refactoringName);
  }

  @Override
  protected String suggestName() {
    return "VALUE";
  }

  @Override
  protected PsiElement getAnchor() {
    // Climbs until the parent is the file: an expression inside a method of an @implementation
    // ends at that @implementation.
    PsiElement topLevel = myExpression;
    while (topLevel.getParent() != null && !(topLevel.getParent() instanceof PsiFile)) topLevel = topLevel.getParent();
    return topLevel;
  }

  @Override
  protected PsiElement getScope() {
    // A file-level constant clashes with any declarator of the same name anywhere in the file,
    // locals included.
    return myExpression.getContainingFile();
  }

  @Override
  protected String getDeclarationText(String name) {
    // The trailing newline, plus the newline the base introduce adds after it, leaves a blank line
    // between the constant and the anchor.
    return "static const " + OCVariableInplaceIntroducer.declarationText(myExpression, name) + "\n";
  }
}
