/*
 * Rewrites a definition of the callable when its parameter set or order changes, by generating a
 * new definition and placing it. What happens depends on the old callable kind, on whether there
 * is a target container class, and on whether the result will be a block. The definition is then
 * moved into the class, hoisted out of a block into the file, replaced in place, or deleted. Any
 * resulting definition gets its reference symbols fixed and is recorded on the change info.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCRecursiveVisitor;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.refactoring.changeSignature.OCCallableKind;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeSignatureUsageProcessor;

import org.jetbrains.annotations.NotNull;

public class OCCallableDefinitionUsage<T extends OCCallable> extends OCUsageInfo<T> {
  public OCCallableDefinitionUsage(@NotNull T element) {
    super(element);
  }

  @Override
  public int getUsageRank() {
    return 0;
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, T element, Project project) {
    if (!changeInfo.isParameterSetOrOrderChanged()) {
      // Only set or order changes are handled here; false reports that the usage was left
      // untouched.
      return false;
    }
    
    OCCallable newMethod = null;
    OCClassDeclaration containerClass = changeInfo.getNewContainerClass();
    // No definition is generated when the callable becomes a block but this element is not one
    // yet; such definitions are deleted further down.
    if (!changeInfo.willBeBlock() || element instanceof OCBlockExpression) {
      newMethod = OCChangeSignatureUsageProcessor.generateMethodDefinition(changeInfo, element, true);
    }
    
    // A non-method moving to a container class: the old definition is deleted and the generated
    // one is added to the class, whose added copy becomes the result.
    if (changeInfo.getOldMethodDescriptor().getCallableKind() != OCCallableKind.METHOD && containerClass != null && newMethod != null) {
      OCChangeUtil.delete(element);
      newMethod = OCChangeUtil.add(containerClass, newMethod);
    } else if (!changeInfo.willBeBlock() && element instanceof OCBlockExpression && newMethod != null) {
      OCChangeUtil.add(element.getContainingFile(), newMethod);
      OCChangeUtil.replaceHandlingMacros(element, OCElementFactory.expressionFromText(changeInfo.getNewName(), element));
    } else {
      if (newMethod != null) {
        // For two function predefinitions only the name, qualifiers, return type and parameter
        // list are swapped in, so the old element stays in the tree and becomes the result.
        if (element instanceof OCFunctionPredefinition && newMethod instanceof OCFunctionPredefinition) {
          OCFunctionPredefinition oldFunction = (OCFunctionPredefinition)element;
          OCFunctionPredefinition newFunction = (OCFunctionPredefinition)newMethod;
          OCChangeUtil.replaceHandlingMacros(oldFunction.getNameIdentifier(), newFunction.getNameIdentifier());
          OCElementUtil.replaceDeclarationQualifiers(newFunction, oldFunction);
          OCElementUtil.replaceDeclarationQualifiers(newFunction.getTypeElement(), oldFunction.getTypeElement());
          OCChangeUtil.replaceHandlingMacros(oldFunction.getTypeElement(), newFunction.getTypeElement());
          OCChangeUtil.replaceHandlingMacros(oldFunction.getParameterList(), newFunction.getParameterList());
          newMethod = oldFunction;
        }
        else {
          newMethod = (OCCallable)OCChangeUtil.replaceHandlingMacros(element, newMethod);
        }
      } else {
        OCChangeUtil.delete(element);
      }
    }
    if (newMethod != null) {
      // The empty block-statement override keeps the visitor out of bodies, so only references
      // outside them get their symbols fixed.
      newMethod.accept(new OCRecursiveVisitor() {
        @Override
        public void visitReferenceElement(OCReferenceElement referenceElement) {
          OCImportSymbolFix.fixAllSymbolsRecursively(referenceElement);
        }

        @Override
        public void visitBlockStatement(OCBlockStatement stmt) {
        }
      });
      changeInfo.addNewMethod(newMethod);

      // Only the definition of the original callable becomes the new method; the others are just
      // collected.
      if (element.equals(changeInfo.getOldMethodDescriptor().getMethod())) {
        changeInfo.setNewMethod(newMethod);
      }
    }
    return true;
  }
}
