/*
 * Renames one reference to a method parameter. In reference mode, each use is turned into a
 * dereference of the new name instead. The surrounding expression decides the form: a bare
 * `*name`, a parenthesized `(*name)`, or, for an address-of, just the plain name. An empty new
 * name or a zero-length reference is left alone and still counts as success.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a usage of a method parameter.
 */
public class OCParameterUsage extends OCUsageInfo<OCReferenceElement> {

  private String myNewName;
  /**
   * When true, uses are rewritten as dereferences of the new name rather than renamed.
   */
  private boolean myReferenceMode;

  public OCParameterUsage(@NotNull PsiReference reference, String newName, boolean referenceMode) {
    super(reference);
    myNewName = newName;
    myReferenceMode = referenceMode;
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, OCReferenceElement element, Project project) {
    if (myNewName.isEmpty()) {
      return true;
    }
    // A zero-length reference has no text to replace, so it is skipped and reported as handled.
    if (element.getTextLength() == 0) {
      return true;
    }
    if (myReferenceMode) {
      PsiElement parent = element.getParent();
      if (!(parent instanceof OCReferenceExpression)) {
        // Without an enclosing reference expression there is nothing to replace, so nothing is
        // changed and false is returned.
        return false;
      }
      // In these contexts a bare dereference is enough: `p` sent a message or passed as an
      // argument becomes `*q`, and `(p)` becomes `(*q)`.
      if (parent.getParent() instanceof OCSendMessageExpression || parent.getParent() instanceof OCMessageArgument ||
          parent.getParent() instanceof OCParenthesizedExpression) {
        OCChangeUtil.replaceHandlingMacros(parent, OCElementFactory.expressionFromText("*"+myNewName, element));
      }
      else if (parent.getParent() instanceof OCUnaryExpression &&
               ((OCUnaryExpression) parent.getParent()).getOperationSign() == OCTokenTypes.AND) {
        // The whole `&p` is replaced by `q`, since taking the address of `*q` gives back `q`.
        OCChangeUtil.replaceHandlingMacros(parent.getParent(), OCElementFactory.expressionFromText(myNewName, element));
      }
      else {
        // Elsewhere the parentheses keep precedence, because unary `*` binds more loosely than
        // postfix operators. For example, `p[0]` becomes `(*q)[0]`.
        OCChangeUtil.replaceHandlingMacros(parent, OCElementFactory.expressionFromText("(*"+myNewName+")", element));
      }
    }
    else {
      // Outside reference mode only the identifier changes, and the surrounding expression stays
      // as written.
      OCElementUtil.replaceWithIdentifier(element.getNameIdentifier(), myNewName, element);
    }
    return true;
  }
}
