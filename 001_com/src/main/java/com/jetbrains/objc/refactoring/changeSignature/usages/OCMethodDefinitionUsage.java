/*
 * Updates a method's own header to match a changed signature. If the parameter set or order
 * changed, the work goes to the base callable-definition handling. Otherwise each selector part is
 * visited in order and may have its selector, its parameter name and its parameter type rewritten.
 * The return type is then replaced separately, and finally only the header range is reformatted.
 * The body is never touched on this path.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCParameterInfo;

import org.jetbrains.annotations.NotNull;

public class OCMethodDefinitionUsage extends OCCallableDefinitionUsage<OCMethod> {
  public OCMethodDefinitionUsage(@NotNull OCMethod element) {
    super(element);
  }

  @Override
  public int getUsageRank() {
    // Rank -1: after the calls, so a call in a definition's body (an override's message to super)
    // is rewritten before the definition is made anew with that body; above the -2 of Interface
    // Builder usages.
    return -1;
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, OCMethod method, Project project) {
    // Adding, removing or reordering parameters needs the whole definition rebuilt, which the
    // superclass does. Everything below only edits the existing parts in place.
    if (changeInfo.isParameterSetOrOrderChanged()) {
      return super.processUsage(changeInfo, method, project);
    }

    if (changeInfo.isNameChanged() || changeInfo.isParameterTypesChanged()) {
      // The index advances for every selector part. Because the parameter set is unchanged on this
      // path, part i is paired with new parameter i.
      int paramIndex = 0;
      for (OCMethodSelectorPart parameter : method.getParameters()) {
        PsiElement selectorID = parameter.getSelectorIdentifier();
        PsiElement paramID = parameter.getParameter();
        OCTypeElement typeElement = parameter.getTypeElement();
        OCParameterInfo newParameterInfo = changeInfo.getNewParameters()[paramIndex++];
        if (selectorID != null) {
          // An empty new selector deletes the identifier rather than leaving an empty name.
          if (newParameterInfo.getSelector().isEmpty()) {
            OCChangeUtil.delete(selectorID);
          }
          else {
            OCElementUtil.replaceWithIdentifier(selectorID, newParameterInfo.getSelector(), method);
          }
        }
        if (paramID != null) {
          // The parameter name is rewritten whenever the part has one, even when the name itself
          // did not change.
          OCElementUtil.replaceWithIdentifier(paramID, newParameterInfo.getName(), method);
        }
        // The type is replaced only when `isTypeChanged` reports a difference from the current
        // type, so unchanged types keep their original spelling.
        if (typeElement != null && newParameterInfo.isTypeChanged(typeElement.getType())) {
          OCType type = newParameterInfo.getType();
          // The name is chosen for the context of the old type element. A null new type produces
          // an element from empty text.
          final String typeName = type != null ? type.getBestNameInContext(typeElement) : "";
          OCChangeUtil.replaceHandlingMacros(typeElement, OCElementFactory.typeElementFromText(typeName, method));
        }
      }
    }
    // This check is separate from the parameter edits, so a name change and a return-type change
    // can both be applied in one call.
    if (changeInfo.isReturnTypeChanged()) {
      OCTypeElement typeElement = method.getTypeElement();
      if (typeElement != null) {
        OCChangeUtil.replaceHandlingMacros(typeElement, OCElementFactory.typeElementFromText(changeInfo.getNewReturnType(), method));
      }
    }
    // Only the header is reformatted, which leaves the body's layout as it was.
    TextRange range = method.getHeaderRange();
    CodeStyleManager.getInstance(project).reformatRange(method.getContainingFile(), range.getStartOffset(), range.getEndOffset(), true);
    return true;
  }
}
