package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCExpressionStatement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.symbols.OCSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes a declaration: that of a symbol (a variable, a method, a previous declaration), or the
 * element given, e.g. an assignment; with deleteUsages also the statements that assign to it.
 */
public class OCRemoveDeclarationIntentionAction extends OCQuickFix {
  @Nullable protected final OCSymbol mySymbol;
  @Nullable protected final SmartPsiElementPointer<PsiElement> myElementPtr;
  private final String myWhatToRemove;
  private final boolean myDeleteUsages;

  public OCRemoveDeclarationIntentionAction(OCSymbol symbol) {
    this(symbol, false);
  }

  public OCRemoveDeclarationIntentionAction(OCSymbol symbol, boolean deleteUsages) {
    this(symbol.getNameWithKindLowercase(), symbol, null, deleteUsages);
  }

  public OCRemoveDeclarationIntentionAction(String whatToRemove, OCSymbol symbol) {
    this(whatToRemove, symbol, null, false);
  }

  public OCRemoveDeclarationIntentionAction(String whatToRemove, PsiElement element) {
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

  @Override
  protected boolean isAvailable() {
    return (mySymbol != null ? mySymbol.locateDefinition() : myElementPtr.getElement()) != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiElement element = mySymbol != null ? mySymbol.locateDefinition() : myElementPtr.getElement();
    if (element == null) return;
    deleteUsages(element);
    OCDeclaration declaration = element instanceof OCDeclarator ? PsiTreeUtil.getParentOfType(element, OCDeclaration.class) : null;
    // The last declarator of a declaration takes the declaration with it.
    if (declaration != null && declaration.getDeclarators().size() == 1) {
      PsiElement statement = declaration.getParent() instanceof com.jetbrains.objc.psi.OCDeclarationStatement ? declaration.getParent() : declaration;
      OCChangeUtil.delete(statement);
    }
    else {
      OCChangeUtil.delete(element instanceof OCAssignmentExpression && element.getParent() instanceof OCExpressionStatement ? element.getParent() : element);
    }
  }

  /**
   * With deleteUsages, removes the statements of the element's file that only assign to the
   * declared variable.
   */
  protected void deleteUsages(PsiElement element) {
    if (!myDeleteUsages || !(element instanceof OCDeclarator)) return;
    String name = ((OCDeclarator)element).getName();
    List<PsiElement> assignments = new ArrayList<PsiElement>();
    for (OCAssignmentExpression assignment : PsiTreeUtil.findChildrenOfType(element.getContainingFile(), OCAssignmentExpression.class)) {
      OCExpression target = assignment.getReceiverExpression();
      if (target instanceof OCReferenceExpression && name != null && name.equals(target.getText()) &&
          assignment.getParent() instanceof OCExpressionStatement) {
        assignments.add(assignment.getParent());
      }
    }
    for (PsiElement assignment : assignments) {
      OCChangeUtil.delete(assignment);
    }
  }
}
