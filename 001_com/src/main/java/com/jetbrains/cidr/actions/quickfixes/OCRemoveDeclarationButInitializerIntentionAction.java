/*
 * Removes a local variable's declarator, or an assignment, and keeps its right-hand expression as
 * a standalone statement, so that side effects survive. isAvailable restricts the action to
 * local-variable declarators outside a foreach header, or to assignment expressions, whose kept
 * expression has side effects. invoke then wraps that expression in a new statement and deletes
 * the usages. Depending on how many declarators the statement holds, it either replaces the whole
 * statement or inserts the new one after it.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCDeclarationStatement;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCExpressionStatement;
import com.jetbrains.objc.psi.OCForeachStatement;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCRemoveDeclarationButInitializerIntentionAction extends OCRemoveDeclarationIntentionAction implements HighPriorityAction {
  public OCRemoveDeclarationButInitializerIntentionAction(OCSymbol symbol) {
    super(symbol);
  }

  public OCRemoveDeclarationButInitializerIntentionAction(OCSymbol symbol, boolean deleteUsages) {
    super(symbol, deleteUsages);
  }

  public OCRemoveDeclarationButInitializerIntentionAction(String whatToRemove, OCSymbol symbol) {
    super(whatToRemove, symbol);
  }

  public OCRemoveDeclarationButInitializerIntentionAction(String whatToRemove, PsiElement element) {
    super(whatToRemove, element);
  }

  @NotNull
  @Override
  public String getText() {
    return super.getText() + " and leave the initializer";
  }

  @Override
  public boolean isAvailable() {
    if (!super.isAvailable()) return false;
    final OCExpression initializer;
    if (mySymbol != null) {
      // Only local variables qualify; other symbol kinds never reach the initializer check.
      if (mySymbol.getKind() != OCSymbolKind.LOCAL_VARIABLE) {
        return false;
      }

      PsiElement declarator = mySymbol.locateDefinition();

      // A declarator whose grandparent is a foreach statement is the loop variable, so it is
      // rejected here.
      if (!(declarator instanceof OCDeclarator) || declarator.getParent().getParent() instanceof OCForeachStatement) {
        return false;
      }
      initializer = ((OCDeclarator)declarator).getInitializer();
    }
    else {
      PsiElement element = myElementPtr.getElement();
      if (!(element instanceof OCAssignmentExpression)) {
        return false;
      }
      initializer = ((OCAssignmentExpression)element).getSourceExpression();
    }
    // For example, int x = compute(); qualifies only if hasSideEffects reports compute() as having
    // effects; a missing initializer never qualifies.
    return initializer != null && OCCodeInsightUtil.hasSideEffects(initializer);

  }

  @Override
  public void invoke(@NotNull Project project, @Nullable Editor editor, PsiFile file) throws IncorrectOperationException {
    final PsiElement element = mySymbol != null ? mySymbol.locateDefinition() : myElementPtr.getElement();
    if (element == null || !CodeInsightUtilBase.prepareFileForWrite(element.getContainingFile())) return;
    //noinspection ConstantConditions
    OCExpression initializer = element instanceof OCDeclarator ?
                                        ((OCDeclarator)element).getInitializer() :
                                        ((OCAssignmentExpression)element).getSourceExpression();

    OCStatement declStatement = PsiTreeUtil.getContextOfType(element, OCStatement.class, false);
    // The placeholder statement "1" has its expression swapped for the initializer, yielding e.g.
    // "compute();". This is built before deleteUsages or any deletion touches the tree.
    OCExpressionStatement initializerStatement = (OCExpressionStatement) OCElementFactory.statementFromText("1", element);
    OCChangeUtil.replaceHandlingMacros(initializerStatement.getExpression(), initializer);
    // Without an enclosing statement, only the element is deleted and the built statement is never
    // inserted.
    if (declStatement == null) {
      OCChangeUtil.delete(element);
      return;
    }
    deleteUsages(element);

    // For example, removing a from int a = f(), b = 2; inserts "f();" after the statement and
    // deletes only a's declarator, which leaves int b = 2; f();.
    if (declStatement instanceof OCDeclarationStatement && ((OCDeclarationStatement)declStatement).getDeclaration_2().getDeclarators().size() != 1) {
      declStatement.getParent().addAfter(initializerStatement, declStatement);
      OCChangeUtil.delete(element instanceof OCDeclarator ? element : declStatement);
    }
    else {
      // A single-declarator statement or an assignment statement is replaced whole, so int x =
      // f(); or x = f(); both become f();.
      OCChangeUtil.replaceHandlingMacros(declStatement, initializerStatement);
    }
  }

}
