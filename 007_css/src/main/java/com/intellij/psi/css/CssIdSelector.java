package com.intellij.psi.css;

import com.intellij.psi.PsiNamedElement;

/**
 * An id selector "#name".
 */
public interface CssIdSelector extends CssSelectorSuffix, PsiNamedElement {
}
