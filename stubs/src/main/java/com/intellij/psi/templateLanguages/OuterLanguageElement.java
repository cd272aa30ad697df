// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

public interface OuterLanguageElement extends PsiElement {
}
