/*
 * Rewrites a block expression that defines the callable under change. If parameters are added,
 * removed or reordered, the whole job goes to the generic definition rewrite. Otherwise the block
 * is edited in place, updating its parameters and its return type separately.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeSignatureUsageProcessor;

import org.jetbrains.annotations.NotNull;

public class OCBlockDefinitionUsage extends OCCallableDefinitionUsage<OCBlockExpression> {
  public OCBlockDefinitionUsage(@NotNull OCBlockExpression element) {
    super(element);
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, OCBlockExpression block, Project project) {
    // A set or order change needs a freshly generated definition, so the in-place edits below are
    // skipped entirely.
    if (changeInfo.isParameterSetOrOrderChanged()) {
      return super.processUsage(changeInfo, block, project);
    }

    if (changeInfo.isNameChanged() || changeInfo.isParameterTypesChanged()) {
      OCChangeSignatureUsageProcessor.processParameters(changeInfo, block.getParameterList(), project);
    }

    if (changeInfo.isReturnTypeChanged()) {
      OCTypeElement typeElement = block.getReturnTypeElement();

      if (typeElement != null) {
        OCChangeUtil.replaceHandlingMacros(typeElement, OCElementFactory.typeElementFromText(changeInfo.getNewReturnType(), block));
      }
      else {
        // Without an explicit return type element there is nothing to swap, so the whole block is
        // regenerated and registered as the new callable.
        PsiElement newMethod = OCChangeUtil.replaceHandlingMacros(block, OCChangeSignatureUsageProcessor.generateMethodDefinition(changeInfo, block, true));
        changeInfo.setNewMethod(((OCCallable)newMethod));
        changeInfo.addNewMethod((OCCallable)newMethod);
      }
    }

    return true;
  }
}
