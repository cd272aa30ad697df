/*
 * Updates one reference to the callable, such as a call, a constructor field initializer or a
 * declarator. It first finds the enclosing call-like element. When parameters change it rewrites
 * the whole call; when only the name changes it renames the reference. Afterwards the call's range
 * is reformatted where that is allowed.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCConstructorFieldInitializer;
import com.jetbrains.objc.psi.OCCppNewExpression;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeSignatureUsageProcessor;

import org.jetbrains.annotations.NotNull;

public class OCFunctionUsage extends OCUsageInfo<OCElement> {
  public OCFunctionUsage(@NotNull PsiReference reference) {
    super(reference);
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, OCElement element, Project project) {
    OCElement call;

    // Declarators and field initializers are themselves the call site, and a reference directly
    // inside an initializer uses that initializer. Anything else looks upward for the nearest call
    // or new expression, which may yield null.
    if (element instanceof OCDeclarator || element instanceof OCConstructorFieldInitializer) {
      call = element;
    } else if (element.getParent() instanceof OCConstructorFieldInitializer) {
      call = (OCElement)element.getParent();
    } else {
      call = (OCElement)PsiTreeUtil.getParentOfType(element, OCCallExpression.class, OCCppNewExpression.class);
    }

    boolean needReformat = false;
    if (call != null && changeInfo.isParameterSetOrOrderChanged()) {
      // Turning into a block or a method changes the call's syntax entirely, so a new call is
      // generated from the existing arguments and swapped in. The assert states that only plain
      // call expressions reach this branch.
      if (changeInfo.willBeBlock() || changeInfo.willBeMethod()) {
        assert call instanceof OCCallExpression;
        PsiElement newCall = OCChangeSignatureUsageProcessor.generateCall(null, ((OCCallExpression)call).getArguments(), changeInfo);
        newCall = OCChangeUtil.replaceHandlingMacros(call, newCall);
        OCImportSymbolFix.fixAllSymbolsRecursively(newCall);
      }
      else {
        OCChangeSignatureUsageProcessor.changeConstructorOrMethodCall(call, changeInfo);
        // an initializer's range ends at the white space before the constructor's body, which a reformat would break
        needReformat = !(call instanceof OCConstructorFieldInitializer);
      }
    } else if (changeInfo.isNameChanged()) {
      // Reference elements and qualified expressions are renamed; other elements keep their text,
      // but the call is still reformatted.
      if (element instanceof OCReferenceElement) {
        ((OCReferenceElement)element).setName(changeInfo.getNewName());
      } else if (element instanceof OCQualifiedExpression) {
        ((OCQualifiedExpression)element).setName_2(changeInfo.getNewName());
      }
      needReformat = true;
    }

    // A null call, such as a reference outside any call, is never reformatted.
    if (call != null && needReformat) {
      TextRange range = call.getRangeWithMacros();
      CodeStyleManager.getInstance(project).reformatRange(call.getContainingFile(), range.getStartOffset(), range.getEndOffset(), true);
    }
    return true;
  }
}
