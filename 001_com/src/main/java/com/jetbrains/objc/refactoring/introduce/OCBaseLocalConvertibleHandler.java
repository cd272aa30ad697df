package com.jetbrains.objc.refactoring.introduce;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCExpression;

/**
 * The handler of the introductions that turn an expression of a method into a member of its class
 * or a parameter of the method.
 */
public abstract class OCBaseLocalConvertibleHandler extends OCBaseIntroduceHandler<PsiElement> {
  public OCBaseLocalConvertibleHandler(String refactoringName) {
    // PsiElement as the class makes the occurrence search visit every element; isSuitable narrows
    // it to expressions.
    super("an expression", refactoringName, PsiElement.class);
  }

  @Override
  protected boolean isSuitable(PsiElement element) {
    return element instanceof OCExpression;
  }
}
