package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCImplementationSymbol;

import java.util.List;

/**
 * Introduces a member of the class whose implementation holds the expression: the member takes the
 * expression's value in a statement before the one that holds it, and replaces its occurrences.
 */
public abstract class OCMemberInplaceIntroducer extends OCBaseInplaceIntroducer<PsiElement> {
  protected OCMemberInplaceIntroducer(Project project, Editor editor, PsiElement expression, List<PsiElement> occurrences,
                                      String refactoringName) {
    super(project, editor, expression, occurrences, refactoringName);
  }

  /** Refused outside an instance method of an implementation, where there is no instance to hold the member. */
  @Override
  public boolean performInplaceRefactoring() {
    OCMethod method = PsiTreeUtil.getParentOfType(myExpression, OCMethod.class);
    if (method == null || !method.isInstanceMethod() || getImplementation() == null) {
      Messages.showErrorDialog(myProject, "Cannot perform refactoring.\nCaret should be inside an instance method.", myRefactoringName);
      return false;
    }
    return super.performInplaceRefactoring();
  }

  @Override
  protected PsiElement getScope() {
    OCImplementation implementation = getImplementation();
    // With no implementation the whole file is the scope; performInplaceRefactoring refuses that
    // case before any editing starts.
    return implementation != null ? implementation : myExpression.getContainingFile();
  }

  /** A member's name must be new to the interface as well. */
  @Override
  protected String checkName(String name) {
    String error = super.checkName(name);
    PsiElement declaration = getInterface();
    // An error from the base check is kept as it is; with no interface found, only the base check
    // applies.
    return error != null || declaration == null ? error : checkDeclarations(declaration, name);
  }

  @Override
  protected String getDeclarationText(String name) {
    // For the property introducer, with the name total and the expression a + b, this gives
    // "self.total = a + b;".
    return getReplacementText(name) + " = " + myExpression.getText() + ";";
  }

  protected String getType() {
    // Throws ClassCastException unless the expression is an OCExpression.
    return OCVariableInplaceIntroducer.typeText((OCExpression)myExpression);
  }

  protected OCImplementation getImplementation() {
    return PsiTreeUtil.getParentOfType(myExpression, OCImplementation.class);
  }

  /** Inserts the text in a file at the offset, through the file's document. */
  protected void insert(PsiFile file, int offset, String text) {
    // The edit goes to the document, so the PSI shows it only once the document is committed.
    PsiDocumentManager.getInstance(myProject).getDocument(file).insertString(offset, text);
  }

  /** The class's interface, found from the implementation's symbol. */
  protected PsiElement getInterface() {
    OCImplementation implementation = getImplementation();
    OCImplementationSymbol symbol = implementation == null ? null : implementation.getSymbol();
    // Null when the implementation has no symbol or its class has no interface.
    return symbol == null || symbol.getInterface() == null ? null : symbol.getInterface().locateDefinition();
  }
}
