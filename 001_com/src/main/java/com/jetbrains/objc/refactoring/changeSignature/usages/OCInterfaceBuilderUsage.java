/*
 * When a signature change is applied, this binds the Interface Builder reference to the method
 * held by the change info, leaving the reference itself in place, and always reports success.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.xib.references.IBReference;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;

public class OCInterfaceBuilderUsage extends OCUsageInfo {
  private IBReference myReference;

  public OCInterfaceBuilderUsage(IBReference reference) {
    super(reference);
    myReference = reference;
  }

  @Override
  public boolean processUsage(OCChangeInfo changeInfo, PsiElement callable, Project project) {
    // The reference is re-pointed at the method rather than having its text edited; the name it
    // gets comes from `bindToElement`.
    myReference.bindToElement(changeInfo.getMethod());
    return true;
  }

  @Override
  public int getUsageRank() {
    return -2;
  }
}
