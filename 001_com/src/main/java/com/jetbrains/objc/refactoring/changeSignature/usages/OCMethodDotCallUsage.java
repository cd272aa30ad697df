/*
 * Rewrites a dot-syntax access that resolves to the changed method. When the parameter set or
 * order changed, the access becomes a generated message send. If the access, taken with any
 * parentheses around it, is the target of an assignment, the assigned value becomes the only
 * argument and the whole assignment is replaced. Otherwise the call has no arguments and only the
 * access is replaced. For a rename alone, the property name is set to the getter form derived from
 * the new name when one exists, and to the new name itself otherwise.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeSignatureUsageProcessor;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCMethodDotCallUsage extends OCUsageInfo<OCQualifiedExpression> {

  public OCMethodDotCallUsage(@NotNull PsiReference reference) {
    super(reference);
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, OCQualifiedExpression element, Project project) {
    if (changeInfo.isParameterSetOrOrderChanged()) {
      OCExpression expression = element;
      // The outermost parenthesized form is taken so that `(obj.foo) = x` is still recognised as
      // an assignment target.
      OCExpression kid = OCParenthesesUtils.topmostParenthesized(element);
      PsiElement parent = kid.getParent();
      List<OCExpression> arguments;
      // The identity check means only the left side counts. In `y = obj.foo` the access is the
      // source, so it falls to the no-argument branch.
      if (parent instanceof OCAssignmentExpression && ((OCAssignmentExpression)parent).getReceiverExpression() == kid) {
        arguments = Collections.singletonList(((OCAssignmentExpression)parent).getSourceExpression());
        // The whole assignment is replaced, so the assigned value ends up as the argument of the
        // new call.
        expression = (OCExpression)parent;
      }
      else {
        arguments = Collections.emptyList();
      }
      PsiElement newCall = OCChangeSignatureUsageProcessor.generateCall(element.getQualifier(), arguments, changeInfo);
      newCall = OCChangeUtil.replaceHandlingMacros(expression, newCall);
      OCImportSymbolFix.fixAllSymbolsRecursively(newCall);
    }
    else if (changeInfo.isNameChanged()) {
      String newName = changeInfo.getNewName();
      // A non-null result means the new name has a setter form. The dot syntax then uses the
      // derived getter name instead.
      String getterFromSetter = OCCodeInsightUtil.getGetterFromSetter(newName);
      element.setName(getterFromSetter != null ? getterFromSetter : newName);
    }
    return true;
  }
}
