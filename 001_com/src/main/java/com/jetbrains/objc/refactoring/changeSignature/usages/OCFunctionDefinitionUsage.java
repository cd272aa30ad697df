/*
 * Updates a function declaration or definition in place for a signature change that keeps the
 * parameter set and order. Changes to the set or order go to the generic definition rewrite
 * instead. The in-place path renames the declarator, rewrites the parameters, changes the return
 * type through the type-change intention and finally reformats the parameter list.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTypeIntentionAction;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCParameterList;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeSignatureUsageProcessor;
import com.jetbrains.objc.symbols.OCFunctionSymbol;

import org.jetbrains.annotations.NotNull;

public class OCFunctionDefinitionUsage extends OCCallableDefinitionUsage<OCFunctionPredefinition> {
  public OCFunctionDefinitionUsage(@NotNull OCFunctionPredefinition element) {
    super(element);
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, OCFunctionPredefinition function, Project project) {
    if (changeInfo.isParameterSetOrOrderChanged()) {
      return super.processUsage(changeInfo, function, project);
    }
    // its symbol before it takes the new name, under which the tables do not know it yet
    OCFunctionSymbol symbol = function.getSymbol();

    if (changeInfo.isNameChanged() || changeInfo.isParameterTypesChanged()) {
      OCDeclarator declarator = function.getDeclarator();
      // A declaration without a declarator or name identifier keeps its old name, but its
      // parameters are still processed.
      PsiElement nameIdentifier = declarator != null ? declarator.getNameIdentifier() : null;

      if (nameIdentifier != null) {
        OCElementUtil.replaceWithIdentifier(nameIdentifier, changeInfo.getNewName(), function);
      }

      OCChangeSignatureUsageProcessor.processParameters(changeInfo, function.getParameterList(), project);
    }

    // Constructors have no return type to change, so they are skipped even when a new return type
    // is given.
    if (changeInfo.isReturnTypeChanged() && !changeInfo.getOldMethodDescriptor().isConstructor()) {
      OCType newReturnType = OCElementFactory.typeElementFromText(changeInfo.getNewReturnType(), function).getType();

      if (symbol != null) {
        // The change goes through the symbol captured earlier, with a null editor; without a
        // symbol the return type is left as it was.
        new OCChangeTypeIntentionAction(symbol, newReturnType).invoke(project, null, function.getContainingFile());
      }
    }

    OCParameterList parameterList = function.getParameterList();
    if (parameterList != null) {
      // Reformatting runs on every in-place path, using the range that also spans macro expansions
      // around the parameter list.
      TextRange range = parameterList.getRangeWithMacros();
      CodeStyleManager.getInstance(project).reformatRange(function.getContainingFile(), range.getStartOffset(), range.getEndOffset(), true);
    }

    return true;
  }
}
