// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A place that uses an element: the using element, and the reference there when there is one.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class UsageInfo {
  private final PsiElement myElement;
  private final PsiReference myReference;

  public UsageInfo(PsiElement element) {
    myElement = element;
    myReference = null;
  }

  public UsageInfo(PsiReference reference) {
    myElement = reference.getElement();
    myReference = reference;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public PsiReference getReference() {
    return myReference;
  }
}
