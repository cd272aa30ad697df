/*
 * Resolves the element to remove anew on each call, either from the symbol's current definition or
 * from a smart pointer. invoke first runs deleteUsages, which does something only with the flag on
 * and a symbol given. In that case it removes each expression statement whose assignment has a
 * reference to the symbol as its first child. The declaration itself goes next: the whole
 * declaration, or its statement, when the declarator is its only one, otherwise just the element.
 * OCReuseDeclarationIntentionAction calls the three-argument invoke directly.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpressionStatement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes the declaration of a symbol (or a given element), and with deleteUsages the statements
 * that assign to it.
 */
public class OCRemoveDeclarationIntentionAction extends OCQuickFix {
  /**
   * The public constructors set exactly one of mySymbol and myElementPtr.
   */
  @Nullable protected final OCSymbol mySymbol;
  /**
   * A smart pointer keeps the element findable across edits; getElement then yields null once the
   * element is gone.
   */
  @Nullable protected final SmartPsiElementPointer<PsiElement> myElementPtr;
  private final String myWhatToRemove;
  private final boolean myDeleteUsages;

  public OCRemoveDeclarationIntentionAction(@NotNull OCSymbol symbol) {
    this(symbol, false);
  }

  public OCRemoveDeclarationIntentionAction(@NotNull OCSymbol symbol, boolean deleteUsages) {
    // The name with its kind becomes the text after "Remove ".
    this(symbol.getNameWithKindLowercase(), symbol, null, deleteUsages);
  }

  public OCRemoveDeclarationIntentionAction(@NotNull String whatToRemove, @NotNull OCSymbol symbol) {
    this(whatToRemove, symbol, null, false);
  }

  public OCRemoveDeclarationIntentionAction(@NotNull String whatToRemove, @NotNull PsiElement element) {
    this(whatToRemove, null, element, false);
  }

  private OCRemoveDeclarationIntentionAction(String whatToRemove, @Nullable OCSymbol symbol, @Nullable PsiElement element, boolean deleteUsages) {
    mySymbol = symbol;
    myElementPtr = element == null ? null : SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element);
    myWhatToRemove = whatToRemove;
    myDeleteUsages = deleteUsages;
  }

  @Override
  protected String getTextInternal() {
    return "Remove " + myWhatToRemove;
  }

  @NotNull
  public String getFamilyName() {
    return "Remove declaration";
  }

  @Nullable
  private PsiElement getElement() {
    // A symbol takes precedence over a pointer.
    return mySymbol != null ? mySymbol.locateDefinition() : myElementPtr != null ? myElementPtr.getElement() : null;
  }

  @Override
  public boolean isAvailable() {
    return getElement() != null;
  }

  @Override
  public void invoke(@NotNull Project project, @Nullable Editor editor, PsiFile file) {
    PsiElement element = getElement();
    if (element == null) return;
    // Assignments are removed first, while the declaration is still in the file.
    deleteUsages(element);
    // Only a declarator is widened to its declaration, e.g. "int a;" goes whole, while in "int a,
    // b;" only the declarator is deleted.
    OCDeclaration declaration = element instanceof OCDeclarator ? PsiTreeUtil.getParentOfType(element, OCDeclaration.class) : null;
    if (declaration != null && declaration.getDeclarators().size() == 1) {
      // When the declaration stands as a statement, the statement goes with it.
      PsiElement statement = declaration.getParent() instanceof com.jetbrains.objc.psi.OCDeclarationStatement ? declaration.getParent() : declaration;
      OCChangeUtil.delete(statement);
    }
    else {
      // An assignment that forms a statement takes its statement with it; anything else is deleted
      // on its own.
      OCChangeUtil.delete(element instanceof OCAssignmentExpression && element.getParent() instanceof OCExpressionStatement ? element.getParent() : element);
    }
  }

  @Override
  protected void invoke(PsiFile file) {
    invoke(file.getProject(), null, file);
  }

  /** With deleteUsages, the statements that assign to what the element declares go first. */
  protected void deleteUsages(@NotNull PsiElement element) {
    // Only the (symbol, boolean) constructor can turn the flag on, and resolving needs a symbol.
    if (!myDeleteUsages || mySymbol == null) return;
    PsiElement scope = element.getContainingFile();
    // Only the file holding the element is searched, so assignments in other files stay.
    for (OCReferenceExpression reference : PsiTreeUtil.findChildrenOfType(scope, OCReferenceExpression.class)) {
      // isValid skips references inside statements already deleted earlier in this loop.
      if (!reference.isValid() || !mySymbol.equals(reference.resolveToSymbol())) continue;
      OCAssignmentExpression assignment = PsiTreeUtil.getParentOfType(reference, OCAssignmentExpression.class);
      // Only plain statements with the symbol as left-hand side go, e.g. "x = 5;" is removed while
      // "y = x;" stays.
      if (assignment != null && assignment.getFirstChild() == reference && assignment.getParent() instanceof OCExpressionStatement) {
        OCChangeUtil.delete(assignment.getParent());
      }
    }
  }
}
