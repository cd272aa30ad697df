/*
 * Rewrites a @selector expression naming the changed method, building a new @selector from the new
 * name and swapping it in through OCChangeUtil.replaceHandlingMacros; OCUsageInfo's two-argument
 * processUsage casts the element and calls this.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiReference;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCSelectorExpression;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;

import org.jetbrains.annotations.NotNull;

/**
 * A "@selector(...)" of the changed method; it takes the new selector, as Rename writes it.
 */
public class OCSelectorUsage extends OCUsageInfo<OCSelectorExpression> {
  public OCSelectorUsage(@NotNull PsiReference reference) {
    super(reference);
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, OCSelectorExpression selector, Project project) {
    // The @selector holds only the name, so a change of parameters or types alone leaves it
    // untouched and reports false.
    if (!changeInfo.isNameChanged()) return false;
    OCChangeUtil.replaceHandlingMacros(selector, OCElementFactory.expressionFromText("@selector(" + changeInfo.getNewName() + ")", selector));
    return true;
  }
}
