/*
 * Rewrites one Objective-C message send so it matches a changed method signature. If the parameter
 * set or order changed, a whole new call is built from the old receiver and argument expressions
 * and swapped in for the old one. If only the name changed, each selector identifier is edited in
 * place and the call's text is reformatted. Either way the method returns true.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeSignatureUsageProcessor;

import org.jetbrains.annotations.NotNull;

public class OCMethodCallUsage extends OCUsageInfo<OCSendMessageExpression> {

  public OCMethodCallUsage(@NotNull PsiReference reference) {
    super(reference);
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, OCSendMessageExpression call, Project project) {
    if (changeInfo.isParameterSetOrOrderChanged()) {
      // The new call reuses the existing receiver and argument expressions, so the caller's
      // argument code carries over into the regenerated send.
      PsiElement newCall = OCChangeSignatureUsageProcessor.generateCall(call.getReceiverExpression(), call.getArgumentExpressions(), changeInfo);
      // The element that `replaceHandlingMacros` returns is kept, because that element, not the
      // generated one, is passed to the import fix.
      newCall = OCChangeUtil.replaceHandlingMacros(call, newCall);
      OCImportSymbolFix.fixAllSymbolsRecursively(newCall);
    }
    else if (changeInfo.isNameChanged()) {
      // `paramIndex` advances only for arguments that have a selector identifier. The k-th
      // argument with a named selector therefore takes the selector of the k-th new parameter.
      int paramIndex = 0;
      for (OCMessageArgument argument : call.getArguments()) {
        PsiElement selector = argument.getArgumentSelector().getSelectorIdentifier();
        if (selector != null) {
          String selectorName = changeInfo.getNewParameters()[paramIndex++].getSelector();
          // An empty new selector removes the identifier instead of writing an empty name.
          if (selectorName.isEmpty()) {
            OCChangeUtil.delete(selector);
          }
          else {
            OCElementUtil.replaceWithIdentifier(selector, selectorName, call);
          }
        }
      }
      // The range includes macro expansions, so the reformat covers all of the edited text.
      TextRange range = call.getRangeWithMacros();
      CodeStyleManager.getInstance(project).reformatRange(call.getContainingFile(), range.getStartOffset(), range.getEndOffset(), true);
    }
    return true;
  }
}
